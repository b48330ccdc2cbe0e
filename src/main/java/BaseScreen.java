import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas under a game scene: its state and clocks, key input, the title and loading screens,
 * music and the shared sprite calls. Keys set heldKeys bits (LEFT, RIGHT, FIRE); readKeys turns
 * the bits captured in pressedKeys into leftHeld, rightHeld and jumpHeld.
 */
public abstract class BaseScreen extends Canvas {
    private static final int LEFT_BIT = 0x01;
    private static final int RIGHT_BIT = 0x02;
    private static final int FIRE_BIT = 0x20;
    private static final int FRAME_MS = 33;
    private static final int TONE_GAP_MS = 150;

    private static Player music;
    private static int toneWait;

    public boolean loaded;
    public int state;
    public int clipX;
    public int clipY;
    public int screenWidth;
    public int screenHeight;
    public int width;
    public int height;
    public int gameTime;
    public Level level;
    public int mapWidth;
    public int mapHeight;
    public int mode;
    public int difficulty;
    public final Result result = new Result();
    public int pressedKeys;
    public int heldKeys;
    public int lastKey = -1;
    /** True while the canvas is hidden. */
    public boolean paused;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean jumpHeld;
    public boolean needsRedraw;
    /** What step returns when the results are dismissed. */
    public final int exitCode = 2;
    private int stateStart;
    private int dueTime;
    private String text = "";

    /**
     * A bar filled as far as the requested resources are loaded.
     */
    public void paintLoading(Graphics g) {
        ResourceManager resources = ResourceManager.getInstance();
        int barWidth = screenWidth * 2 / 3;
        int x = (screenWidth - barWidth) / 2;
        int y = screenHeight / 2;
        g.setColor(0xffffff);
        g.drawRect(x, y, barWidth, 8);
        if (resources.requested != null) {
            g.fillRect(x, y, barWidth * resources.loadedCount / resources.requested.length, 8);
        }
    }

    /**
     * The title screen: the title, then the text loadText read, wrapped to the screen width.
     */
    public void drawText(Graphics g, String title, MIDlet midlet) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        Font big = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(big);
        g.drawString(title, screenWidth / 2, screenHeight / 6, Graphics.TOP | Graphics.HCENTER);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        int y = screenHeight / 6 + big.getHeight() * 2;
        String line = "";
        String[] words = TextBank.words(text);
        for (int i = 0; i <= words.length; i++) {
            String word = i < words.length ? words[i] : null;
            String longer = line.length() == 0 ? word : line + " " + word;
            if (word == null || small.stringWidth(longer) > screenWidth - 8) {
                g.drawString(line, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += small.getHeight();
                line = word;
            } else {
                line = longer;
            }
        }
    }

    public void loadText(MIDlet midlet, int id) {
        text = TextBank.getString(id);
    }

    /**
     * Loops the music /snd/ID.wav in place of what played before; a phone that cannot play it
     * goes on silently.
     */
    public void playSound(int id) {
        try {
            if (music != null) {
                music.close();
                music = null;
            }
            music = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + id + ".wav"), "audio/x-wav");
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            music = null;
        }
    }

    public void setState(int s) {
        state = s;
        stateStart = gameTime;
    }

    /**
     * Game time in ms since the last setState.
     */
    public int elapsed() {
        return gameTime - stateStart;
    }

    public void advanceTime(int ms) {
        dueTime += ms;
    }

    /**
     * True, taking a frame's time off what is due, while a fixed 33 ms frame is due.
     */
    public boolean frameDue() {
        if (dueTime < FRAME_MS) {
            return false;
        }
        dueTime -= FRAME_MS;
        return true;
    }

    public void consumeKey() {
        lastKey = -1;
    }

    public void readKeys() {
        leftHeld = (pressedKeys & LEFT_BIT) != 0;
        rightHeld = (pressedKeys & RIGHT_BIT) != 0;
        jumpHeld = (pressedKeys & FIRE_BIT) != 0;
    }

    /**
     * A tap is a fire press, unless the results menu is up to take it.
     */
    public void onPointer(int x, int y) {
        if (ViewUtil.resultScreen == null) {
            heldKeys |= FIRE_BIT;
        }
    }

    protected void pointerPressed(int x, int y) {
        onPointer(x, y);
    }

    protected void keyPressed(int keyCode) {
        heldKeys |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        heldKeys &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        switch (getGameAction(keyCode)) {
        case LEFT:
            return LEFT_BIT;
        case RIGHT:
            return RIGHT_BIT;
        case FIRE:
            return FIRE_BIT;
        }
        return 0;
    }

    protected void showNotify() {
        paused = false;
    }

    protected void hideNotify() {
        paused = true;
    }

    public void sizeChanged(int w, int h) {
        width = screenWidth = w;
        height = screenHeight = h;
    }

    public static Sprite loadSprite(int id) {
        return ResourceManager.getInstance().getSprite(id, false);
    }

    public static void drawSprite(Graphics g, int id, int x, int y, int time) {
        Sprite sprite = loadSprite(id);
        sprite.setTime(time);
        sprite.draw(g, x, y);
    }

    /**
     * A short tone for a point scored, at most one each TONE_GAP_MS.
     */
    public static void playScoreTone() {
        if (toneWait <= 0) {
            toneWait = TONE_GAP_MS;
            try {
                Manager.playTone(84, 80, 60);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Counts sound time down by ms.
     */
    public static void tick(int ms) {
        toneWait -= ms;
    }
}
