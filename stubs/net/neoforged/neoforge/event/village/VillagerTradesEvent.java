// Stand-in for NeoForge's VillagerTradesEvent: posted on the game bus per profession so mods can add trades by level.
package net.neoforged.neoforge.event.village;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.neoforged.bus.api.Event;

public class VillagerTradesEvent extends Event {
    protected Map<Integer, List<ItemListing>> trades;
    protected VillagerProfession type;

    /** @param trades the profession's trades by level 1..5 (the game uses an Int2ObjectMap) */
    public VillagerTradesEvent(Map<Integer, List<ItemListing>> trades, VillagerProfession type) {
        this.trades = trades;
        this.type = type;
    }

    public Map<Integer, List<ItemListing>> getTrades() {
        return trades;
    }

    public VillagerProfession getType() {
        return type;
    }
}
