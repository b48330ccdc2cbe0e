/**
 * Vector rotation and angles in fixed-point degrees, through SineTable (65536 steps a turn, so
 * one fixed-point degree is 360 of its steps).
 */
public final class AngleUtil {
    private static final int FULL_TURN = MathUtil.toFixed(360);

    private static int toSteps(int degrees) {
        return degrees / 360;
    }

    /**
     * The x part of (x, y) turned counter-clockwise by degrees; SineTable's amplitude is 32768.
     */
    public static int rotateX(int x, int y, int degrees) {
        int steps = toSteps(degrees);
        return (int) (((long) x * SineTable.cos(steps) - (long) y * SineTable.sin(steps)) >> 15);
    }

    public static int rotateY(int x, int y, int degrees) {
        int steps = toSteps(degrees);
        return (int) (((long) x * SineTable.sin(steps) + (long) y * SineTable.cos(steps)) >> 15);
    }

    /**
     * Wraps an angle into 0 (inclusive) to 360 degrees (exclusive).
     */
    public static int normalize(int degrees) {
        degrees %= FULL_TURN;
        if (degrees < 0) {
            degrees += FULL_TURN;
        }
        return degrees;
    }

    /**
     * The angle of (x, y) counter-clockwise from the x axis. yUp false reads y as a screen
     * coordinate (growing downward); wrap false gives -180 to 180 instead of 0 to 360. The first
     * quadrant angle is found by halving the SineTable range until sin(a) * |x| meets cos(a) * |y|.
     */
    public static int angleOf(int x, int y, boolean yUp, boolean wrap) {
        if (!yUp) {
            y = -y;
        }
        long ax = Math.abs(x);
        long ay = Math.abs(y);
        int low = 0;
        int high = 16384;
        while (low < high) {
            int mid = (low + high) >> 1;
            if (SineTable.sin(mid) * ax < SineTable.cos(mid) * ay) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int degrees = low * 360;
        if (x < 0) {
            degrees = MathUtil.toFixed(180) - degrees;
        }
        if (y < 0) {
            degrees = -degrees;
        }
        if (wrap) {
            return normalize(degrees);
        }
        return degrees;
    }
}
