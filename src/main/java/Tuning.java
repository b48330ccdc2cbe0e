/**
 * The run's fixed-point constants: speeds in world units (tiles) a second unless noted, momentum
 * factors against UNIT.
 */
public final class Tuning {
    /** The player's speed along its heading at the start. */
    public static final int START_VELOCITY = MathUtil.toFixed(3);
    /** How far behind the player the chaser sets off. */
    public static final int CHASER_LEAD = MathUtil.toFixed(5);
    public static final int CHASER_WIDTH = MathUtil.UNIT;
    public static final int CHASER_HEIGHT = MathUtil.toFixed(3);
    public static final int CHASER_SPEED = MathUtil.toFixed(2);
    /** The intro's camera pan, in pixels a second. */
    public static final int PAN_SPEED = 120;
    /** Momentum added every 200 ms while a direction is held in the water. */
    public static final int PUSH_BOOST = MathUtil.ratio(1, 5);
    /** Momentum lost every frame in the water. */
    public static final int GROUND_DRAG = MathUtil.ratio(1, 100);
    public static final int FAST_SPEED = MathUtil.ratio(3, 2);
    /** Momentum added once on leaving the water. */
    public static final int LAUNCH_BOOST = MathUtil.ratio(1, 4);
    public static final int GRAVITY = MathUtil.toFixed(4);
    public static final int MAX_SPEED = MathUtil.toFixed(2);
    /** Momentum lost every frame on a hazard tile. */
    public static final int HAZARD_DRAG = MathUtil.ratio(1, 20);
    public static final int MIN_HAZARD_SPEED = MathUtil.ratio(1, 2);
}
