// Stand-in for Minecraft's RegistryAccess: the registries a level or server can look up by key.
package net.minecraft.core;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /** The given registries, falling back to the built-in ones. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final List<? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            this.registries = registries;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            for (Registry<?> r : registries) {
                if (r.key().location().equals(key.location())) return (Registry<E>) r;
            }
            Registry<?> builtIn = BuiltInRegistries.byKey(key);
            if (builtIn == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<E>) builtIn;
        }
    }
}
