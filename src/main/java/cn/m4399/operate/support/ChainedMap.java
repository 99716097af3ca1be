/*
 * A LinkedHashMap whose chain puts return the map itself, and whose string formats the entries in
 * insertion order.
 */
package cn.m4399.operate.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map kept in insertion order whose puts can be chained.
 */
public class ChainedMap<K, V> extends LinkedHashMap<K, V> {

    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }

    /**
     * Each entry formatted with {@code format} (key, then value), joined by {@code separator};
     * e.g. ("%s=%s", "\n") gives "a=1\nb=2".
     */
    public String string(String format, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<K, V> entry : entrySet()) {
            // The separator goes before every entry except the first, so there is none at either
            // end. An empty map gives no text.
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(String.format(format, entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }
}
