/**
 * A filled map cell and the sprite that draws it.
 */
public final class Tile {
    public final int spriteId;

    public Tile(int spriteId) {
        this.spriteId = spriteId;
    }
}
