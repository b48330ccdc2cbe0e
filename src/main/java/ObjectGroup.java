/**
 * The objects of a layer of type 8.
 */
public final class ObjectGroup {
    public final MapObject[] objects;

    public ObjectGroup(int count) {
        objects = new MapObject[count];
    }
}
