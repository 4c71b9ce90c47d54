package unnamed;

import java.util.LinkedHashSet;

public final class CompactSet extends LinkedHashSet<Object> {
    public CompactSet(int capacity) {
        super(capacity);
    }
}
