package unnamed;

/**
 * Holds shared SDK defaults and, being abstract, is never instantiated.
 */
public abstract class SdkConstants {

    public static final LogLevel DEFAULT_LEVEL = LogLevel.DEFAULT;

    // Forces VersionInfo to be initialized along with this class.
    static {
        int i = VersionInfo.code;
    }
}
