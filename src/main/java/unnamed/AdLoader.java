/*
 * Fetches an ad on a background thread and reports the outcome to the listener through
 * AdListener's vservAdReceived or vservAdFailed. start() launches run(), which polls the
 * requestPending and imagePending flags while loading is true. The ad request is POSTed by fetch
 * in mode 0; its body is split into lines in adFields, and applyAd classifies them. An image ad
 * triggers a second fetch of the image URL. Tracking URLs are pinged before any success callback.
 * performAction later carries out the ad's tel, sms or web action. The X-VSERV-CONTEXT header
 * value is kept in a static field shared by every instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AdLoader implements Runnable {
    /**
     * True once adFields[2] holds a non-blank action URI, even when its scheme is not recognised;
     * start() resets it.
     */
    public boolean hasAction = false;
    private Image image;
    private Thread loaderThread;
    private boolean loading = false;
    /**
     * Either "image" or "text", set by applyAd; getContent depends on it being set.
     */
    private String adType;
    /**
     * "wap", "sms", "voice call" or null; performAction dispatches on it.
     */
    private String actionType;
    /**
     * Static, so the context header returned by the server is echoed on every later ad request
     * from any instance.
     */
    private static String context;
    /**
     * Trimmed response lines: 0 is the ad type, 1 must be non-blank (the image URL for image ads),
     * 2 is the action URI, 4 is the text content, 7 is one tracking URL, and 8 is a
     * comma-separated list of tracking URLs.
     */
    private String[] adFields;
    /**
     * Cast to AdListener on every callback, so it must implement that interface.
     */
    private Object listener;
    /**
     * The run() loop polls these two flags; each is cleared after its fetch returns.
     */
    private boolean requestPending = false;
    private boolean imagePending = false;

    public AdLoader(Object target) {
        listener = target;
    }

    public final String getAdType() {
        return adType;
    }

    private void applyAd() {
        if(adFields[2] != null && adFields[2].trim().length() != 0) {
            hasAction = true;
            actionType = null;
            if(adFields[2].startsWith("http://") || adFields[2].startsWith("https://")) {
                actionType = "wap";
            } else if(!adFields[2].startsWith("tel:") && !adFields[2].startsWith("wtai://wp/mc;")) {
                if(adFields[2].startsWith("sms:") || adFields[2].startsWith("smsto:")) {
                    actionType = "sms";
                }
            } else {
                actionType = "voice call";
            }
        }

        // A blank type, an image ad without field 1, a text ad without field 1, or any other type
        // all end in notifyFailed.
        if(adFields[0] == null || adFields[0].trim().length() == 0) {
            notifyFailed();
            return;
        }

        if(adFields[0].equals("image")) {
            if(adFields[1] != null && adFields[1].trim().length() != 0) {
                adType = "image";
                // Nothing is reported yet; run() sees this flag after the request fetch returns,
                // downloads field 1 and reports success from fetch mode 1.
                imagePending = true;
            } else {
                notifyFailed();
            }

            return;
        }

        if(adFields[0].equals("text")) {
            if(adFields[1] != null && adFields[1].trim().length() != 0) {
                adType = "text";
                sendTrackers();
                ((AdListener)listener).vservAdReceived(this);
                // Clearing loading ends the run() loop; notifyFailed clears it too, so every
                // outcome stops the thread.
                loading = false;
                return;
            }
        }

        notifyFailed();
    }

    /**
     * The thread starts before the flags below are set; run() keeps polling while loading is true,
     * so it still picks up requestPending once it is set.
     */
    public final void start() {
        loading = true;
        loaderThread = new Thread(this);
        loaderThread.start();
        hasAction = false;
        imagePending = false;
        requestPending = true;
    }

    private void notifyFailed() {
        ((AdListener)listener).vservAdFailed(this);
        loading = false;
    }

    // mode 0: ad request (POST), 1: image download, 2: tracking ping
    private void fetch(String requestUrl, int mode) {
        HttpConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String endpointUrl = "";
        String payload = "";
        if(mode == 0) {
            int cursor = requestUrl.indexOf("?");
            String baseUrl = requestUrl.substring(0, cursor);
            endpointUrl = baseUrl + "?" + AppConfig.appId;
            payload = requestUrl.substring(requestUrl.indexOf("?") + 1);
        }

        try {
            // Each pass is one HTTP exchange. A 301, 302 or 307 response reopens the request at
            // the "location" header. In mode 0 the same body is POSTed again there, because
            // endpointUrl is replaced too.
            while(true) {
                if(mode == 0) {
                    connection = (HttpConnection)Connector.open(endpointUrl, Connector.READ_WRITE);
                } else {
                    connection = (HttpConnection)Connector.open(requestUrl, Connector.READ_WRITE);
                }

                if(mode == 0) {
                    if(context != null && context.trim().length() != 0) {
                        connection.setRequestProperty("X-VSERV-CONTEXT", context);
                    }

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The length is counted in default-charset bytes, matching the bytes written
                    // on the next lines.
                    connection.setRequestProperty("Content-length", "" + payload.getBytes().length);
                    outputStream = connection.openOutputStream();
                    outputStream.write(payload.getBytes());
                }

                // getResponseCode sends the request and waits for the status.
                int responseCode = connection.getResponseCode();
                if(responseCode != 307 && responseCode != 302 && responseCode != 301) {
                    // Tracking pings (mode 2) never read the body and never report a status.
                    if(responseCode == 200 && mode != 2) {
                        if(mode == 0 && connection.getHeaderField("X-VSERV-CONTEXT") != null) {
                            context = connection.getHeaderField("X-VSERV-CONTEXT");
                        }

                        inputStream = connection.openInputStream();
                        // getLength is -1 when the server sends no length; the loop then reads
                        // until end of stream. With a length of 2500, reads are capped at 1024,
                        // 1024 and 452 bytes.
                        int contentLength = (int)connection.getLength();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[1024];

                        int bytesRead;
                        while(contentLength < 0 || buffer.size() < contentLength) {
                            int toRead = contentLength < 0 ? chunk.length : Math.min(chunk.length, contentLength - buffer.size());
                            bytesRead = inputStream.read(chunk, 0, toRead);
                            if(bytesRead < 0) {
                                break;
                            }

                            buffer.write(chunk, 0, bytesRead);
                        }

                        byte[] data = buffer.toByteArray();
                        buffer = null;
                        // A stream that ends before the declared length counts as a failure.
                        if(contentLength >= 0 && data.length < contentLength) {
                            notifyFailed();
                        } else if(mode == 0) {
                            String response;
                            if((response = new String(data)).trim().length() == 0) {
                                notifyFailed();
                            } else {
                                adFields = split(response, "\n");
                                applyAd();
                            }
                        } else if(mode == 1) {
                            // Bytes that are not a decodable image throw here, and the catch below
                            // reports failure.
                            image = Image.createImage(data, 0, data.length);
                            // sendTrackers calls fetch synchronously on this same thread, so every
                            // ping finishes before the listener hears of success.
                            sendTrackers();
                            ((AdListener)listener).vservAdReceived(this);
                            loading = false;
                        }
                    } else if(responseCode != 200 && mode != 2) {
                        notifyFailed();
                    }
                    break;
                }

                // On a redirect, the output stream and connection are closed before the next pass
                // opens the new location.
                requestUrl = connection.getHeaderField("location");
                endpointUrl = requestUrl;
                if(outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                connection.close();
            }
        } catch(Exception e) {
            notifyFailed();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }

                if(outputStream != null) {
                    outputStream.close();
                }

                if(connection != null) {
                    connection.close();
                }

                // Runs after closing the streams, so that the downloaded buffers can be collected.
                System.gc();
            } catch(Exception e) {
                notifyFailed();
            }

        }

    }

    /**
     * Meant to be called after a successful ad. A null actionType throws a NullPointerException on
     * the first equals, and that exception, like any other here, is silently ignored. Example:
     * "sms:5551234?body=Hi" sends "Hi" (the text after the last '=') to "5551234" (the text
     * between the last ':' and the last '?').
     */
    public final void performAction() {
        try {
            if(actionType.equals("voice call")) {
                if(adFields[2] == null || adFields[2].trim().length() == 0) {
                    return;
                }

                String phoneNumber;
                if(adFields[2].startsWith("tel:")) {
                    phoneNumber = adFields[2].substring(adFields[2].lastIndexOf(':') + 1);
                    callNumber(phoneNumber);
                } else if(!adFields[2].startsWith("wtai://wp/mc;")) {
                    return;
                } else {
                    phoneNumber = adFields[2].substring(adFields[2].lastIndexOf(';') + 1);
                    callNumber(phoneNumber);
                }
            } else {
                String smsBody;
                String smsNumber;
                if(actionType.equals("sms")) {
                    if(adFields[2] == null || adFields[2].trim().length() == 0) {
                        return;
                    }

                    smsBody = adFields[2].substring(adFields[2].lastIndexOf('=') + 1);
                    smsNumber = adFields[2].substring(adFields[2].lastIndexOf(':') + 1, adFields[2].lastIndexOf('?'));
                    sendSms(smsBody, smsNumber);
                } else if(actionType.equals("wap") && adFields[2] != null && adFields[2].trim().length() != 0) {
                    openWap(adFields[2].trim());
                }
            }
        } catch(Exception e) {
            ;
        }

    }

    /**
     * Cuts at the first delimiter repeatedly, and always appends the remainder, so the result has
     * at least one element. Example: "a\nb\n" gives ["a", "b", ""], and an empty source gives
     * [""]. Each token is trimmed.
     */
    private static String[] split(String source, String delimiter) {
        Vector tokens = new Vector();

        for(int index = source.indexOf(delimiter); index >= 0; index = source.indexOf(delimiter)) {
            String segment = source.substring(0, index);
            tokens.addElement(segment);
            source = source.substring(index + delimiter.length());
        }

        tokens.addElement(source);
        String[] result = new String[tokens.size()];
        if(tokens.size() > 0) {
            for(int i = 0; i < tokens.size(); ++i) {
                result[i] = ((String)tokens.elementAt(i)).trim();
            }
        }

        return result;
    }

    /**
     * Pings adFields[7] and then each comma-separated URL in adFields[8] with mode-2 fetches. A
     * response with fewer than nine lines throws an index exception that this catch swallows, so
     * the ad still proceeds.
     */
    private void sendTrackers() {
        try {
            if(adFields[7] != null && adFields[7].trim().length() != 0) {
                fetch(adFields[7].trim(), 2);
            }

            if(adFields[8] != null && adFields[8].trim().length() != 0) {
                String[] trackers = split(adFields[8].trim(), ",");
                if(trackers != null) {
                    for(int i = 0; i < trackers.length; ++i) {
                        fetch(trackers[i].trim(), 2);
                    }
                }
            }
        } catch(Exception e) {
            ;
        }

    }

    /**
     * Under MIDP, platformRequest returns true when the MIDlet must exit before the request can be
     * served, which is why the display is cleared and the MIDlet destroyed.
     */
    private static void callNumber(String number) {
        try {
            if(AppConfig.midlet.platformRequest("tel:" + number)) {
                Display.getDisplay(AppConfig.midlet).setCurrent(null);
                AppConfig.midlet.notifyDestroyed();
            }
        } catch(Exception e) {
            ;
        }

    }

    private static void openWap(String url) {
        try {
            if(AppConfig.midlet.platformRequest(url)) {
                AppConfig.midlet.notifyDestroyed();
            }
        } catch(Exception e) {
            ;
        }

    }

    /**
     * Sends one text message through the Wireless Messaging API; failures are ignored, and the
     * connection is closed in every case.
     */
    private static void sendSms(String body, String number) {
        String smsUrl = "sms://" + number;
        MessageConnection msgConn = null;

        try {
            msgConn = (MessageConnection)Connector.open(smsUrl);
            TextMessage message = (TextMessage)msgConn.newMessage("text");
            message.setPayloadText(body);
            msgConn.send(message);
        } catch(Exception e) {
            ;
        } finally {
            try {
                if(msgConn != null) {
                    msgConn.close();
                }
            } catch(Exception e) {
                ;
            }
        }

    }

    /**
     * Returns an Image for image ads and the trimmed adFields[4] string otherwise. adType is only
     * set by a successful applyAd, so this must not be called before that.
     */
    public final Object getContent() {
        return adType.equals("image")?this.image:this.adFields[4].trim();
    }

    /**
     * Busy-polls while loading is true. Within one pass, the request fetch can set imagePending,
     * so the image fetch runs straight after it.
     */
    public final void run() {
        try {
            while(loading) {
                if(requestPending) {
                    fetch(AppConfig.requestUrl, 0);
                    requestPending = false;
                }

                if(imagePending) {
                    fetch(this.adFields[1].trim(), 1);
                    imagePending = false;
                }
            }
        } catch(Exception e) {
            notifyFailed();
        }

    }
}
