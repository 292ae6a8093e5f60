// Stand-in for the Bukkit API: values by key, kept as long as the server keeps the container.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <C> void set(NamespacedKey key, PersistentDataType<C> type, C value) { values.put(key, value); }
    public boolean has(NamespacedKey key, PersistentDataType<?> type) { return type.complexType().isInstance(values.get(key)); }
    public void remove(NamespacedKey key) { values.remove(key); }
}
