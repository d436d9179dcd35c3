/*
 * Keeps a store of wine that is exposed day by day, and fills glass bottles from it using one cork
 * per bottle from the player's main inventory. settle applies the days since the last catch-up
 * through Cellar.exposed; show and bottle both call it first, so the wine is current before it is
 * described or bottled. Wine arrives through pourWine and leaves through draw or bottle, and the
 * store is cleared whenever it runs empty.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.CellarText;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.world.Advance;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The bottling table: holds wine and fills empty bottles from it by hand,
 * one cork per bottle.
 */
public class BottlingTableBlockEntity extends VesselBlockEntity {

    public BottlingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOTTLING_TABLE.get(), pos, state);
    }

    @Override public int capacity() { return Bottling.TABLE; }

    @Override
    public void settle() {
        int day = today();
        // Exposure covers only the days since the last settle; for example, since 10 and today 13
        // exposes the wine for 3 days. If no day has passed, only since is updated.
        if (wine != null && day > since) wine = Cellar.exposed(wine, day - since);
        since = day;
    }

    @Override protected int fill() { return amount <= 0 ? 0 : 1; }

    @Override
    protected int pourWine(Wine in, int want, Player who) {
        int room = capacity() - amount;
        int in_mb = Math.min(want, room);
        if (in_mb <= 0) { say(who, "terroir.msg.cellar.full"); return 0; }
        // Blending is given both volumes; an empty table simply takes the incoming wine.
        wine = wine == null ? in : Cellar.blend(wine, amount, in, in_mb);
        amount += in_mb;
        return in_mb;
    }

    @Override
    protected Drawn draw(int want, Player who) {
        if (wine == null || amount <= 0) { say(who, "terroir.msg.cellar.empty"); return null; }
        int out = Math.min(want, amount);
        Drawn poured = new Drawn(null, wine, out);
        amount -= out;
        // Drawing the last of it clears the wine, so an empty table holds none.
        if (amount <= 0) { wine = null; amount = 0; }
        return poured;
    }

    /** Tells the player what the table holds. */
    @Override
    public void show(Player who) {
        // Settling first makes the message describe the wine as exposed up to today.
        settle();
        changed();
        if (wine == null) {
            say(who, "terroir.msg.bottling.empty", CellarText.litres(capacity()));
        } else {
            say(who, "terroir.msg.bottling.holds",
                CellarText.litres(amount), CellarText.litres(capacity()),
                CellarText.wineName(wine), Bottling.bottles(amount));
        }
    }

    @Override
    public CellarReportPayload report() {
        return new CellarReportPayload(worldPosition, 3, amount, capacity(),
            Optional.empty(), Optional.ofNullable(wine), today(), 0, 0, 0, 0);
    }

    /**
     * Turn an empty bottle (or several) into a filled bottle. Needs glass, a cork and
     * wine; the filled bottles carry the table's wine.
     *
     * @return how many were made
     */
    public int bottle(Player who, ItemStack glass, boolean maxFill) {
        settle();
        // Refuses when the stored wine is less than one bottle's worth.
        if (wine == null || Bottling.bottles(amount) <= 0) {
            say(who, "terroir.msg.bottling.no_wine");
            changed();
            return 0;
        }
        int corks = count(who, ModItems.CORK.get());
        // Without maxFill only one bottle is filled; with it, the whole held glass stack is
        // offered.
        int avail = maxFill ? glass.getCount() : 1;
        // Bottling.fillable weighs the stored wine, the offered glass and the corks into one
        // count; a result of zero is reported as a missing cork.
        int n = Bottling.fillable(amount, avail, corks);
        if (n <= 0) {
            say(who, "terroir.msg.bottling.no_cork");
            return 0;
        }
        // Capped at one full stack so the result fits in a single ItemStack.
        n = Math.min(n, ModItems.WINE_BOTTLE.get().getDefaultMaxStackSize());
        ItemStack made = new ItemStack(ModItems.WINE_BOTTLE.get(), n);
        // Each bottle carries the table's wine as it stands after settling.
        made.set(ModComponents.WINE.get(), wine);
        take(who, ModItems.CORK.get(), n);
        glass.shrink(n);
        // Wine is removed for exactly the bottles made; a remainder under 1 clears the store.
        amount -= Bottling.wine(n);
        if (amount < 1) { wine = null; amount = 0; }
        // Bottles that don't fit in the inventory are dropped at the player.
        if (!who.getInventory().add(made)) who.drop(made, false);
        sound(SoundEvents.BOTTLE_FILL, 1f);
        Advance.grant(who, "bottled");
        changed();
        return n;
    }

    static int count(Player who, Item item) {
        int n = 0;
        // Only the main inventory list is counted, and take() takes from the same list, so the
        // two agree.
        for (ItemStack s : who.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    static void take(Player who, Item item, int n) {
        for (ItemStack s : who.getInventory().items) {
            // Stops once enough has been taken, leaving later stacks untouched.
            if (n <= 0) return;
            if (s.is(item)) {
                int used = Math.min(n, s.getCount());
                s.shrink(used);
                n -= used;
            }
        }
    }
}
