import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One stored record: the mode, stage and variant it belongs to and its time in ms.
 */
public final class RecordData {
    public int mode;
    public int stage;
    public int variant;
    public int time;

    public void read(DataInputStream in) throws IOException {
        mode = in.readInt();
        stage = in.readInt();
        variant = in.readInt();
        time = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(mode);
        out.writeInt(stage);
        out.writeInt(variant);
        out.writeInt(time);
    }
}
