/*
 * getToken fills 24 random bytes on the first call and caches the token; the lock keeps concurrent
 * first calls from making two tokens.
 */
package unnamed;

/**
 * The process's security token, made once from SecurityConfig.secureRandom; null while it cannot
 * be made.
 */
public final class TokenProvider {
    static SecurityToken token;

    public static synchronized SecurityToken getToken() {
        if (token == null) {
            try {
                byte[] data = new byte[24];
                SecurityConfig.secureRandom.nextBytes(data);
                token = new SecurityToken(data);
            } catch (RuntimeException e) {
                // After a RuntimeException the token stays null, so the next call tries again.
                SdkLogger.logException(e);
            }
        }
        return token;
    }
}
