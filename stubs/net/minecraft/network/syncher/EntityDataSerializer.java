// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.syncher;

/** The stand-in syncs in memory, so a serializer only has to copy a value. */
public interface EntityDataSerializer<T> {
    T copy(T value);
}
