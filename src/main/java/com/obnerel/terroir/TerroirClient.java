/*
 * Client-only entry point: it exposes an in-game config screen and registers item properties that
 * item models can read. The pail and wine bottle properties come straight from each item's look
 * method. Two grape properties encode whether the variety is red and what condition the grapes are
 * in, falling back to 0 when a stack has no GrapeData.
 */
package com.obnerel.terroir;

import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * With dist CLIENT, this class is never constructed on a dedicated server, so client-only classes
 * such as ItemProperties and ConfigurationScreen are not loaded there.
 */
@Mod(value = Terroir.MODID, dist = Dist.CLIENT)
public class TerroirClient {
    public TerroirClient(ModContainer container) {
        // ConfigurationScreen builds its editor from the specs registered on this container, here
        // Config.SPEC.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Registered automatically on the mod bus, and only on the client.
     */
    @EventBusSubscriber(modid = Terroir.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModBusEvents {
        @SubscribeEvent
        static void onClientSetup(final FMLClientSetupEvent event) {
            // Client setup runs in parallel across mods, so the ItemProperties registrations are
            // moved to the main thread.
            event.enqueueWork(() -> {
                // The value of PailItem.look is passed through unchanged as the "content"
                // property.
                ItemProperties.register(ModItems.PAIL.get(),
                        ResourceLocation.fromNamespaceAndPath(Terroir.MODID, "content"),
                        (stack, level, entity, seed) -> PailItem.look(stack));
                ItemProperties.register(ModItems.WINE_BOTTLE.get(),
                        ResourceLocation.fromNamespaceAndPath(Terroir.MODID, "bottle"),
                        // The clamped property holds 0..1, so look's codes 0..3 are read in thirds.
                        (stack, level, entity, seed) -> WineBottleItem.look(stack) / 3f);
                ItemProperties.register(ModItems.GRAPES.get(),
                        ResourceLocation.fromNamespaceAndPath(Terroir.MODID, "red"), (stack, level, entity, seed) -> {
                            GrapeData data = GrapesItem.data(stack);
                            Variety variety = data == null ? null : data.varietyOrNull();
                            // Returns 0 for missing data, an unknown variety and white varieties
                            // alike, so only a known red variety reaches 1.
                            return variety != null && variety.red ? 1f : 0f;
                        });
                ItemProperties.register(ModItems.GRAPES.get(),
                        ResourceLocation.fromNamespaceAndPath(Terroir.MODID, "condition"),
                        (stack, level, entity, seed) -> {
                            GrapeData data = GrapesItem.data(stack);
                            // Stacks without data read as 0, the same value as any condition other
                            // than NOBLE or FROZEN.
                            if (data == null) return 0f;
                            // Gives each case its own value, 0, 0.5 or 1, so one property can
                            // separate three looks.
                            return switch (data.conditionType()) {
                                case NOBLE -> 0.5f;
                                case FROZEN -> 1f;
                                default -> 0f;
                            };
                        });
            });
        }
    }
}
