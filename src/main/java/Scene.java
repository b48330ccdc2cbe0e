/**
 * What GameMidlet drives: loading in steps, a step of play each frame, unloading.
 */
public interface Scene {
    void prepare(int step);

    int remainingLoad();

    int step(int elapsed);

    void unload();
}
