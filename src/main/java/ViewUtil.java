/*
 * Static helpers for a game view. They format millisecond times as seconds-and-centiseconds text
 * and draw it, build a results menu once, and map world positions to screen offsets using the
 * level scale and Camera position. They also store and load per mode/stage/variant records through
 * TextBank under keys of the form "QGD_mode_stage_variant". Call setDisplay before screenY or
 * screenX, and setScale before any projection. The results menu shows the time last drawn by
 * drawTimeText, held in elapsedTime, and the lap figures set by setLapInfo.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class ViewUtil {
    private static int[] pageSlots;
    private static BaseScreen screen;
    private static int pixelsPerUnit;
    private static int scale;
    private static boolean reversed;
    public static MenuForm menuScreen;
    private static int lapCount;
    private static int lapLength;
    public static MenuForm resultScreen;
    /**
     * Last time passed to drawTimeText, in milliseconds; buildResultMenu formats this value rather
     * than its own time argument.
     */
    public static int elapsedTime = 0;

    /**
     * buildResultMenu multiplies these two to get the total time it shows when laps are requested.
     */
    public static void setLapInfo(int count, int length) {
        lapCount = count;
        lapLength = length;
    }

    public static void setDisplay(BaseScreen display) {
        pageSlots = new int[10];
        for (int i = 0; i < pageSlots.length; i++) {
            pageSlots[i] = -1;
        }
        screen = display;
    }

    /**
     * Caches the level's scale so toPixels does not recompute it per call; rev makes screenY
     * mirror its result.
     */
    public static void setScale(int pixels, boolean rev) {
        pixelsPerUnit = pixels;
        scale = MathUtil.computeScale(pixelsPerUnit);
        reversed = rev;
    }

    public static void drawTime(Graphics graphics, int time) {
        // Places the text at 70% of the screen width, e.g. width 176 gives x = 123.
        int x = (TextBank.getScreenWidth() * 70) / 100;
        int y = 2;
        drawTimeText(graphics, time, x, y);
    }

    private static void drawTimeText(Graphics graphics, int time, int posX, int posY) {
        // Folds minutes back into seconds, so 75,432 ms gives minutes 1, seconds 15, centiseconds
        // 43, and prints "75.43".
        int minutes = time / 60000;
        int remainder = time - minutes * 60000;
        int seconds = remainder / 1000;
        remainder -= seconds * 1000;
        int centiseconds = remainder / 10;
        // Pads single-digit centiseconds, so 5 prints as "05" rather than "5".
        String s = (new StringBuffer()).append(Integer.toString(minutes * 60 + seconds)).append(".").append(centiseconds < 10 ? "0" : "").append(centiseconds).toString();
        // Colour 0 is black.
        graphics.setColor(0);
        graphics.drawString(s, posX, posY, Graphics.TOP | Graphics.LEFT);
        elapsedTime = time;
    }

    /**
     * Builds only while resultScreen is null, so later calls keep the earlier menu until that
     * field is set back to null.
     */
    public static void buildResultMenu(GameMidlet midlet, int time, int rank, boolean showLaps) {
        if (resultScreen == null) {
            resultScreen = new MenuForm();
            resultScreen.init(1, 20, 1);
            resultScreen.setListeners(midlet, midlet, midlet);
            resultScreen.setStyle(4);
            resultScreen.addItem(0, 1, TextBank.getString(99), null, -1);

            String timeText;
            // The time argument only selects the "-" case; the digits come from elapsedTime.
            if (time == -1) {
                timeText = "-";
            } else {
                int minutes = elapsedTime / 60000;
                int remainder = elapsedTime - minutes * 60000;
                int seconds = remainder / 1000;
                remainder -= seconds * 1000;
                int centiseconds = remainder / 10;
                timeText = (new StringBuffer()).append(Integer.toString(minutes * 60 + seconds)).append(".").append(centiseconds < 10 ? "0" : "").append(centiseconds).toString();
            }

            resultScreen.addItem(2, 1, (new StringBuffer()).append(TextBank.getString(103)).append(" ").append(timeText).toString(), null, -1);
            // Ranks 1 to 4 pick consecutive strings 84 to 87; any other rank except -1 adds no
            // label.
            if (rank != -1) {
                switch (rank) {
                    case 1:
                        resultScreen.addLabel(1, 1, TextBank.getString(84), -1);
                        break;
                    case 2:
                        resultScreen.addLabel(1, 1, TextBank.getString(85), -1);
                        break;
                    case 3:
                        resultScreen.addLabel(1, 1, TextBank.getString(86), -1);
                        break;
                    case 4:
                        resultScreen.addLabel(1, 1, TextBank.getString(87), -1);
                        break;
                }
            } else {
                // An empty label keeps an entry in place when there is no rank.
                resultScreen.addLabel(1, 1, "", -1);
            }

            if (showLaps) {
                // Example: 3 laps of 30,000 ms give a total of 90,000 ms, shown as "90.00".
                int totalTime = lapCount * lapLength;
                if (lapCount > 0) {
                    resultScreen.addItem(7, 1, (new StringBuffer()).append(TextBank.getString(70)).append(" ").append(lapCount).toString(), null, -1);
                    int minutes = totalTime / 60000;
                    int remainder = totalTime - minutes * 60000;
                    int seconds = remainder / 1000;
                    remainder -= seconds * 1000;
                    int centiseconds = remainder / 10;
                    String totalText = (new StringBuffer()).append(Integer.toString(minutes * 60 + seconds)).append(".").append(centiseconds < 10 ? "0" : "").append(centiseconds).toString();
                    resultScreen.addItem(8, 1, (new StringBuffer()).append(TextBank.getString(104)).append(" ").append(totalText).toString(), null, -1);

                    // Difference between the last drawn time and the lap total, e.g. 95,000 −
                    // 90,000 = 5,000, shown as "5.00"; a shorter time keeps its minus in front, as "-2.50".
                    int delta = Math.abs(elapsedTime - totalTime);
                    minutes = delta / 60000;
                    remainder = delta - minutes * 60000;
                    seconds = remainder / 1000;
                    remainder -= seconds * 1000;
                    centiseconds = remainder / 10;
                    String deltaText = (new StringBuffer()).append(elapsedTime < totalTime ? "-" : "").append(Integer.toString(minutes * 60 + seconds)).append(".").append(centiseconds < 10 ? "0" : "").append(centiseconds).toString();
                    resultScreen.addItem(9, 1, (new StringBuffer()).append(TextBank.getString(105)).append(" ").append(deltaText).toString(), null, -1);
                }
            }

            // The menu spans the full width and 75% of the screen height.
            resultScreen.setSize(TextBank.getScreenWidth(), (TextBank.getScreenHeight() * 75) / 100);
        }
    }

    public static void drawNumber(Graphics graphics, int value, int posX, int posY) {
        graphics.setColor(0);
        // Appending to "" turns the int into its decimal text.
        graphics.drawString((new StringBuffer()).append("").append(value).toString(), posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawCounter(Graphics graphics, int value) {
        // Draws at the top-left corner, 2 pixels in from each edge.
        drawNumber(graphics, value, 2, 2);
    }

    public static int toScreenX(int pos) {
        return MathUtil.project(pos, pixelsPerUnit);
    }

    /**
     * Scales by the cached scale in fixed point, then converts back to a plain int.
     */
    public static int toPixels(int pos) {
        return MathUtil.toInt(MathUtil.mul(pos, scale));
    }

    /**
     * Centres on half the screen height after subtracting Camera Y. Example: height 208, projected
     * 300 and camera Y 200 give 204; when reversed the same values give 208 − 300 − 200 − 104 =
     * −396.
     */
    public static int screenY(int pos) {
        return !reversed
                ? toPixels(pos) - Camera.getY() + (screen.height >> 1)
                : screen.height - toPixels(pos) - Camera.getY() - (screen.height >> 1);
    }

    public static int screenX(int pos) {
        // Uses the same toPixels projection, but with Camera X and half the screen width.
        return toPixels(pos) - Camera.getX() + (screen.width >> 1);
    }

    public static RecordData loadRecord(int mode, int stage, int variant) {
        // Example: (2, 3, 2) gives the key "QGD_2_3_2", the same key saveRecord builds from a
        // record's fields.
        String key = (new StringBuffer()).append("QGD_").append(Integer.toString(mode)).append("_").append(Integer.toString(stage)).append("_").append(Integer.toString(variant)).toString();
        RecordData record = new RecordData();
        byte[] data;
        if ((data = TextBank.loadData(key)) != null) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(stream);
                record.read(dataStream);
                dataStream.close();
                stream.close();
            } catch (Exception ex) {
                ex.getMessage();
                data = null;
            }
        }
        if (data == null) {
            // With nothing stored or readable, a fresh record only carries its identifying keys.
            record.mode = mode;
            record.stage = stage;
            record.variant = variant;
        }
        return record;
    }

    public static void saveRecord(RecordData record) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            // The record is serialised fully into the byte buffer before the bytes are handed to
            // TextBank.
            record.write(dataStream);
            TextBank.saveData((new StringBuffer()).append("QGD_").append(Integer.toString(record.mode)).append("_").append(Integer.toString(record.stage)).append("_").append(Integer.toString(record.variant)).toString(), stream.toByteArray());
            dataStream.close();
            stream.close();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static void initRecords() {
        // Stores null for all 30 combinations of mode 0–5 and stage 0–4, pairing each stage with
        // its variant the same way categoryOf does.
        for (int mode = 0; mode < 6; mode++) {
            for (int stage = 0; stage < 5; stage++) {
                int variant;
                if (stage == 0) {
                    variant = 0;
                } else if (stage == 1 || stage == 2) {
                    variant = 1;
                } else {
                    variant = 2;
                }
                TextBank.saveData((new StringBuffer()).append("QGD_").append(mode).append("_").append(stage).append("_").append(variant).toString(), null);
            }
        }
    }

    /**
     * Keeps value, at most max, under "BGD" when it beats the best kept there.
     */
    public static void saveBest(int value, int max) {
        byte[] data = TextBank.loadData("BGD");
        value = Math.min(value, max);
        if (data == null || value > data[0]) {
            TextBank.saveData("BGD", new byte[] { (byte) value });
        }
    }

    /**
     * A pixel length in fixed-point world units.
     */
    public static int fromPixels(int px) {
        return MathUtil.div(MathUtil.toFixed(px), scale);
    }

    public static void clearBest() {
        TextBank.saveData("BGD", null);
    }

    public static int combineIndex(int mode, int stage, int variant) {
        // Example: (2, 3, 2) gives 30 + 10 + 3 = 43; with stage below 5 and variant below 3, each
        // mode takes 15 slots.
        return mode * 15 + variant * 5 + stage;
    }

    public static int categoryOf(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
            case 2:
                return 1;
            default:
                return 2;
        }
    }

    public static boolean isAtEnd(Sprite sprite) {
        // A sprite with zero frames also counts as at its end, since any frame is at least −1.
        return sprite.getFrame() >= sprite.getFrameCount() - 1;
    }

    /**
     * Returns an array one shorter; an index outside the array fills every slot and throws
     * ArrayIndexOutOfBoundsException, and an empty input throws NegativeArraySizeException.
     */
    public static int[] removeAt(int[] values, int index) {
        int[] result = new int[values.length - 1];
        int outIndex = 0;
        for (int i = 0; i < values.length; i++) {
            if (i != index) {
                result[outIndex++] = values[i];
            }
        }
        return result;
    }
}
