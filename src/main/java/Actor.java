/**
 * A moving thing of the level: position and velocity in fixed-point world units, its state, the
 * game time the state began and the sprite it is drawn with.
 */
public final class Actor {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int state;
    public int stateTime;
    public int spriteId;
}
