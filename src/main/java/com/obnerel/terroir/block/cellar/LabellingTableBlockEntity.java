/*
 * Stores an estate and site pair and stamps it onto wine bottle stacks as the LABEL component. set
 * builds a Label from its arguments and keeps that label's fields, and loadAdditional passes saved
 * strings through Label.clean. apply checks four things in order before it spends anything: that a
 * label is set, that the stack holds wine bottles, that the bottles don't already carry this
 * label, and that the player has enough paper. Each refusal returns 0, and most also send an
 * action-bar message.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds a label (estate and site) and applies it to wine bottles, spending paper from the player. */
public class LabellingTableBlockEntity extends BlockEntity implements LabelSource {
    private String estate = "";
    private String site = "";

    public LabellingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LABELLING_TABLE.get(), pos, state);
    }

    @Override public String estate() { return estate; }
    @Override public String site() { return site; }

    public Label label() {
        return new Label(estate, site);
    }

    @Override
    public void set(String estate, String site) {
        // The fields take the values the Label holds rather than the raw arguments; setChanged
        // then marks the block entity for saving.
        Label label = new Label(estate, site);
        this.estate = label.estate();
        this.site = label.site();
        setChanged();
    }

    /**
     * Puts this label on a stack of wine bottles, taking the paper the stack needs from the player.
     * @return bottles relabelled
     */
    public int apply(Player player, ItemStack bottles) {
        // A null result counts as no label set, so the table refuses before it looks at the stack.
        Label label = Label.orNull(estate, site);
        if (label == null) { say(player, "terroir.msg.label.unset"); return 0; }
        if (!(bottles.getItem() instanceof WineBottleItem)) return 0;
        // The stack's current label is compared, so relabelling with an identical label is refused
        // and no paper is spent.
        if (label.equals(WineBottleItem.label(bottles))) { say(player, "terroir.msg.label.same"); return 0; }
        int n = bottles.getCount();
        // Paper is priced from the whole stack count, so every bottle in the stack is labelled or
        // none is.
        int paper = Bottling.paper(n);
        // Paper is counted before any is taken, so a shortfall leaves both the inventory and the
        // stack untouched; the message carries the amount needed.
        if (BottlingTableBlockEntity.count(player, Items.PAPER) < paper) {
            say(player, "terroir.msg.label.no_paper", paper);
            return 0;
        }
        BottlingTableBlockEntity.take(player, Items.PAPER, paper);
        // The component is set on the passed stack in place, so the caller's stack changes
        // directly.
        bottles.set(ModComponents.LABEL.get(), label);
        // level is null until the block entity sits in a world; with no excluded player, the sound
        // plays for everyone near the table.
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return n;
    }

    private static void say(Player player, String key, Object... args) {
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable(key, args), true);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Estate", estate);
        tag.putString("Site", site);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as an empty string, and both values are cleaned before they are
        // kept.
        estate = Label.clean(tag.getString("Estate"));
        site = Label.clean(tag.getString("Site"));
    }
}
