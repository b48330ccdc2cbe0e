import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A menu painted on the game canvas: rows of items and labels in a framed box centred on the
 * screen, sliding up into place. A tap on an item selects it and tells the select listener
 * with an ITEM command whose priority is the item's id; a tap outside the box tells the back
 * listener with the Continue command (text 50).
 */
public final class MenuForm {
    private static final int SLIDE_MS = 300;

    private static final class Row {
        int id;
        int lines;
        String text;
        Image icon;
        int color;
        boolean selectable;
    }

    private final Vector rows = new Vector();
    private int border;
    private int rowHeight;
    private int spacing;
    private int anchor = Graphics.HCENTER;
    private int width;
    private int height;
    private int shownMs;
    private int selected = -1;
    private CommandListener selectListener;
    private CommandListener backListener;
    private MIDlet owner;

    /**
     * The frame's thickness, the height of one line and the gap between rows, in pixels.
     */
    public void init(int border, int rowHeight, int spacing) {
        this.border = border;
        this.rowHeight = rowHeight;
        this.spacing = spacing;
    }

    /**
     * owner's display gives the screen handed on with a command and the selection's colours.
     */
    public void setListeners(CommandListener selectListener, CommandListener backListener, MIDlet owner) {
        this.selectListener = selectListener;
        this.backListener = backListener;
        this.owner = owner;
    }

    /**
     * Where text stands in a row: Graphics.LEFT, HCENTER or RIGHT.
     */
    public void setStyle(int anchor) {
        this.anchor = anchor;
    }

    /**
     * A selectable row of text, lines high, after an optional icon; color -1 is black.
     */
    public void addItem(int id, int lines, String text, Image icon, int color) {
        Row row = new Row();
        row.id = id;
        row.lines = lines;
        row.text = text;
        row.icon = icon;
        row.color = color;
        row.selectable = true;
        rows.addElement(row);
    }

    public void addLabel(int id, int lines, String text, int color) {
        addItem(id, lines, text, null, color);
        ((Row) rows.lastElement()).selectable = false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int left() {
        return (TextBank.getScreenWidth() - width) / 2;
    }

    private int top() {
        int slide = height - height * Math.min(shownMs, SLIDE_MS) / SLIDE_MS;
        return (TextBank.getScreenHeight() - height) / 2 + slide;
    }

    public void paint(Graphics g) {
        int x = left();
        int y = top();
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        g.fillRect(x + border, y + border, width - border * 2, height - border * 2);
        Display display = Display.getDisplay(owner);
        int rowY = y + border;
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.elementAt(i);
            int h = row.lines * rowHeight;
            int textColor = row.color == -1 ? 0 : row.color;
            if (i == selected) {
                g.setColor(display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
                g.fillRect(x + border, rowY, width - border * 2, h);
                textColor = display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
            }
            int textX = x + border + spacing;
            if (row.icon != null) {
                g.drawImage(row.icon, textX, rowY, Graphics.TOP | Graphics.LEFT);
                textX += row.icon.getWidth() + spacing;
            }
            if (anchor == Graphics.HCENTER) {
                textX = x + width / 2;
            } else if (anchor == Graphics.RIGHT) {
                textX = x + width - border - spacing;
            }
            g.setColor(textColor);
            g.drawString(row.text, textX, rowY + spacing, Graphics.TOP | anchor);
            rowY += h + spacing;
        }
    }

    public void update(int ms) {
        shownMs += ms;
    }

    public void onPointer(int x, int y) {
        Displayable screen = Display.getDisplay(owner).getCurrent();
        int top = top();
        if (Collision.containsPoint(x, y, left(), top, width, height) == 0) {
            backListener.commandAction(new Command(TextBank.getString(50), Command.BACK, 50), screen);
            return;
        }
        int rowY = top + border;
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.elementAt(i);
            rowY += row.lines * rowHeight + spacing;
            if (y < rowY) {
                if (row.selectable) {
                    selected = i;
                    selectListener.commandAction(new Command(row.text, Command.ITEM, row.id), screen);
                }
                return;
            }
        }
    }
}
