/**
 * One layer of the level: type 6 solid tiles, 7 hazard cells, 8 objects.
 */
public final class MapLayer {
    public final int type;
    private final TileLayer cells;
    private final ObjectGroup group;

    public MapLayer(int type, TileLayer cells, ObjectGroup group) {
        this.type = type;
        this.cells = cells;
        this.group = group;
    }

    public TileLayer getTileLayer() {
        return cells;
    }

    public ObjectLayer getObjectLayer() {
        return (ObjectLayer) cells;
    }

    public ObjectGroup getObjectGroup() {
        return group;
    }
}
