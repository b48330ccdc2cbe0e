/**
 * Builds a 256-entry fixed-point sine table lazily on first use, then answers sin and cos by
 * interpolating linearly between neighbouring entries.
 */
public final class SineTable {
    private static int[] sineTable;

    // Fixed-point sine table: 256 steps per turn, amplitude 32768
    private static void buildTable() {
        sineTable = new int[256];
        int sinVal = 0;
        int cosVal = 32768;
        int idx;
        for (idx = 0; idx < 64; idx++) {
            sineTable[idx] = sinVal;
            // A coupled rotation step: 804/32768 is about 0.0245, or 2π/256 radians.
            cosVal -= (sinVal * 804) >> 15;
            sinVal += (cosVal * 804) >> 15;
        }

        // Sets the quarter-turn peak exactly, so drift from the recurrence cannot show up there.
        sineTable[idx++] = 32768;

        for (; idx <= 128; idx++) {
            sineTable[idx] = sineTable[64 - (idx - 64)];
        }

        for (; idx < 256; idx++) {
            sineTable[idx] = -sineTable[idx - 128];
        }
    }

    // angle: 65536 units per turn; interpolates linearly between table entries
    public static final int sin(int angle) {
        if (sineTable == null) {
            buildTable();
        }

        int frac = angle & 255;
        int index = angle >> 8;
        // Example: angle 16384 gives index 64 and fraction 0, so the result is 32768.
        int result = sineTable[(index + 1) & 255] * frac + sineTable[index & 255] * (256 - frac);
        return result >> 8;
    }

    public static final int cos(int angle) {
        return sin(angle + 16384);
    }
}
