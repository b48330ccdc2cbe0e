import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the GameScene, loads it and runs its frames. The attributes Mode and
 * Difficulty (0 when absent) choose the scene's mode and difficulty. A command's code reaches
 * the scene as lastKey; an item tapped in the results menu becomes the result's selection.
 */
public final class GameMidlet extends MIDlet implements Runnable, CommandListener {
    private static final int FRAME_MS = 33;

    private GameScene scene;
    private Thread loop;

    protected void startApp() {
        if (scene == null) {
            scene = new GameScene(this);
            scene.mode = attribute("Mode");
            scene.difficulty = attribute("Difficulty");
            scene.level = Level.load("/level.txt");
            scene.setCommandListener(this);
            TextBank.screen = scene;
            ViewUtil.setDisplay(scene);
            Display.getDisplay(this).setCurrent(scene);
        }
        loop = new Thread(this);
        loop.start();
    }

    private int attribute(String name) {
        String value = getAppProperty(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    /**
     * Loads the scene with the loading screen on show, then steps and repaints it each frame
     * until the scene leaves (event 1) or pauses; the results dismissed load it afresh.
     */
    public void run() {
        Thread self = Thread.currentThread();
        if (!scene.loaded) {
            load();
        }
        long last = System.currentTimeMillis();
        while (loop == self) {
            long now = System.currentTimeMillis();
            int event = scene.step((int) (now - last));
            last = now;
            if (event == 1) {
                destroyApp(true);
                notifyDestroyed();
                return;
            }
            if (event == scene.exitCode) {
                scene.unload();
                load();
                last = System.currentTimeMillis();
            }
            scene.repaint();
            scene.serviceRepaints();
            try {
                Thread.sleep(Math.max(5, FRAME_MS - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void load() {
        scene.sizeChanged(scene.getWidth(), scene.getHeight());
        scene.prepare(2);
        while (scene.remainingLoad() > 0) {
            scene.repaint();
            scene.serviceRepaints();
            scene.prepare(1);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.ITEM) {
            scene.result.selection = c.getPriority();
        } else {
            scene.lastKey = c.getPriority();
        }
    }
}
