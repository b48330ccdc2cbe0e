/**
 * A grid of hazard cells, laid out as a TileLayer.
 */
public final class ObjectLayer extends TileLayer {
    public ObjectLayer(int width, int height) {
        super(width, height);
    }
}
