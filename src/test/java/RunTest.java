/*
 * Plays whole runs through Phone and checks how they end, how their times reach the results menu,
 * and how solid and hazard tiles act on the player in a single frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class RunTest {
    private static String resultTime() throws Exception {
        Vector rows = (Vector) Phone.get(ViewUtil.resultScreen, "rows");
        // Row 1 of the results menu holds the time text.
        return (String) Phone.get(rows.elementAt(1), "text");
    }

    @Test
    public void idlePlayerIsCaughtAndShowsNoTime() throws Exception {
        GameScene scene = Phone.run(0, 0);
        Phone.play(false);
        assertEquals(101, scene.state);
        assertEquals(-1, scene.result.score);
        // chaserX is in world units; toPixels puts it on the camera's scale.
        int chaser = ViewUtil.toPixels(((Integer) Phone.get(scene, "chaserX")).intValue());
        assertTrue("the chaser stays in the view's left quarter", Camera.getX() - chaser > scene.screenWidth / 4);
        // Forcing a paint builds the results screen whose rows are read.
        scene.repaint();
        scene.serviceRepaints();
        // A score of -1, as when the player is caught, prints as a dash.
        assertEquals(TextBank.getString(103) + " -", resultTime());
    }

    @Test
    public void steeringPlayerFinishesWithItsTimeAndPlaysAgainFromZero() throws Exception {
        GameScene scene = Phone.run(0, 0);
        Phone.play(true);
        assertEquals(101, scene.state);
        assertFalse((Boolean) Phone.get(scene, "caught"));
        int time = ((Integer) Phone.get(scene, "runTime")).intValue();
        assertEquals(time, scene.result.score);
        scene.repaint();
        scene.serviceRepaints();
        // The time shows as seconds, then tenths and hundredths: 45,210 ms gives 45, then 210 /
        // 100 = 2 and (45,210 % 100) / 10 = 1, so "45.21".
        assertEquals(TextBank.getString(103) + " " + time / 1000 + "." + (time % 1000) / 100 + (time % 100) / 10,
                resultTime());

        scene.heldKeys = 0x20;
        // Holding 0x20 on the results makes step return exitCode.
        assertEquals(scene.exitCode, scene.step(33));
        Phone.run(0, 0);
        scene.step(33);
        // One frame after a fresh run starts, runTime is 33, so the earlier run's time was not
        // carried over.
        assertEquals(33, ((Integer) Phone.get(scene, "runTime")).intValue());
    }

    @Test
    public void modeOneTakesTimeOffForEachObstacle() throws Exception {
        GameScene scene = Phone.run(1, 0);
        Phone.play(true);
        int collected = ((Integer) Phone.get(scene, "collectedCount")).intValue();
        assertTrue(collected > 0);
        assertEquals(collected, scene.result.collected);
        // Each collected obstacle takes 100 ms off the score: 40,000 ms with 5 collected scores
        // 39,500.
        assertEquals(((Integer) Phone.get(scene, "runTime")).intValue() - collected * 100, scene.result.score);
    }

    /** Puts the running player at (x, y) tiles with velocity (vx, vy) tiles a second, steps a frame. */
    private static Actor moveOnce(GameScene scene, double x, double y, int vx, int vy) throws Exception {
        Actor player = (Actor) Phone.get(scene, "player");
        // Tiles times UNIT give the fixed-point position.
        player.x = (int) (x * MathUtil.UNIT);
        player.y = (int) (y * MathUtil.UNIT);
        player.vx = MathUtil.toFixed(vx);
        player.vy = MathUtil.toFixed(vy);
        scene.step(33);
        return player;
    }

    @Test
    public void solidTilesBounceOnlyWhatMovesIntoThem() throws Exception {
        // The floor row's top is at y 1; the player's box reaches 5/16 of a tile below its centre.
        GameScene scene = Phone.run(0, 0);
        // At y 1.25 the bottom of the box, 1.25 − 5/16 = 0.9375, lies inside the floor tile;
        // moving down into it must reverse vy and lift the centre to at least 1 + 5/16.
        Actor player = moveOnce(scene, 20.5, 1.25, 0, -3);
        assertTrue("bounced up", player.vy > 0);
        assertTrue("above the tile", player.y >= MathUtil.toFixed(1) + MathUtil.ratio(5, 16));

        scene = Phone.run(0, 0);
        // This is the same overlap, but moving up and away from the tile, so there is no bounce
        // and the player keeps rising past 5/4.
        player = moveOnce(scene, 20.5, 1.25, 0, 3);
        assertTrue("still moving up", player.vy > 0);
        assertTrue(player.y > MathUtil.ratio(5, 4));
    }

    @Test
    public void hazardCellsSlowThePlayer() throws Exception {
        // Hazard cell (18, 13) spans y 2 to 3.
        GameScene scene = Phone.run(0, 0);
        // (18.5, 2.5) lies inside the hazard cell, where Tuning's HAZARD_DRAG takes momentum off
        // every frame.
        moveOnce(scene, 18.5, 2.5, 1, 0);
        moveOnce(scene, 18.5, 2.5, 1, 0);
        assertTrue(((Integer) Phone.get(scene, "momentum")).intValue() < MathUtil.UNIT);
    }
}
