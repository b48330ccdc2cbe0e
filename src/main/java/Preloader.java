/**
 * Loads, a few at a time, the requested resources that are not loaded yet, so the run does not
 * stall on them.
 */
public final class Preloader {
    private static final int PART = 8;

    public Preloader() {
        while (!Readiness.isReady()) {
            ResourceManager.getInstance().loadPart(PART);
        }
    }
}
