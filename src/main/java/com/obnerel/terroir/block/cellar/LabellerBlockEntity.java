/*
 * Labels wine bottles from slot A with an estate and a site name, paying in paper from slot B and
 * in buffered energy, and sends the results to the output. work() is the one step that does this:
 * it checks that a label is set, passes bottles that already carry it straight through, and
 * otherwise sizes a batch by output room, by what credit and paper can cover, and by energy. It
 * then takes sheets, credit and energy before delivering. Credit and the names persist across
 * saves, and open() runs a step before sending the names to the player's screen.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Machine;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.network.LabelOpenPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModComponents;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/** The labeller: it puts an estate and a site name on wine bottles, using paper and energy.
 *
 * <p>One sheet of paper buys 8 labels. Labels paid for but not yet used are kept as credit
 * inside the machine. Bottles that already carry the same label are passed straight through
 * to the output. */
public class LabellerBlockEntity extends BottleLineBlockEntity implements LabelSource {
    /**
     * Empty until set; work() asks Label.orNull whether the pair is usable and refuses with a
     * message when it is not.
     */
    private String estate = "";
    private String site = "";
    /** Labels paid for with paper and not yet put on a bottle. */
    private int credit;

    public LabellerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LABELLER.get(), pos, state);
        machineEnergy(Config.LABELLER_BUFFER.get());
    }

    @Override
    public String estate() {
        return estate;
    }

    @Override
    public String site() {
        return site;
    }

    /** Labels bought and not yet put on a bottle. */
    public int credit() {
        return credit;
    }

    @Override
    public void set(String estate, String site) {
        // The names are read back from a built Label, so the fields hold whatever form Label gives
        // them rather than the raw input.
        Label label = new Label(estate, site);
        this.estate = label.estate();
        this.site = label.site();
        changed();
    }

    @Override
    protected boolean accepts(int slot, ItemStack stack) {
        // Slot A takes any wine bottle, labelled or not; slot B takes only paper.
        return slot == A ? stack.getItem() instanceof WineBottleItem : stack.is(Items.PAPER);
    }

    @Override
    public int work(Player player) {
        if (level == null || level.isClientSide || inA.isEmpty()) {
            return 0;
        }
        Label label = Label.orNull(estate, site);
        if (label == null) {
            say(player, "terroir.msg.label.unset");
            return 0;
        }
        if (label.equals(WineBottleItem.label(inA))) {
            // Already labelled this way: pass the bottles through unchanged
            int moved = Math.min(inA.getCount(), room(inA));
            if (moved <= 0) {
                return 0;
            }
            deliver(inA.copyWithCount(moved));
            inA = FillerBlockEntity.shrunk(inA, moved);
            changed();
            return 0;
        }
        // Room is measured with a bottle carrying the new label, since it will not stack with
        // differently labelled bottles.
        ItemStack sample = inA.copyWithCount(1);
        sample.set(ModComponents.LABEL.get(), label);
        int wanted = Math.min(inA.getCount(), room(sample));
        // The batch is the smallest of what is wanted, what credit plus paper can label, and what
        // the stored energy pays for at the per-bottle cost.
        int n = Machine.affordable(energy.stored(), Config.LABELLER_ENERGY_PER_BOTTLE.get(),
                Bottling.labellable(wanted, credit, inB.getCount()));
        if (n <= 0) {
            // The paper message fires only when there are bottles and room but neither credit nor
            // paper; a lack of energy stays silent.
            if (wanted > 0 && credit <= 0 && inB.isEmpty()) {
                say(player, "terroir.msg.label.no_paper", Bottling.paper(1));
            }
            return 0;
        }
        int sheets = Bottling.paperFor(n, credit);
        // Leftover labels from the sheets become credit: using one sheet for 5 bottles with 2
        // credit, at 8 labels per sheet, leaves 2 + 8 − 5 = 5.
        credit += sheets * Bottling.LABELS_PER_PAPER - n;
        inB = FillerBlockEntity.shrunk(inB, sheets);
        energy.spend(n * Config.LABELLER_ENERGY_PER_BOTTLE.get());
        ItemStack made = inA.copyWithCount(n);
        made.set(ModComponents.LABEL.get(), label);
        deliver(made);
        // Slot A is shrunk only after the labelled copy has been made from it.
        inA = FillerBlockEntity.shrunk(inA, n);
        sound(SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1);
        changed();
        return n;
    }

    @Override
    public void open(Player player) {
        // Running a step first means the screen opens on the state left after any labelling.
        work(player);
        if (player instanceof ServerPlayer server && server.connection != null) {
            PacketDistributor.sendToPlayer(server,
                    new LabelOpenPayload(worldPosition, estate, site));
        }
    }

    @Override
    public void tell(Player player) {
        player.displayClientMessage(Component.translatable("terroir.msg.labeller.status",
                inA.getCount(), inB.getCount(), credit), true);
    }

    @Override
    public CellarReportPayload report() {
        return new CellarReportPayload(worldPosition, CellarReportPayload.LABELLER,
                0, 0, Optional.empty(), Optional.empty(), today(),
                inA.getCount(), inB.getCount(), out.getCount(), credit,
                energy.stored(), energy.getMaxEnergyStored());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Estate", estate);
        tag.putString("Site", site);
        tag.putInt("Labels", credit);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Saved names pass through Label.clean, so a loaded tag is tidied before it is used.
        estate = Label.clean(tag.getString("Estate"));
        site = Label.clean(tag.getString("Site"));
        // A negative stored count is treated as no credit.
        credit = Math.max(0, tag.getInt("Labels"));
    }
}
