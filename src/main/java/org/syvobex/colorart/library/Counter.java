package org.syvobex.colorart.library;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents a simple map of <K,Integer> which counts instances of K
 * Example:
 * Counter<String> counter = new Counter<String>();
 * counter.increment("red");
 * counter.increment("blue");
 * counter.increment("red");
 *
 * Then the count for "red" is 2, and the count for "blue" is 1
 *
 *
 * @param <K> The class to count
 */
public class Counter<K> extends HashMap<K,Integer> {

    /**
     * Increments the count for K
     * @param k The key to count
     */
    public void increment(K k) {
        // A missing key starts at 1, not 0.
        if (get(k) == null) {
            put(k, 1);
        } else {
            put(k, get(k) + 1);
        }
    }

    /**
     * Returns the count for the given key k
     * @param k The key to count
     * @return The count for key k
     */
    public int getCount(K k) {
        // Returns 0 for absent keys instead of unboxing a null.
        if (get(k) == null) {
            return 0;
        } else {
            return get(k);
        }
    }

    /**
     * The key set is backed by the map, so removing through this iterator removes the key's count.
     */
    public Iterator<K> keyIterator() {
        return keySet().iterator();
    }
}
