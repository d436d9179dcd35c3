// Stand-in for Jade's BlockAccessor: the looked-at block and its block entity.
package snownee.jade.api;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    @Nullable
    BlockEntity getBlockEntity();
}
