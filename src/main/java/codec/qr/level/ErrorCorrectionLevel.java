/*
 * Four error correction levels, each holding the two-bit code that getBits returns.
 */
package codec.qr.level;

public enum ErrorCorrectionLevel {
    L(0b01),
    M(0b00),
    Q(0b11),
    H(0b10);

    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
