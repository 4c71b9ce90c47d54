/*
 * A static ArrayList that any caller can change in place; nothing here synchronizes access to it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet apps the SDK knows, as AppEntry. None are registered by default.
 */
public final class AppRegistry {
    public static final List<AppEntry> entries = new ArrayList<>();
}
