package com.obnerel.terroir.world;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.compat.MoneyBridge;
import com.obnerel.terroir.item.PackItem;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.trade.Reputation;
import com.obnerel.terroir.trade.WinePrice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * The wholesaler.  A carton or pallet of wine bottles is sold as one deal,
 * priced by {@link WinePrice} with each estate's reputation.
 *
 * <p>Paid through {@link MoneyBridge} where Money is installed, in emeralds
 * otherwise when the config falls back to them.
 */
public final class Wholesale {

    public enum Result { SOLD, NOT_A_LOT, EMPTY, UNLABELLED, CANNOT_PAY }

    /**
     * What a pack carries, ready to price.
     *
     * @param unlabelled bottles with no label or a blank one; the wholesaler
     *   declines a lot that has any.
     */
    public record Contents(WinePrice.Lot lot, List<Wine> bottles, List<String> estates, int unlabelled) {}

    private Wholesale() {}

    /** Whether the Money mod is installed. */
    public static boolean moneyLoaded() {
        return ModList.get().isLoaded("money");
    }

    /** Whether a sale can be paid: through Money, or in emeralds when the config allows. */
    public static boolean canPay() {
        // Money takes precedence; emeralds are used only when Money is absent and the config
        // selects them.
        return moneyLoaded() || Config.WHOLESALE_FALLBACK.get() == Config.Fallback.EMERALDS;
    }

    /** Null when the stack is not a pack. */
    public static Contents read(ItemStack stack) {
        if (!(stack.getItem() instanceof PackItem)) return null;
        // The pallet item counts as a pallet; every other pack counts as a carton.
        WinePrice.Lot lot = stack.is(ModBlocks.PALLET_ITEM.get())
                ? WinePrice.Lot.PALLET : WinePrice.Lot.CARTON;
        List<Wine> bottles = new ArrayList<>();
        List<String> estates = new ArrayList<>();
        // A one-element array lets the recursive collect add to a shared count.
        int[] unlabelled = new int[1];
        collect(stack, bottles, estates, unlabelled);
        return new Contents(lot, bottles, estates, unlabelled[0]);
    }

    /** Collects one pack's bottles and recurses into nested packs, once per packed copy. */
    private static void collect(ItemStack pack, List<Wine> bottles, List<String> estates, int[] unlabelled) {
        ItemContainerContents contents = pack.getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (ItemStack inner : contents.nonEmptyItems()) {
            if (inner.getItem() instanceof PackItem) {
                // Each copy of a nested stack is counted, so two identical cartons of 6 add 12
                // bottles.
                for (int i = 0; i < inner.getCount(); i++) collect(inner, bottles, estates, unlabelled);
                continue;
            }
            if (!(inner.getItem() instanceof WineBottleItem)) continue;
            Wine wine = WineBottleItem.wine(inner);
            // Bottles without wine are neither sold nor counted as unlabelled.
            if (wine == null) continue;
            Label label = WineBottleItem.label(inner);
            for (int i = 0; i < inner.getCount(); i++) {
                bottles.add(wine);
                // Bottles and estates grow together, so index i of each describes the same bottle;
                // price and remember rely on this.
                estates.add(label == null ? "" : label.estate());
                if (label == null || label.isBlank()) unlabelled[0]++;
            }
        }
    }

    public static int today(Level level) {
        VineCalendar.VineDate date = VineCalendar.now(level);
        return Wine.day(date.year(), date.day());
    }

    /** The lot's price at neutral standing with every estate. */
    public static long price(Contents contents, int day) {
        return price(contents, day, estate -> 50.0);
    }

    /** With standing — each bottle priced against its own estate. */
    public static long price(Contents contents, int day, ToDoubleFunction<String> reputation) {
        List<Double> factors = new ArrayList<>();
        for (String estate : contents.estates()) {
            // Factors stay aligned with the bottles, one per bottle.
            factors.add(Reputation.factor(reputation.applyAsDouble(estate)));
        }
        return WinePrice.lot(contents.bottles(), factors, day, contents.lot(),
                Config.WHOLESALE_PRICE_MULTIPLIER.get());
    }

    /** Records the lot against its estates: bottle count and mean quality per estate. */
    static void remember(Estates estates, UUID player, Contents contents, int day) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (int i = 0; i < contents.bottles().size(); i++) {
            String estate = contents.estates().get(i);
            // Quality total in [0] and count in [1]; bottles at 70, 80 and 90 file 3 bottles at a
            // mean of 80.
            double[] sum = sums.computeIfAbsent(estate, k -> new double[2]);
            sum[0] += Tasting.quality(contents.bottles().get(i), day);
            sum[1] += 1;
        }
        sums.forEach((estate, sum) -> estates.sold(player, estate, (int) sum[1], sum[0] / sum[1]));
    }

    /** Sells one pack: reads it, prices it, pays for it, remembers it, removes it. */
    public static Result sell(ServerPlayer player, ItemStack stack) {
        Contents contents = read(stack);
        if (contents == null) return Result.NOT_A_LOT;
        // Every refusal returns before anything is paid, recorded or removed.
        if (contents.bottles().isEmpty()) return Result.EMPTY;
        if (contents.unlabelled() > 0) return Result.UNLABELLED;
        if (!canPay()) return Result.CANNOT_PAY;
        int day = today(player.level());
        Estates estates = Estates.get(player.getServer());
        // The price uses standing from before this sale; remember updates it only after payment.
        long price = price(contents, day, estate -> estates.reputation(player.getUUID(), estate));

        Component reward;
        if (moneyLoaded()) {
            // If Money refuses the payment, the pack is kept and nothing is recorded.
            if (!MoneyBridge.pay(player, price)) return Result.CANNOT_PAY;
            reward = Component.literal(MoneyBridge.format(price));
        } else {
            int emeralds = WinePrice.emeralds(price, Config.WHOLESALE_EMERALD_VALUE.get());
            give(player, emeralds);
            reward = emeralds == 1
                    ? Component.translatable("terroir.msg.wholesale.emerald")
                    : Component.translatable("terroir.msg.wholesale.emeralds", emeralds);
        }
        remember(estates, player.getUUID(), contents, day);
        // Only one pack leaves the stack per sale.
        stack.shrink(1);
        Advance.grant(player, "sold");
        player.displayClientMessage(Component.translatable("terroir.msg.wholesale.sold",
                contents.bottles().size(), reward), true);
        return Result.SOLD;
    }

    /** Hands out emeralds in stacks of 64, dropping what does not fit in the inventory. */
    private static void give(ServerPlayer player, int emeralds) {
        for (int left = emeralds; left > 0;) {
            int n = Math.min(left, 64);
            ItemStack out = new ItemStack(Items.EMERALD, n);
            // Whatever the inventory cannot take is dropped at the player.
            if (!player.getInventory().add(out)) player.drop(out, false);
            left -= n;
        }
    }
}
