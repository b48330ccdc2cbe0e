/*
 * Checks the fixed-point rotation and angle helpers, the camera's easing onto a target, and what
 * Collision.resolve reports for a small grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest {
    @Test
    public void quarterTurnAndAngles() {
        int ninety = MathUtil.toFixed(90);
        // A quarter turn of (UNIT, 0) lands on (0, UNIT), allowing 64 fixed-point units for
        // rounding.
        assertTrue(Math.abs(AngleUtil.rotateX(MathUtil.UNIT, 0, ninety)) < 64);
        assertTrue(Math.abs(AngleUtil.rotateY(MathUtil.UNIT, 0, ninety) - MathUtil.UNIT) < 64);
        // Dividing by 65536 reads angleOf's fixed-point result as degrees: (0, 5) gives 90 and
        // (-3, -3) gives 225, while with the last flag false (3, -3) comes back negative, as -45.
        assertEquals(90, Math.round(AngleUtil.angleOf(0, 5, true, true) / 65536f));
        assertEquals(225, Math.round(AngleUtil.angleOf(-3, -3, true, true) / 65536f));
        assertEquals(-45, Math.round(AngleUtil.angleOf(3, -3, true, false) / 65536f));
    }

    @Test
    public void cameraEasesOntoItsTarget() {
        // Camera state is static, so the position is reset before easing starts.
        Camera.setPosition(0, 0);
        Camera.setSpeed(MathUtil.ratio(1, 7), Camera.easing);
        Camera.setTarget(300, -120);
        Camera.update(33);
        assertTrue(Camera.getX() > 0 && Camera.getX() < 300);
        for (int i = 0; i < 100; i++) {
            Camera.update(33);
        }
        // After 101 updates the camera sits exactly on (300, -120), so the easing must end on the
        // target and not just near it.
        assertEquals(300, Camera.getX());
        assertEquals(-120, Camera.getY());
    }

    @Test
    public void resolveNamesTheFaceAndASolidCellBeyondIt() {
        // A 3 x 3 grid with the middle cell and the one above it solid; tiles are 16 pixels.
        Tile rock = new Tile(1);
        // The cells run row-major as in TileLayer: index 1 is the top-middle cell and index 4 is
        // the centre.
        Tile[] tiles = { null, rock, null, null, rock, null, null, null, null };
        int[] info = new int[3];
        Collision.resolve(16, 16, 16, 16, 24, 20, 24, 10, tiles, 1, 1, 3, 3, info);
        assertEquals(1, info[0]);
        assertEquals(0, info[2]);
        assertEquals(1, info[1]);
        // The same info array is reused here, so this call must clear info[1], which the previous
        // call set to 1.
        Collision.resolve(16, 16, 16, 16, 20, 24, 10, 24, tiles, 1, 1, 3, 3, info);
        assertEquals(1, info[2]);
        assertEquals(0, info[1]);
        Collision.resolve(16, 16, 16, 16, 24, 28, 24, 40, tiles, 1, 1, 3, 3, info);
        assertEquals(3, info[2]);
    }
}
