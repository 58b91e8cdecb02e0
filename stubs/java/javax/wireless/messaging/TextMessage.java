package javax.wireless.messaging;

/** Stand-in for the phone's WMA API (MicroEmulator 2.0.4 has none): the members AdLoader uses. */
public interface TextMessage extends Message {

    void setPayloadText(String text);

    String getPayloadText();
}
