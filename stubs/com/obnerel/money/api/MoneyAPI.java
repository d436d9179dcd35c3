// Stand-in for the Money mod's API: a balance in cents kept per player.
package com.obnerel.money.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class MoneyAPI {
    private static final Map<UUID, Long> BALANCES = new HashMap<>();

    /** Credits the player's balance; the source tag says who paid. */
    public static synchronized TransactionResult pay(Player player, long amount, String source) {
        if (player == null || amount <= 0 || source == null) return new TransactionResult(false, 0);
        BALANCES.merge(player.getUUID(), amount, Long::sum);
        return new TransactionResult(true, amount);
    }

    /** Stand-in extra: the player's balance in cents. */
    public static synchronized long balance(Player player) {
        return BALANCES.getOrDefault(player.getUUID(), 0L);
    }

    /** An amount of cents as money, e.g. 1234 -> "$12.34". */
    public static String format(long cents) {
        long abs = Math.abs(cents);
        return (cents < 0 ? "-$" : "$") + abs / 100 + "." + String.format("%02d", abs % 100);
    }
}
