package com.obnerel.terroir.compat;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.money.api.TransactionResult;

import net.minecraft.world.entity.player.Player;

/** Bridge to {@code com.obnerel.money.api}. */
public final class MoneyBridge {
    /** Source tag sent with each payment. */
    public static final String SOURCE = "terroir:wholesale";

    private MoneyBridge() { }

    /**
     * Pays the player. Amounts of zero or less succeed without a transaction;
     * otherwise returns whether the full amount was paid.
     */
    public static boolean pay(Player player, long copper) {
        // Zero or negative amounts never reach the money API and count as paid.
        if (copper <= 0) {
            return true;
        }
        TransactionResult result = MoneyAPI.pay(player, copper, SOURCE);
        // A partial payment counts as failure: a result amount of 60 for a payment of 100 returns
        // false, even when success is set.
        return result.success() && result.amount() >= copper;
    }

    /** Formats an amount through the money API. */
    public static String format(long copper) {
        return MoneyAPI.format(copper);
    }
}
