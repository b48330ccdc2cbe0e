/*
 * Draws through a shared Graphics target, mirrors colors onto its Nokia DirectGraphics view, and
 * adds a stored translation offset to rectangle and sprite drawing. setGraphics must be called
 * before any draw or clip call, because every method dereferences the graphics field. drawSprite
 * resolves the anchor and applies the translation. It can narrow the clip to one frame of a larger
 * image and shift the image so that frame lands at the target. It then draws with or without a
 * DirectGraphics transform and restores the earlier clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsWrapper {
    /**
     * The color goes to both the plain Graphics and its DirectGraphics view, so fills and
     * transformed image draws use the same value. Graphics.setColor ignores the alpha byte, while
     * setARGBColor keeps it.
     */
    public final void setColor(int argb) {
        graphics.setColor(argb);
        getDirectGraphics().setARGBColor(argb);
    }

    /**
     * Only the reference is shared, so later drawing writes into the sprite's Graphics until this
     * is called again.
     */
    public final void setGraphics(Sprite sprite) {
        graphics = sprite.graphics;
    }

    /**
     * Replaces the previous offset rather than adding to it. Only fillRect and drawSprite apply
     * it; the clip methods work in untranslated coordinates.
     */
    public final void setTranslation(int offsetX, int offsetY) {
        translateX = offsetX;
        translateY = offsetY;
    }

    public final void fillRect(int x, int y, int width, int height) {
        x += translateX;
        y += translateY;
        graphics.fillRect(x, y, width, height);
    }

    public final void drawSprite(Sprite sprite, int x, int y, int transform, int anchor) {
        Image image = sprite.image;

        // process anchor
        {
            // The anchor turns the anchor point into a top-left corner: with HCENTER, a
            // 20-pixel-wide sprite moves x left by 10. HCENTER wins if RIGHT is also set, and
            // likewise VCENTER over BOTTOM.
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= sprite.getWidth() >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= sprite.getWidth();
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= sprite.getHeight() >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= sprite.getHeight();
            }
        }

        // apply translation
        x += translateX;
        y += translateY;

        boolean shouldClipFrameRegion = sprite.needsClip();

        int savedClipX, savedClipY, savedClipW, savedClipH;
        // Zeroed only so the compiler sees them assigned; they are read only when
        // shouldClipFrameRegion is true.
        savedClipX = savedClipY = savedClipW = savedClipH = 0;
        if (shouldClipFrameRegion) {

            // cache clip bounds
            savedClipX = graphics.getClipX();
            savedClipY = graphics.getClipY();
            savedClipW = graphics.getClipWidth();
            savedClipH = graphics.getClipHeight();

            // intersect clip to frame region
            {
                int frameX, frameY, frameW, frameH;

                frameX = x;
                frameY = y;
                // Bits 4 and 16 select the 270 and 90 degree rotations below, which swap the
                // frame's on-screen width and height.
                if ((transform & 4) != 0 || (transform & 16) != 0) {
                    frameW = sprite.frameHeight;
                    frameH = sprite.frameWidth;
                } else {
                    frameW = sprite.frameWidth;
                    frameH = sprite.frameHeight;
                }

                // A frame that only touches the clip edge counts as outside. Returning here needs
                // no clip restore because the clip has not been changed yet.
                if (frameX + frameW <= savedClipX  // clipped left
                    || frameY + frameH <= savedClipY  // clipped top
                    || frameX >= savedClipX + savedClipW  // clipped right
                    || frameY >= savedClipY + savedClipH) {  // clipped bottom
                    return;  // sprite is entirely clipped
                }

                // clipRect intersects with the current clip, so the setClip at the end is needed
                // to undo it for later drawing.
                graphics.clipRect(frameX, frameY, frameW, frameH);
            }
        }

        if (transform != 0) {
            // calculate direct graphics transform
            int dgTransform = 0;
            {
                if ((transform & 1) != 0) {
                    dgTransform |= DirectGraphics.FLIP_HORIZONTAL;
                }
                if ((transform & 2) != 0) {
                    dgTransform |= DirectGraphics.FLIP_VERTICAL;
                }
                // Only one rotation is applied: bit 4 takes precedence over 8, and 8 over 16.
                if ((transform & 4) != 0) {
                    dgTransform |= DirectGraphics.ROTATE_270;
                } else if ((transform & 8) != 0) {
                    dgTransform |= DirectGraphics.ROTATE_180;
                } else if ((transform & 16) != 0) {
                    dgTransform |= DirectGraphics.ROTATE_90;
                }
            }

            // adjust sprite offset and transform
            if (shouldClipFrameRegion) {
                // compensate for the frame's position in the flipped image
                if ((transform & 1) != 0) {
                    // A horizontal flip mirrors the whole image, so the frame's left edge ends up
                    // at image width minus its right edge. With image width 64, offsetX 16 and
                    // frameWidth 16, x moves left by 32.
                    x -= image.getWidth() - (sprite.offsetX + sprite.frameWidth);
                } else {
                    x -= sprite.offsetX;
                }
                if ((transform & 2) != 0) {
                    y -= image.getHeight() - (sprite.offsetY + sprite.frameHeight);
                } else {
                    y -= sprite.offsetY;
                }
            }

            // draw using direct graphics transform
            getDirectGraphics().drawImage(image, x, y,
                                          Graphics.TOP | Graphics.LEFT, dgTransform);
        } else {
            // adjust sprite offset
            if (shouldClipFrameRegion) {
                // Shifting by the frame offset puts the frame's top-left at (x, y), while the clip
                // hides the rest of the image.
                x -= sprite.offsetX;
                y -= sprite.offsetY;
            }

            // draw using default image transform
            graphics.drawImage(image, x, y,
                               Graphics.TOP | Graphics.LEFT);
        }

        // restore clip
        if (shouldClipFrameRegion) {
            graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    public static int getGrayColor() {
        return 0xff808080;
    }

    private DirectGraphics getDirectGraphics() {
        return DirectUtils.getDirectGraphics(graphics);
    }

    public final int getClipX() {
        return graphics.getClipX();
    }
    public final int getClipY() {
        return graphics.getClipY();
    }
    public final int getClipWidth() {
        return graphics.getClipWidth();
    }
    public final int getClipHeight() {
        return graphics.getClipHeight();
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Narrows the clip to the part shared with the given rectangle, in untranslated coordinates.
     * With no overlap, the clip collapses to zero size at the current origin. Example: clip
     * (0,0,100,100) and rectangle (50,-10,80,30) give right 100, left 50, bottom 20 and top 0, so
     * the new clip is (50,0,50,20).
     */
    public final void intersectClip(int x, int y, int width, int height) {
        int savedX, savedY, savedW, savedH;
        savedX = getClipX();
        savedY = getClipY();
        savedW = getClipWidth();
        savedH = getClipHeight();

        int x2 = savedX + savedW;
        int y2 = savedY + savedH;

        // Rectangles that only share an edge count as not intersecting.
        if (x + width <= savedX || y + height <= savedY
            || x >= x2 || y >= y2) {  // test if rectangles intersect
            x = savedX;  // clip rect with zero width
            y = savedY;
            width = height = 0;
        } else {  // intersect rectangles

            // set clipped right edge to minimum
            {
                x2 = x + width;
                x2 = x2 <= savedX + savedW ? x2 : savedX + savedW;
            }

            // set clipped left edge to maximum
            {
                x = x >= savedX ? x : savedX;
            }

            // set clipped bottom edge to minimum
            {
                y2 = y + height;
                y2 = y2 <= savedY + savedH ? y2 : savedY + savedH;
            }

            // set clipped top edge to maximum
            {
                y = y >= savedY ? y : savedY;
            }
            width = x2 - x;
            height = y2 - y;
        }
        graphics.setClip(x, y, width, height);
    }

    public Graphics graphics;
    public int translateX, translateY;
}
