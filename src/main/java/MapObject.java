/**
 * An object placed in the level.
 */
public final class MapObject {
    private final ObjectDef def;

    public MapObject(ObjectDef def) {
        this.def = def;
    }

    public ObjectDef getDef() {
        return def;
    }
}
