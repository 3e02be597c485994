// Stand-in for the support library's LruCache over the framework's.
package android.support.v4.util;


public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) { super(maxSize); }

    /** get */
    public V get(K key) { return get(key); }

    /** put */
    public V put(K key, V value) { return put(key, value); }
}
