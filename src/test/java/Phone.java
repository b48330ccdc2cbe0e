import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet once on MicroEmulator's headless phone and hands its scene to the
 * tests, with the MIDlet's own frame loop stopped so that each test steps the scene itself.
 */
final class Phone {
    private static GameMidlet midlet;
    private static GameScene scene;

    static synchronized GameMidlet midlet() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Thread phone = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
                }
            });
            phone.setDaemon(true);
            phone.start();
            long end = System.currentTimeMillis() + 20000;
            while (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)
                    || !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScene)) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the MIDlet did not start");
                }
                Thread.sleep(20);
            }
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            scene = (GameScene) Display.getDisplay(midlet).getCurrent();
        }
        return midlet;
    }

    /** The scene, loaded and at the title, its frame loop stopped. */
    static synchronized GameScene scene() throws Exception {
        midlet();
        waitFor(100);
        midlet.pauseApp();
        Thread.sleep(100);
        return scene;
    }

    /** Waits, with the MIDlet's loop running, until the scene shows state. */
    static void waitFor(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!scene.loaded || scene.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("state " + scene.state + " instead of " + state);
            }
            Thread.sleep(10);
        }
    }

    /** Unloads the scene and loads it again at the title, as GameMidlet does after the results. */
    static GameScene reload(int mode, int difficulty) throws Exception {
        scene.unload();
        scene.mode = mode;
        scene.difficulty = difficulty;
        scene.prepare(2);
        scene.prepare(1);
        scene.step(33);
        return scene;
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
