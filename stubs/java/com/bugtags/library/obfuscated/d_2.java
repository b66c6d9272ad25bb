/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): a list
 * that keeps at most its capacity of entries, dropping the oldest.
 */
package com.bugtags.library.obfuscated;

import java.util.ArrayList;
import java.util.Collection;

public class d_2<T> extends ArrayList<T> {
    private final int capacity;

    public d_2(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public boolean add(T entry) {
        if (size() >= capacity && !isEmpty()) {
            remove(0);
        }
        return super.add(entry);
    }

    @Override
    public boolean addAll(Collection<? extends T> entries) {
        for (T entry : entries) {
            add(entry);
        }
        return !entries.isEmpty();
    }
}
