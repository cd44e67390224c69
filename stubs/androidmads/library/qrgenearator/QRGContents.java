/*
 * Stand-in for the QR generator library's content types (see QRGEncoder).
 */
package androidmads.library.qrgenearator;

public class QRGContents {
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
