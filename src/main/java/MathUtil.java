/**
 * 16.16 fixed-point arithmetic: UNIT is 1.0, so toFixed(3) is 196608 and toInt floors back to a
 * plain int.
 */
public final class MathUtil {
    public static final int UNIT = 1 << 16;

    public static int toFixed(int value) {
        return value << 16;
    }

    public static int toInt(int fixed) {
        return fixed >> 16;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * The fraction numerator / denominator in fixed point, e.g. ratio(1, 2) is UNIT / 2.
     */
    public static int ratio(int numerator, int denominator) {
        return div(numerator, denominator);
    }

    /**
     * A scale of pixelsPerUnit pixels for each world unit, as a fixed-point factor.
     */
    public static int computeScale(int pixelsPerUnit) {
        return toFixed(pixelsPerUnit);
    }

    /**
     * A fixed-point world length in whole pixels at pixelsPerUnit pixels a unit.
     */
    public static int project(int fixed, int pixelsPerUnit) {
        return toInt(fixed * pixelsPerUnit);
    }
}
