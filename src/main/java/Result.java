/**
 * The outcome of a run: its score (the time in ms, -1 when caught), the rank label to show
 * (1 to 4, 0 none), the obstacles collected and the results menu item last tapped.
 */
public final class Result {
    public int score;
    public int rank;
    public int collected;
    public int selection;
}
