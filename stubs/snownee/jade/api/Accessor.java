// Stand-in for Jade's Accessor: what the player looks at, its level and the data the server sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public interface Accessor<T> {
    Level getLevel();

    CompoundTag getServerData();
}
