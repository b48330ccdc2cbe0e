/*
 * Parses a resource into Frame entries: an unsigned entry count, then for each entry an unsigned
 * cell count, two ignored bytes and one int per cell. An int of -1 leaves that cell slot null; any
 * other value creates a Cell.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class EntryTable {
    public EntryTable(int modelResourceIdx, DataSource dataSource) throws IOException {
        DataInputStream in;
        int numEntries;
        in = DataSource.open(modelResourceIdx);
        try {
            // Counts are unsigned bytes, so at most 255 entries with 255 cells each.
            numEntries = in.readUnsignedByte();
            entries = new Frame[numEntries];
            for (int i = 0; i < entries.length; ++i) {
                int cellCount = in.readUnsignedByte();
                in.readUnsignedByte();
                in.readUnsignedByte();
                Cell[] cells = new Cell[cellCount];
                for (int j = 0; j < cells.length; ++j) {
                    if (in.readInt() != -1) {
                        Cell cell = new Cell();
                        cells[j] = cell;
                    }
                }
                Frame frame = new Frame(cells);
                entries[i] = frame;
            }
        } finally {
            in.close();
        }
    }
    private final Frame[] entries;
}
