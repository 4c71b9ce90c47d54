/*
 * A replaceable process-wide generator; TokenProvider draws its token bytes from it.
 */
package unnamed;

import java.security.SecureRandom;

public final class SecurityConfig {
    public static SecureRandom secureRandom = new SecureRandom();
}
