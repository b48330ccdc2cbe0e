/*
 * Reads a model header from a resource: width and height ints, one skipped byte and two skipped
 * ints, then a part count and that many type-prefixed parts.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ModelHeader {

    public ModelHeader(final int resourceID, DataSource dataSource) throws IOException {

        final DataInputStream is = DataSource.open(resourceID);
        try {
            this.width = is.readInt();
            this.height = is.readInt();
            is.readByte();
            is.readInt();
            is.readInt();
            // readShort is signed, so a stored count above 32767 comes out negative and the array
            // allocation throws.
            final int count = is.readShort();
            this.parts = new Part[count];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = readPart(is.readUnsignedByte(), is);
            }
        } finally {
            is.close();
        }

    }

    /**
     * Only type 0 is read into a Part. Any other type leaves a null slot, and no further bytes are
     * consumed for it.
     */
    private static Part readPart(final int type, final DataInputStream is) throws IOException {

        // delegate to appropriate reader according to type

        switch (type) {

            case 0:
                return new Part(new PartReader(is));

        }

        return null;
    }

    public Part[] parts;
    public int height;
    public int width;

}
