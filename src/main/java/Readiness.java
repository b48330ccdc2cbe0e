/**
 * Whether every resource asked for ahead is loaded.
 */
public final class Readiness {
    public static boolean isReady() {
        ResourceManager resources = ResourceManager.getInstance();
        return resources.requested == null || resources.loadedCount >= resources.requested.length;
    }
}
