import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Images (/img/ID.png) and sprites (/sprites.txt) by id, loaded once and kept until
 * releaseAll. request() lists the ids to load ahead; loadRequested and loadPart load them.
 */
public final class ResourceManager {
    private static ResourceManager instance;

    private final Hashtable images = new Hashtable();
    private final Hashtable sprites = new Hashtable();
    private Hashtable definitions;
    /**
     * The ids asked for ahead and how many of them are loaded, read by Readiness and the loading
     * screen.
     */
    int[] requested;
    int loadedCount;

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public Image getImage(int id) {
        Image image = (Image) images.get(new Integer(id));
        if (image == null) {
            try {
                image = Image.createImage("/img/" + id + ".png");
            } catch (IOException e) {
                throw new RuntimeException("image " + id + ": " + e.getMessage());
            }
            images.put(new Integer(id), image);
        }
        return image;
    }

    /**
     * The shared sprite for id, or a new one of its own when fresh.
     */
    public Sprite getSprite(int id, boolean fresh) {
        Sprite sprite = (Sprite) sprites.get(new Integer(id));
        if (sprite == null || fresh) {
            int[] def = (int[]) definitions().get(new Integer(id));
            sprite = new Sprite(getImage(def[1]), def);
            if (!fresh) {
                sprites.put(new Integer(id), sprite);
            }
        }
        return sprite;
    }

    private Hashtable definitions() {
        if (definitions == null) {
            definitions = new Hashtable();
            Vector lines = TextBank.readLines("/sprites.txt");
            for (int i = 0; i < lines.size(); i++) {
                String[] words = TextBank.words((String) lines.elementAt(i));
                int[] def = new int[words.length];
                for (int j = 0; j < def.length; j++) {
                    def[j] = Integer.parseInt(words[j]);
                }
                definitions.put(new Integer(def[0]), def);
            }
        }
        return definitions;
    }

    public void request(int[] ids) {
        requested = ids;
        loadedCount = 0;
    }

    public void loadRequested() {
        loadPart(requested.length);
    }

    /**
     * Loads the sprites of up to count more requested ids; -1 entries are skipped.
     */
    public void loadPart(int count) {
        for (; count > 0 && requested != null && loadedCount < requested.length; count--) {
            if (requested[loadedCount] != -1) {
                getSprite(requested[loadedCount], false);
            }
            loadedCount++;
        }
    }

    public void releaseAll() {
        images.clear();
        sprites.clear();
        requested = null;
    }
}
