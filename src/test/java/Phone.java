import java.lang.reflect.Field;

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
                    || get(MIDletBridge.getCurrentMIDlet(), "scene") == null) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the MIDlet did not start");
                }
                Thread.sleep(20);
            }
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            scene = (GameScene) get(midlet, "scene");
            waitFor(100);
            stopLoop();
        }
        return midlet;
    }

    /** The scene, loaded afresh at the title, its frame loop stopped. */
    static synchronized GameScene scene(int mode, int difficulty) throws Exception {
        midlet();
        scene.unload();
        scene.mode = mode;
        scene.difficulty = difficulty;
        scene.prepare(2);
        scene.prepare(1);
        scene.step(33);
        return scene;
    }

    /** From the title, through the intro, to the running state. */
    static GameScene run(int mode, int difficulty) throws Exception {
        scene(mode, difficulty).lastKey = 53;
        for (int i = 0; i < 1000 && scene.state != 2; i++) {
            scene.step(33);
        }
        return scene;
    }

    /**
     * Plays until the results: while steering, in the water it turns toward up-right to leap
     * out, in the air it lets go.
     */
    static void play(boolean steer) throws Exception {
        Actor player = (Actor) get(scene, "player");
        for (int i = 0; i < 3000 && scene.state != 101; i++) {
            int degrees = MathUtil.toInt(AngleUtil.angleOf(player.vx, player.vy, true, false));
            if (steer && player.y <= MathUtil.toFixed(8)) {
                scene.heldKeys = degrees > 50 ? 0x02 : degrees < 20 ? 0x01 : scene.heldKeys;
            } else {
                scene.heldKeys = 0;
            }
            scene.step(33);
        }
    }

    /** Waits, with the MIDlet's loop running, until the loaded scene shows state. */
    static void waitFor(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!scene.loaded || scene.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("state " + scene.state + " instead of " + state);
            }
            Thread.sleep(10);
        }
    }

    static void stopLoop() throws Exception {
        midlet.pauseApp();
        Thread.sleep(100);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
