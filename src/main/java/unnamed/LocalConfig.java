/*
 * Carries the version string, fixed at construction.
 */
package unnamed;

/**
 * The local web-pay config.
 */
public final class LocalConfig {
    public final String version;

    public LocalConfig(String version) {
        this.version = version;
    }
}
