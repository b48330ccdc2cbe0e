/**
 * Where an object of the level stands: x and y at 50 units a tile, y counted down from the top.
 */
public final class ObjectDef {
    public final int[] position = new int[2];
}
