// Stand-in for Minecraft's HolderLookup: only the Provider that save/load code passes around.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup<T> {
    interface Provider {
        /** Registry-aware ops; the stand-in's codecs need no registry, so the ops are used as given. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
