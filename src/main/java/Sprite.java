import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames laid side by side in one image, animated by time, drawn through GraphicsWrapper at a
 * Graphics anchor and transform. Its numbers come from one line of /sprites.txt: id, image id,
 * frame count, ms a frame, 1 when it plays once (else it loops), anchor, transform, then the hit
 * box x, y, width and height relative to the point it is drawn at.
 */
public final class Sprite {
    public static final class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    private static final GraphicsWrapper wrapper = new GraphicsWrapper();

    public Graphics graphics;
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
    private final int frameCount;
    private final int frameTime;
    private final boolean once;
    private final int anchor;
    private final int transform;
    private final Rect[] rects = { new Rect() };
    private int frame;
    private int time;

    public Sprite(Image image, int[] def) {
        this.image = image;
        frameCount = def[2];
        frameTime = def[3];
        once = def[4] == 1;
        anchor = def[5];
        transform = def[6];
        rects[0].x = def[7];
        rects[0].y = def[8];
        rects[0].width = def[9];
        rects[0].height = def[10];
        frameWidth = image.getWidth() / frameCount;
        frameHeight = image.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        graphics = g;
        wrapper.setGraphics(this);
        wrapper.drawSprite(this, x, y, transform, anchor);
    }

    /**
     * Picks the frame shown ms into the animation: a looping one wraps, one that plays once
     * stays on its last frame.
     */
    public void setTime(int ms) {
        time = Math.max(ms, 0);
        int f = time / frameTime;
        setFrame(once ? Math.min(f, frameCount - 1) : f % frameCount);
    }

    public int getDuration() {
        return frameCount * frameTime;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrame(int f) {
        frame = f;
        offsetX = f * frameWidth;
    }

    public int getFrame() {
        return frame;
    }

    public Rect getRect(int index) {
        return rects[index];
    }

    /**
     * 0 once a sprite that plays once has run past its end, else 255.
     */
    public int getOpacity() {
        return once && time >= getDuration() ? 0 : 255;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public boolean needsClip() {
        return frameCount > 1;
    }
}
