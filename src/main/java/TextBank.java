import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Texts by id from the resource /strings.txt (lines of "id text"), the commands of the shown
 * screen, the screen's size and small records kept in a RecordStore per key.
 */
public final class TextBank {
    /**
     * The screen on show; GameMidlet sets it.
     */
    public static Displayable screen;
    private static Hashtable strings;
    private static final Vector commands = new Vector();

    public static String getString(int id) {
        if (strings == null) {
            strings = new Hashtable();
            Vector lines = readLines("/strings.txt");
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int space = line.indexOf(' ');
                strings.put(line.substring(0, space), line.substring(space + 1));
            }
        }
        String text = (String) strings.get(Integer.toString(id));
        return text == null ? "" : text;
    }

    /**
     * The non-blank lines of a UTF-8 text resource.
     */
    public static Vector readLines(String name) {
        try {
            InputStream in = TextBank.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return split(new String(out.toByteArray(), "UTF-8"), '\n');
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.getMessage());
        }
    }

    public static int getScreenWidth() {
        return screen.getWidth();
    }

    public static int getScreenHeight() {
        return screen.getHeight();
    }

    public static void clearCommands() {
        for (int i = 0; i < commands.size(); i++) {
            screen.removeCommand((Command) commands.elementAt(i));
        }
        commands.removeAllElements();
    }

    /**
     * Adds a soft key labelled with text id code; type 0 makes it a back command. The code
     * comes back as the command's priority.
     */
    public static void addCommand(int code, int type) {
        Command command = new Command(getString(code), type == 0 ? Command.BACK : Command.SCREEN, code);
        commands.addElement(command);
        screen.addCommand(command);
    }

    /**
     * The bytes stored under key, or null when there are none.
     */
    public static byte[] loadData(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores bytes under key; null deletes what the key holds.
     */
    public static void saveData(String key, byte[] data) {
        try {
            if (data == null) {
                RecordStore.deleteRecordStore(key);
                return;
            }
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The words of a line, split at spaces.
     */
    public static String[] words(String line) {
        Vector words = split(line, ' ');
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * The pieces of text between the separators, trimmed, the blank ones left out.
     */
    private static Vector split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String piece = text.substring(start, i).trim();
                if (piece.length() > 0) {
                    pieces.addElement(piece);
                }
                start = i + 1;
            }
        }
        return pieces;
    }
}
