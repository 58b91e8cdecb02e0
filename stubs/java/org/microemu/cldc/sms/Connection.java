package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS service, found by MicroEmulator's Connector for "sms://NUMBER":
 * each SMS it is asked to send is printed, number and text, instead of being sent.
 */
public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    /**
     * Ignores type and always gives a TextMessage. WMA rejects unknown types.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String payload) {
                text = payload;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void close() {
    }
}
