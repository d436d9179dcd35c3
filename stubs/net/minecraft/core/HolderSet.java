// Stand-in for Minecraft's HolderSet: a list of holders that can be asked for membership.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(new ArrayList<>(holders));
    }

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        /** Stand-in: biome modifiers add their features to a generation step here. */
        public void add(Holder<T> holder) {
            contents.add(holder);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
