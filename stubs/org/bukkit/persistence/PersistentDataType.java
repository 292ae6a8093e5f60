// Stand-in for the Bukkit API: the Java type of a stored value.
package org.bukkit.persistence;

public record PersistentDataType<C>(Class<C> complexType) {

    public static final PersistentDataType<Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);
}
