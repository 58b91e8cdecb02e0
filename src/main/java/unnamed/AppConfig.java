/*
 * Builds the ad request URL from device properties, screen size and caller parameters, and stores
 * it with the app id in static fields. The class extends Canvas only to read the screen width and
 * height; paint draws nothing. Each construction rebuilds requestUrl from scratch and overwrites
 * the static midlet, so the last instance wins.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppConfig extends Canvas {
    
    private Hashtable parameters;
    private int width;
    private int height;
    public static MIDlet midlet;
    public static String requestUrl = "";
    public static String appId = "";
    
    public AppConfig(MIDlet midlet, Hashtable parameters) {
        this.midlet=midlet;
        this.parameters=parameters;
        this.width=getWidth();
        this.height=getHeight();
        
        String profile=System.getProperty("microedition.profiles");
        String config=System.getProperty("microedition.configuration");
        String platform=System.getProperty("microedition.platform");
        // A missing property becomes the text null through string concatenation.
        String userAgent="" + platform + " Profile/" + profile + " Configuration/" + config;
        
        
        
        requestUrl = "http://a.vserv.mobi/delivery/adapi.php?ua="+urlEncode(userAgent)+"&sw="+this.width+"&sh="+this.height+"&a=1&app=1" + "&vr=0.1.2"  ;
        
        // appId is sent as the zone id and also kept, trimmed, in the static appId.
        if (this.parameters.containsKey("appId")) {
            
            
            
            requestUrl =requestUrl+"&zoneid="+ urlEncode(this.parameters.get("appId").toString().trim());
            this.appId = this.parameters.get("appId").toString().trim();
           
        }
        if (this.parameters.containsKey("categoryId")) {
            requestUrl = requestUrl+"&zc="+ urlEncode(this.parameters.get("categoryId").toString().trim());
        }
        if(System.getProperty("microedition.locale")!=null) {
            requestUrl =requestUrl+"&lc="+ urlEncode(System.getProperty("microedition.locale"));
        }
        // vs3 is 1 when the encodings contain video/3gpp and 0 otherwise. It is left out when the
        // property is missing.
        if(System.getProperty("video.encodings")!=null) {
            if(System.getProperty("video.encodings").indexOf("video/3gpp")!=-1) {
                requestUrl = requestUrl+"&vs3=1";
            }
            else {
                requestUrl = requestUrl+"&vs3=0";
            }
        }
        
        // A vservParam property from the application descriptor overrides any caller value and is
        // written back into the caller's Hashtable.
        if(this.midlet.getAppProperty("vservParam")!=null) {
            this.parameters.put("vservParam", this.midlet.getAppProperty("vservParam").trim());
            
        }
        if (this.parameters.containsKey("vservParam")){
            // These extra parameters follow a bare ampersand. Since urlEncode leaves & and =
            // unchanged, a value such as a=1&b=2 adds two query parameters.
            requestUrl = requestUrl+"&"+ urlEncode(this.parameters.get("vservParam").toString().trim());
        }
        if (this.parameters.containsKey("vservJarParam")) {
            requestUrl = requestUrl+"&"+ urlEncode(this.parameters.get("vservJarParam").toString().trim());
        }
        if (this.midlet.getAppProperty("MIDlet-Name") != null) {
            requestUrl =requestUrl+"&mn="+ urlEncode(this.midlet.getAppProperty("MIDlet-Name"));
        }
        if (System.getProperty("wireless.messaging.sms.smsc") != null) {
            requestUrl = requestUrl+"&smsc="+ urlEncode(System.getProperty("wireless.messaging.sms.smsc"));
        }
    }
    
    public final void paint(Graphics g) {
    }
    
    /**
     * Escapes only space, <, >, /, : and - and copies every other character, so a b/c becomes
     * a%20b%2Fc. A null input returns null.
     */
    private static String urlEncode(final String str) {
        if (str == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); ++i) {
            final char charAt = str.charAt(i);
            switch (charAt) {
                case ' ': {
                    sb.append("%20");
                    continue;
                }
                case '<': {
                    sb.append("%3C");
                    continue;
                }
                case '>': {
                    sb.append("%3E");
                    continue;
                }
                case '/': {
                    sb.append("%2F");
                    continue;
                }
                case ':': {
                    sb.append("%3A");
                    continue;
                }
                case '-': {
                    sb.append("%2D");
                    continue;
                }
                default: {
                    sb.append(charAt);
                    break;
                }
            }
        }
        return sb.toString();
    }
}
