/**
 * Rectangle tests in screen pixels (y grows downward).
 */
public final class Collision {
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * 1 when (px, py) lies inside the rectangle, else 0.
     */
    public static int containsPoint(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h ? 1 : 0;
    }

    /**
     * Tests a rectangle against the hit box (rect 0) of a sprite drawn at (sx, sy).
     */
    public static boolean hitsSprite(int x, int y, int w, int h, Sprite sprite, int sx, int sy) {
        Sprite.Rect box = sprite.getRect(0);
        return intersects(x, y, w, h, sx + box.x, sy + box.y, box.width, box.height);
    }

    /**
     * For a hit of the player at (px, py) on the tile cell (cellX, cellY) drawn at (x, y, w, h):
     * info[0] is 1, info[2] is the face the player came through, judged from its previous point
     * (prevX, prevY) against the tile's diagonals (0 top, 1 left, 2 right, 3 bottom), and info[1]
     * tells where the cell across that face is solid too (1 up, 2 left, 3 right, 4 down, else 0).
     */
    public static int[] resolve(int x, int y, int w, int h, int px, int py, int prevX, int prevY, Tile[] tiles,
            int cellX, int cellY, int columns, int rows, int[] info) {
        int dx = prevX - (x + (w >> 1));
        int dy = prevY - (y + (h >> 1));
        int face;
        if (Math.abs(dx) * h > Math.abs(dy) * w) {
            face = dx < 0 ? 1 : 2;
        } else {
            face = dy < 0 ? 0 : 3;
        }
        int nx = cellX;
        int ny = cellY;
        switch (face) {
        case 0:
            ny--;
            break;
        case 1:
            nx--;
            break;
        case 2:
            nx++;
            break;
        default:
            ny++;
            break;
        }
        info[0] = 1;
        info[2] = face;
        info[1] = 0;
        if (nx >= 0 && nx < columns && ny >= 0 && ny < rows && tiles[ny * columns + nx] != null) {
            info[1] = face + 1;
        }
        return info;
    }
}
