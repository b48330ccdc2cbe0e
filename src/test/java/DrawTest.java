/*
 * Checks how Sprite maps time to a frame, and that GraphicsWrapper draws exactly one frame of a
 * strip at its anchor and inside the caller's clip, for transform values 0 and 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawTest {
    @Test
    public void frameFollowsTimeAndEnds() throws Exception {
        Phone.midlet();
        // The collected-obstacle effect: 4 frames of 80 ms, played once.
        Sprite effect = ResourceManager.getInstance().getSprite(65599, true);
        // 170 / 80 = 2, which is below the last frame 3, so frame 2 shows.
        effect.setTime(170);
        assertEquals(2, effect.getFrame());
        assertFalse(ViewUtil.isAtEnd(effect));
        // 400 ms is past the 4 × 80 = 320 ms duration, so getOpacity drops to 0.
        effect.setTime(400);
        assertTrue(ViewUtil.isAtEnd(effect));
        assertEquals(0, effect.getOpacity());
        // Looping pickups wrap around: 4 frames of 150 ms.
        Sprite pickup = ResourceManager.getInstance().getSprite(65596, true);
        // 650 / 150 = 4, and 4 % 4 wraps round to frame 0.
        pickup.setTime(650);
        assertEquals(0, pickup.getFrame());
    }

    @Test
    public void oneFrameOfAStripAtItsAnchorInsideTheClip() throws Exception {
        Phone.midlet();
        // The obstacle strip: four 12 x 12 frames, drawn centred on its point.
        Sprite obstacle = ResourceManager.getInstance().getSprite(65552, true);
        obstacle.setFrame(2);
        for (int flip = 0; flip < 2; flip++) {
            // Each pass gets a fresh black target, so pixels left by the first transform cannot
            // pass the second pass's asserts.
            Image target = Image.createImage(40, 40);
            Graphics g = target.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 40, 40);
            g.setClip(0, 0, 22, 40);
            GraphicsWrapper wrapper = new GraphicsWrapper();
            obstacle.graphics = g;
            wrapper.setGraphics(obstacle);
            // Centred on (20, 20), a 12-pixel frame covers 14 to 25 on each axis; the clip then
            // cuts x off at 22.
            wrapper.drawSprite(obstacle, 20, 20, flip, Graphics.HCENTER | Graphics.VCENTER);
            // The clip the caller set must still be in place after the draw.
            assertEquals(22, g.getClipWidth());
            assertEquals(0, pixel(target, 13, 20));
            assertTrue(pixel(target, 14, 20) != 0);
            assertTrue(pixel(target, 21, 20) != 0);
            assertEquals("clipped", 0, pixel(target, 22, 20));
            assertEquals(0, pixel(target, 20, 13));
            assertTrue(pixel(target, 20, 14) != 0);
            assertTrue(pixel(target, 20, 25) != 0);
            assertEquals(0, pixel(target, 20, 26));
        }
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; masking off the alpha lets untouched black read as 0.
        return rgb[0] & 0xffffff;
    }
}
