/*
 * Checks where level loading puts the 30 pickups: in distinct empty cells at or below groundRow,
 * in the same cells for the same difficulty, and without failing for any of 100 random seeds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class LevelTest {
    private static Set<Integer> pickupCells(int difficulty) throws Exception {
        GameScene scene = Phone.scene(0, difficulty);
        TileLayer tiles = scene.level.layers[0].getTileLayer();
        Actor[] pickups = (Actor[]) Phone.get(scene, "pickups");
        assertEquals(30, pickups.length);
        Set<Integer> cells = new HashSet<Integer>();
        for (int i = 0; i < pickups.length; i++) {
            assertTrue(pickups[i].y >= scene.level.groundRow);
            // Pickup x and y index the tile array directly, row-major, so here they are whole
            // cells.
            assertNull(tiles.tiles[pickups[i].y * tiles.width + pickups[i].x]);
            cells.add(pickups[i].y * tiles.width + pickups[i].x);
        }
        assertEquals("each pickup in a cell of its own", 30, cells.size());
        return cells;
    }

    @Test
    public void pickupsFillEmptyWaterCellsTheSameForTheSameDifficulty() throws Exception {
        for (int difficulty = 0; difficulty < 5; difficulty++) {
            // Two fresh loads at each difficulty must give equal sets of cells.
            assertEquals(pickupCells(difficulty), pickupCells(difficulty));
        }
    }

    @Test
    public void drawsUpToTheLastFreeCellPlaceEveryPickup() throws Exception {
        GameScene scene = Phone.scene(0, 0);
        Method loadLevelData = GameScene.class.getDeclaredMethod("loadLevelData");
        loadLevelData.setAccessible(true);
        for (int seed = 0; seed < 100; seed++) {
            // A seeded Random varies the draw; any exception in loadLevelData reaches the test
            // through Method.invoke and fails it.
            Phone.set(scene, "random", new Random(seed));
            loadLevelData.invoke(scene);
        }
    }
}
