/*
 * Insertion-ordered map holding at most four entries: when a put makes five, the eldest inserted
 * entry is dropped.
 */
package belvabex;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize = 4;

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        if(this.size() > maxSize){
            return true;
        }
        return false;
    }
}
