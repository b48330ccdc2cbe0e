/*
 * Checks leaving the title by the start command with the MIDlet's loop running, and by a key press
 * with the scene stepped by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class StartTest {
    @Test
    public void startCommandLeavesTheTitle() throws Exception {
        GameScene scene = Phone.scene(0, 0);
        GameMidlet midlet = Phone.midlet();
        assertEquals(100, scene.state);
        midlet.startApp();
        // As in TextBank.addCommand, the command carries text id 53 as both its label and its
        // priority.
        midlet.commandAction(new Command(TextBank.getString(53), Command.SCREEN, 53), scene);
        long end = System.currentTimeMillis() + 5000;
        while (scene.state == 100 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The loop is stopped again so that later tests step the scene themselves.
        Phone.stopLoop();
        assertTrue("the run's intro began", scene.state != 100);
    }

    @Test
    public void commandIsOneCapturedPressAndBackLeaves() throws Exception {
        GameScene scene = Phone.scene(0, 0);
        scene.lastKey = 53;
        scene.step(33);
        assertEquals(0, scene.state);
        assertEquals(0x20, scene.pressedKeys & 0x20);
        // A zero-length step clears the 0x20 bit from heldKeys, so the press counts only once.
        scene.step(0);
        assertEquals(0, scene.heldKeys & 0x20);
        scene.lastKey = 9;
        // Key 9 makes step return 1, which the test name calls leaving by back.
        assertEquals(1, scene.step(33));
    }
}
