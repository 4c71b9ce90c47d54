// Stand-in for the Flutter engine, which cannot be had here: an engine's lifecycle state.
package unnamed;

public final class PanelParams {
    // A new engine starts in state 0.
    public int current;
    public int previous;

    public void update(int state, int previous) {
        this.previous = previous;
        this.current = state;
    }
}
