/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members
 * GraphicsWrapper calls, drawing through MIDP 2.0 Graphics (see DirectUtils).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    /** Rotations are counter-clockwise, applied after the flips. */
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void setARGBColor(int argb);

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
