/*
 * An object whose toString gives "null" and whose equals matches only null or itself; its
 * package-level constructor delegates to the private one.
 */
package unnamed;

final class NullValue {
    private NullValue(byte unused) {
    }

    public final boolean equals(Object object) {
        if(object == null) {
            return true;
        } else if(object == this) {
            return true;
        } else {
            return false;
        }
    }

    public final String toString() {
        return "null";
    }

    NullValue() {
        this((byte) 0);
    }
}
