import java.util.Hashtable;
import java.util.Vector;

/**
 * The level, read from a text resource of lines:
 * "finish X", "start X ROW", "ground ROW", "tile CHAR SPRITE" (what a map character draws), then
 * "layer 6 W H" or "layer 7 W H" followed by H rows of W characters ('.' empty), and
 * "layer 8 N" followed by N lines "X Y" of object positions.
 */
public final class Level {
    public MapLayer[] layers;
    public int finish;
    public final int[] start = new int[2];
    public int groundRow;

    public static Level load(String name) {
        Level level = new Level();
        Vector lines = TextBank.readLines(name);
        Vector layers = new Vector();
        Hashtable sprites = new Hashtable();
        for (int i = 0; i < lines.size(); i++) {
            String[] words = TextBank.words((String) lines.elementAt(i));
            if (words[0].equals("finish")) {
                level.finish = Integer.parseInt(words[1]);
            } else if (words[0].equals("start")) {
                level.start[0] = Integer.parseInt(words[1]);
                level.start[1] = Integer.parseInt(words[2]);
            } else if (words[0].equals("ground")) {
                level.groundRow = Integer.parseInt(words[1]);
            } else if (words[0].equals("tile")) {
                sprites.put(words[1], new Tile(Integer.parseInt(words[2])));
            } else if (words[0].equals("layer") && words[1].equals("8")) {
                ObjectGroup group = new ObjectGroup(Integer.parseInt(words[2]));
                for (int j = 0; j < group.objects.length; j++) {
                    String[] xy = TextBank.words((String) lines.elementAt(++i));
                    ObjectDef def = new ObjectDef();
                    def.position[0] = Integer.parseInt(xy[0]);
                    def.position[1] = Integer.parseInt(xy[1]);
                    group.objects[j] = new MapObject(def);
                }
                layers.addElement(new MapLayer(8, null, group));
            } else if (words[0].equals("layer")) {
                int type = Integer.parseInt(words[1]);
                int w = Integer.parseInt(words[2]);
                int h = Integer.parseInt(words[3]);
                TileLayer cells = type == 7 ? new ObjectLayer(w, h) : new TileLayer(w, h);
                for (int y = 0; y < h; y++) {
                    String row = (String) lines.elementAt(++i);
                    for (int x = 0; x < w; x++) {
                        cells.tiles[y * w + x] = (Tile) sprites.get(row.substring(x, x + 1));
                    }
                }
                layers.addElement(new MapLayer(type, cells, null));
            }
        }
        level.layers = new MapLayer[layers.size()];
        layers.copyInto(level.layers);
        return level;
    }
}
