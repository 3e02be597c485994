// Stand-in for the support library's LruCache (obfuscated as a.b.w.m.m) over the framework's.
package a.b.w.m;

import android.util.LruCache;

public class m<K, V> extends LruCache<K, V> {
    public m(int maxSize) { super(maxSize); }

    /** get */
    public V b(K key) { return get(key); }

    /** put */
    public V a(K key, V value) { return put(key, value); }
}
