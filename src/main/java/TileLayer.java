/**
 * A grid of cells, row after row from the top; a null tile is an empty cell.
 */
public class TileLayer {
    public final int width;
    public final int height;
    public final Tile[] tiles;

    public TileLayer(int width, int height) {
        this.width = width;
        this.height = height;
        this.tiles = new Tile[width * height];
    }
}
