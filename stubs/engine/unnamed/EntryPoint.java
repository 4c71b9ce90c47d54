// Stand-in for the Flutter engine, which cannot be had here: what an engine runs.
package unnamed;

public final class EntryPoint {
    public final String bundlePath;
    public final String functionName;

    public EntryPoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.functionName = functionName;
    }
}
