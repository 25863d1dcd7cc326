/*
 * Keeps values in an access-ordered LinkedHashMap and tracks the summed sizeOf of its values in
 * currentSize. put adds the new value's size, subtracts the size of any value it replaced, then
 * trims down to maxSize. Trimming walks the map from its least recently accessed entry, so each
 * get moves that entry to the back of the eviction order. Subclasses supply sizeOf and may
 * override onEntryEvicted, which remove does not call. Every change to the map or the size runs
 * under the cache lock.
 */
package com.torbedor.cartoonreader.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache bounded by the summed sizeOf of its values. Entries leave least recently used first,
 * and each one evicted by trimming is passed to onEntryEvicted.
 */
public abstract class SizeLimitedCache<K, V> {
    /**
     * The true third argument orders iteration by access, oldest first, and that order is what
     * makes trimToSize drop the least recently used entries.
     */
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int maxSize;
    private int currentSize;

    public SizeLimitedCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized V put(K key, V value) {
        V old = entries.put(key, value);
        // sizeOf must give the same number for a value every time, because that size is added here
        // and subtracted again on replace, remove and eviction.
        currentSize += sizeOf(value);
        if (old != null) {
            currentSize -= sizeOf(old);
        }
        // A value larger than maxSize is evicted too: with maxSize 10, putting a value of size 12
        // evicts every older entry and then the new one, leaving the cache empty.
        trimToSize(maxSize);
        return old;
    }

    public synchronized V remove(K key) {
        V value = entries.remove(key);
        if (value != null) {
            currentSize -= sizeOf(value);
        }
        return value;
    }

    public void clearMemory() {
        trimToSize(0);
    }

    public synchronized int getCurrentSize() {
        return currentSize;
    }

    public synchronized void trimToSize(int size) {
        Iterator<Map.Entry<K, V>> iterator = entries.entrySet().iterator();
        // Stops when the size fits or the map runs out, so trimToSize(0) removes every entry.
        while (currentSize > size && iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            iterator.remove();
            currentSize -= sizeOf(entry.getValue());
            onEntryEvicted(entry.getKey(), entry.getValue());
        }
    }

    protected abstract int sizeOf(V value);

    protected void onEntryEvicted(K key, V value) {
    }
}
