package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Stand-in for the phone's WMA API (MicroEmulator 2.0.4 has none): the members AdLoader uses. */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
