package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.world.Advance;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The bottle filling line. It stands under the vessel it draws wine from: one slot holds the
 *  empty bottles, the other the corks, and filled bottles go to the output. Each bottle costs
 *  buffered energy. */
public class FillerBlockEntity extends BottleLineBlockEntity {

    /** Status codes returned by {@link #status()}. */
    public static final int NO_VESSEL = 0;
    public static final int NO_WINE = 1;
    public static final int READY = 2;
    public static final int NO_BOTTLES = 3;
    public static final int NO_CORKS = 4;
    public static final int FULL = 5;
    public static final int NO_ENERGY = 6;

    public FillerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FILLER.get(), pos, state);
        machineEnergy(Config.FILLER_BUFFER.get());
    }

    @Override
    protected boolean accepts(int slot, ItemStack stack) {
        // Slot 0 takes only empty bottles; every other slot takes only corks.
        return slot == A ? stack.is(ModItems.EMPTY_BOTTLE.get()) : stack.is(ModItems.CORK.get());
    }

    /** The vessel standing on top of the line. (Another bottle line stacked up there doesn't
     *  count: the line has nothing to draw from it.) */
    private VesselBlockEntity above() {
        // Only a real vessel with some capacity counts. settle() runs on every lookup, so status,
        // work and report all read the vessel after it.
        if (level != null && level.getBlockEntity(worldPosition.above()) instanceof VesselBlockEntity vessel
                && !(vessel instanceof BottleLineBlockEntity)
                && vessel.capacity() > 0) {
            vessel.settle();
            return vessel;
        }
        return null;
    }

    /** A stack of bottles of the given wine — the sample output room is measured in. */
    private static ItemStack bottle(Wine wine, int count) {
        ItemStack full = new ItemStack(ModItems.WINE_BOTTLE.get(), count);
        full.set(ModComponents.WINE.get(), Bottling.byMachine(wine));
        return full;
    }

    /**
     * Checks run in a fixed order and the first failing one is reported, so a line with no bottles
     * and no energy shows NO_BOTTLES, not NO_ENERGY.
     */
    public int status() {
        VesselBlockEntity vessel = above();
        if (vessel == null) {
            return NO_VESSEL;
        }
        if (vessel.wine() == null || Bottling.bottles(vessel.amount()) <= 0) {
            return NO_WINE;
        }
        if (inA.isEmpty()) {
            return NO_BOTTLES;
        }
        if (inB.isEmpty()) {
            return NO_CORKS;
        }
        // Room is measured with one bottle of the vessel's own wine, so output of a different wine
        // counts as no room.
        if (room(bottle(vessel.wine(), 1)) <= 0) {
            return FULL; // output slot holds something else, or is full
        }
        if (energy.stored() < Config.FILLER_ENERGY_PER_BOTTLE.get()) {
            return NO_ENERGY;
        }
        return READY;
    }

    @Override
    public int work(Player player) {
        if (level == null || level.isClientSide || inA.isEmpty() || inB.isEmpty()) {
            return 0;
        }
        VesselBlockEntity vessel = above();
        if (vessel == null || vessel.wine() == null) {
            return 0;
        }
        int cost = Config.FILLER_ENERGY_PER_BOTTLE.get();
        // n is the run size, bounded by the wine in the vessel, the bottles, the corks, the output
        // room and the energy at this cost.
        int n = Bottling.batch(vessel.amount(), inA.getCount(), inB.getCount(),
                room(bottle(vessel.wine(), 1)), energy.stored(), cost);
        if (n <= 0) {
            return 0;
        }
        // Too little drawn to fill a bottle: refuse before spending energy, bottles or corks
        Drawn drawn = vessel.draw(Bottling.wine(n), player);
        if (drawn == null || drawn.wine() == null || drawn.amount() < Bottling.BOTTLE) {
            return 0;
        }
        // A partial draw trims the run to what came out
        n = Math.min(n, Bottling.bottles(drawn.amount()));
        // Energy, bottles and corks are spent only after a successful draw, and each by the
        // trimmed n.
        energy.spend(n * cost);
        inA = shrunk(inA, n);
        inB = shrunk(inB, n);
        // The bottles carry the wine that was actually drawn
        deliver(bottle(drawn.wine(), n));
        vessel.changed();
        sound(SoundEvents.BOTTLE_FILL, 1);
        Advance.grant(player, "bottled");
        changed();
        return n;
    }

    /**
     * Never changes the given stack. Count 5 shrunk by 2 gives a copy of 3; shrunk by 5 or 7 gives
     * EMPTY. The labeller uses it too.
     */
    static ItemStack shrunk(ItemStack stack, int n) {
        return n >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    @Override
    public void tell(Player player) {
        say(player, "terroir.msg.filler.nothing");
    }

    @Override
    public CellarReportPayload report() {
        VesselBlockEntity vessel = above();
        // With no vessel above, amount and capacity read 0 and the wine is empty.
        return new CellarReportPayload(worldPosition, CellarReportPayload.FILLER,
                vessel == null ? 0 : vessel.amount(),
                vessel == null ? 0 : vessel.capacity(),
                Optional.empty(), Optional.ofNullable(vessel == null ? null : vessel.wine()),
                today(), inA.getCount(), inB.getCount(), out.getCount(), status(),
                energy.stored(), energy.getMaxEnergyStored());
    }
}
