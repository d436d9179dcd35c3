/*
 * Ages wine in an oak barrel by whole days, using today(), since, amount and wine from
 * VesselBlockEntity. settle applies the days since the last settle through Cellar.keep, with the
 * barrel's vessel kind and the days counted as cared for, then adds those days to woodDays and
 * stay. act calls settle first, so an action works on up-to-date wine. Pouring into a full barrel
 * counts as a top-up, and drawing the last unit clears the wine. saveMore and loadMore keep
 * topped, woodDays and stay.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Vessel;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.world.Advance;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** Oak barrel holding up to 160 units of wine; its wood wears out with use. */
public class OakBarrelBlockEntity extends VesselBlockEntity {
    /** Day the barrel was last topped up. */
    private int topped;
    /** Total days the barrel has held wine; from 60 days on the wood counts as used. */
    private int woodDays;
    /** Days the current wine has spent in the barrel. */
    private int stay;

    public OakBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OAK_BARREL.get(), pos, state);
    }

    @Override
    public int capacity() {
        return Measure.BARREL;
    }

    /** Used: the block carries the flag, or the wood has 60 days or more of use. */
    public boolean used() {
        // Either condition is enough, so a placed block flagged as used counts as used even with
        // no wood days.
        return getBlockState().getValue(OakBarrelBlock.USED) || woodDays >= Measure.BARREL_NEW_DAYS;
    }

    public Vessel vessel() {
        return used() ? Vessel.OAK_USED : Vessel.OAK_NEW;
    }

    @Override
    public void settle() {
        int today = today();
        // Only days after since count. since then moves to today even when the barrel is empty, so
        // empty days never add wood wear or aging.
        if (wine != null && today > since) {
            int days = today - since;
            // since minus topped is the gap from the last top-up to the start of this span; for
            // example, topped on day 10, since day 14 and today day 20 gives days 6 and a gap of
            // 4.
            int cared = Measure.caredDays(days, since - topped, amount, capacity());
            wine = Cellar.keep(wine, vessel(), days, cared);
            woodDays += days;
            stay += days;
        }
        since = today;
    }

    @Override
    protected BlockState look(BlockState state) {
        // The existing USED flag is kept by OR, so the block state only turns used and never back
        // to new.
        return super.look(state).setValue(OakBarrelBlock.USED,
                state.getValue(OakBarrelBlock.USED) || woodDays >= Measure.BARREL_NEW_DAYS);
    }

    @Override
    protected int pourWine(Wine poured, int available, Player player) {
        int space = capacity() - amount;
        // With no room left, the barrel only records a top-up: amount is unchanged, yet up to
        // TOP_UP units are reported as taken from the source.
        if (space <= 0) {
            topped = today();
            say(player, "terroir.msg.cellar.topped_up");
            return Math.min(available, Measure.TOP_UP);
        }
        int n = Math.min(available, space);
        // An empty barrel takes the poured wine as it is and restarts the stay count; otherwise
        // the wines are blended, weighted by the current amount and the n units poured.
        if (wine == null) {
            wine = poured;
            stay = 0;
        } else {
            wine = Cellar.blend(wine, amount, poured, n);
        }
        amount += n;
        topped = today();
        return n;
    }

    @Override
    protected Drawn draw(int max, Player player) {
        if (wine == null || amount <= 0) {
            say(player, "terroir.msg.cellar.empty");
            return null;
        }
        int n = Math.min(max, amount);
        Drawn drawn = new Drawn(null, wine, n);
        // The advancement is granted only if the wine has spent at least one settled day in the
        // barrel.
        if (stay > 0) {
            Advance.grant(player, "barrel_aged");
        }
        amount -= n;
        // Drawing the last unit resets the wine, the amount and the stay, so the next pour starts
        // fresh.
        if (amount <= 0) {
            wine = null;
            amount = 0;
            stay = 0;
        }
        return drawn;
    }

    @Override
    public void act(Player player, int action, int value) {
        settle();
        if (action == CellarActionPayload.MALO) {
            if (wine == null || wine.malo()) {
                say(player, wine == null ? "terroir.msg.cellar.no_wine" : "terroir.msg.cellar.malo_done");
                return;
            }
            wine = Cellar.malolactic(wine);
            changed();
        }
    }

    @Override
    protected int fill() {
        // The fill level has only two states: 0 when empty and 1 when holding any wine.
        return amount <= 0 ? 0 : 1;
    }

    @Override
    public CellarReportPayload report() {
        int today = today();
        // full is true once the amount reaches the capacity scaled by TOP_UP_FILL.
        boolean full = amount >= capacity() * Measure.TOP_UP_FILL;
        // Days since the top-up are reported only while wine is present, and 0 otherwise; used is
        // sent as 1 or 0.
        return new CellarReportPayload(worldPosition, CellarReportPayload.BARREL, amount, capacity(), Optional.empty(),
                Optional.ofNullable(wine), today, used() ? 1 : 0, stay,
                wine == null ? 0 : today - topped, full ? 1 : 0);
    }

    @Override
    protected void saveMore(CompoundTag tag) {
        tag.putInt("Topped", topped);
        tag.putInt("WoodDays", woodDays);
        tag.putInt("Stay", stay);
    }

    @Override
    protected void loadMore(CompoundTag tag) {
        // Missing keys read as 0, so older saves start with a new-wood count and no stay.
        topped = tag.getInt("Topped");
        woodDays = tag.getInt("WoodDays");
        stay = tag.getInt("Stay");
    }
}
