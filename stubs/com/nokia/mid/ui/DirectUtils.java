/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: getDirectGraphics hands
 * back a DirectGraphics that draws through MIDP 2.0 Graphics, mapping flips and rotations to the
 * matching Sprite.TRANS_* of drawRegion. MIDP Graphics keeps no alpha, so setARGBColor sets the
 * colour's RGB part.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    /** Clockwise rotations 0, 90, 180 and 270, without and with a mirror first. */
    private static final int[][] TRANSFORMS = {
            { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
            { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
                    Sprite.TRANS_MIRROR_ROT270 } };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xffffff);
            }

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
                // A vertical flip is a mirror turned 180 degrees; both flips are a 180 turn.
                int clockwise = flipV ? 180 : 0;
                int counterClockwise = manipulation & 0x1ff;
                clockwise = (clockwise + 360 - counterClockwise) % 360;
                int transform = TRANSFORMS[flipH != flipV ? 1 : 0][clockwise / 90];
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
