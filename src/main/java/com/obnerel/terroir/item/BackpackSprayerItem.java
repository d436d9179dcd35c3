package com.obnerel.terroir.item;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.world.Advance;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The backpack sprayer: one copper spray from the inventory treats the clicked vine and its
 * neighbours in a 3x3 square at once.
 */
public class BackpackSprayerItem extends Item {

    public BackpackSprayerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client returns SUCCESS without changing anything. Only the server sprays.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        ItemStack charge = player == null ? ItemStack.EMPTY : charge(player);
        if (charge.isEmpty()) return InteractionResult.FAIL;
        BlockPos pos = context.getClickedPos();
        // Spray and wear are used only when at least one vine took the spray.
        if (spray(level, pos)[0] == 0) return InteractionResult.FAIL;
        charge.consume(1, player);
        context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
        level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8f, 1.0f);
        Advance.grant(player, "spray");
        return InteractionResult.SUCCESS;
    }

    /** The first stack of copper spray in the inventory, or EMPTY. */
    private static ItemStack charge(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.COPPER_SPRAY.get())) return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Sprays every vine in the 3x3 square around a position, each by its own rules
     * ({@link GrapevineBlock#spray}). Returns {sprayed, vines in the square}.
     */
    public static int[] spray(ServerLevel level, BlockPos centre) {
        VineCalendar.VineDate date = VineCalendar.now(level);
        int sprayed = 0;
        int vines = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            if (!(level.getBlockEntity(p) instanceof GrapevineBlockEntity)) continue;
            vines++;
            // A positive answer is the vine's spray count after this spray; refusals are negative.
            if (GrapevineBlock.spray(level, p, date) > 0) sprayed++;
        }
        return new int[]{sprayed, vines};
    }
}
