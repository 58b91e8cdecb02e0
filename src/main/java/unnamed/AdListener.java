package unnamed;

/**
 * Told by AdLoader whether a banner ad arrived; the argument is the AdLoader itself.
 */
public interface AdListener {

    void vservAdReceived(Object info);

    void vservAdFailed(Object info);
}
