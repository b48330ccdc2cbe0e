/**
 * The view centre in pixels (y is the negated world y). update() eases the position toward the
 * target: each 33 ms it covers the speed fraction of the distance left, and at least easing
 * pixels, so an eased move does arrive.
 */
public final class Camera {
    /**
     * The smallest step in pixels an eased move takes.
     */
    public static final int easing = 1;

    private static int x;
    private static int y;
    private static int targetX;
    private static int targetY;
    private static int speed = MathUtil.UNIT;
    private static int minStep = easing;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void setPosition(int px, int py) {
        x = targetX = px;
        y = targetY = py;
    }

    public static void setSpeed(int fraction, int smallestStep) {
        speed = fraction;
        minStep = smallestStep;
    }

    public static void setTarget(int px, int py) {
        targetX = px;
        targetY = py;
    }

    public static void setTargetX(int px) {
        targetX = px;
    }

    public static void setTargetY(int py) {
        targetY = py;
    }

    public static void update(int ms) {
        int fraction = MathUtil.mul(speed, MathUtil.ratio(ms, 33));
        x += stepToward(targetX - x, fraction);
        y += stepToward(targetY - y, fraction);
    }

    private static int stepToward(int distance, int fraction) {
        int step = MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(Math.abs(distance)), fraction));
        if (step < minStep) {
            step = minStep;
        }
        if (step > Math.abs(distance)) {
            step = Math.abs(distance);
        }
        return distance < 0 ? -step : step;
    }
}
