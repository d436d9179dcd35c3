// Stand-in for Minecraft's ItemPropertyFunction: a number read off a stack that picks its model.
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface ItemPropertyFunction {
    /** The game passes the client level; here the client shares the server's level. */
    float call(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed);
}
