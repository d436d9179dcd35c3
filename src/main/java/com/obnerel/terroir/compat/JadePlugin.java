/*
 * Shows Jade tooltip lines for grapevines, cellar vessels and riddling racks. Each nested provider
 * is one singleton with two halves. On the server, appendServerData reads the block entity and
 * writes named keys into a CompoundTag. On the client, appendTooltip reads those keys back and
 * builds translatable lines. The two halves share nothing but the key names, so a key renamed on
 * one side must be renamed on the other. The client half returns early when its marker key (Count,
 * Kind or Variety) is absent.
 */
package com.obnerel.terroir.compat;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.cellar.RiddlingRackBlock;
import com.obnerel.terroir.block.cellar.RiddlingRackBlockEntity;
import com.obnerel.terroir.block.cellar.VesselBlock;
import com.obnerel.terroir.block.cellar.VesselBlockEntity;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Riddling;
import com.obnerel.terroir.item.CellarText;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.vine.VineReport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Optional Jade providers for grapevines, cellar vessels and riddling racks. */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {
    /**
     * Data providers are keyed by block entity class, so each appendServerData is only reached for
     * its own entity type.
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(Vine.INSTANCE, GrapevineBlockEntity.class);
        registration.registerBlockDataProvider(Cask.INSTANCE, VesselBlockEntity.class);
        registration.registerBlockDataProvider(Rack.INSTANCE, RiddlingRackBlockEntity.class);
    }

    /**
     * The same singletons serve as client components, keyed by block class, so one object and one
     * UID cover both halves of each tooltip.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(Vine.INSTANCE, GrapevineBlock.class);
        registration.registerBlockComponent(Cask.INSTANCE, VesselBlock.class);
        registration.registerBlockComponent(Rack.INSTANCE, RiddlingRackBlock.class);
    }

    /** A riddling rack's bottle count, turns and days on the lees. */
    private static final class Rack implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        /**
         * The single shared instance, used by both registration methods.
         */
        static final Rack INSTANCE = new Rack();
        /**
         * Identifies this provider to Jade for both its server data and its tooltip component.
         */
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("terroir", "rack");

        @Override public ResourceLocation getUid() { return UID; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // The pattern match checks the type and binds the rack in one step, and the
            // ServerLevel check confines the reads to the server side.
            if (accessor.getBlockEntity() instanceof RiddlingRackBlockEntity rack
                    && accessor.getLevel() instanceof ServerLevel) {
                // refresh() runs before any of the four getters, so the values written come from
                // the rack after that call.
                rack.refresh();
                data.putInt("Count", rack.count());
                data.putInt("Turns", rack.turns());
                data.putInt("Lees", rack.leesDays());
                data.putBoolean("Ready", rack.ready());
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // Without Count the tag holds no rack data, so no line is added.
            if (!data.contains("Count")) return;
            // A count of zero or less shows the shared empty line and skips the status line;
            // otherwise Ready only picks between two keys that take the same five arguments in the
            // same order.
            if (data.getInt("Count") <= 0) {
                tooltip.add(Component.translatable("terroir.cellar.empty"));
                return;
            }
            // The targets are constants, not read from the rack, passed straight after turns and
            // lees days.
            tooltip.add(Component.translatable(
                    data.getBoolean("Ready") ? "terroir.jade.rack_ready" : "terroir.jade.rack",
                    data.getInt("Count"), data.getInt("Turns"), Riddling.TURNS,
                    data.getInt("Lees"), Riddling.MIN_LEES_DAYS));
        }
    }

    /** A cellar vessel or machine: its contents and its current stage. */
    private static final class Cask implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        /**
         * The single shared instance, used by both registration methods.
         */
        static final Cask INSTANCE = new Cask();
        /**
         * Identifies this provider to Jade for both its server data and its tooltip component.
         */
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("terroir", "cellar");

        @Override public ResourceLocation getUid() { return UID; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (accessor.getBlockEntity() instanceof VesselBlockEntity vessel
                    && accessor.getLevel() instanceof ServerLevel) {
                // settle() runs before report(), so the report reflects the vessel after that
                // call.
                vessel.settle();
                // The report carries kind, amount, capacity and four plain ints a to d, whose
                // meaning depends on the kind and is decoded on the client.
                CellarReportPayload report = vessel.report();
                data.putInt("Kind", report.kind());
                data.putInt("Amount", report.amount());
                data.putInt("Capacity", report.capacity());
                // The four report ints are always written as one array, in a, b, c, d order, so a
                // client index lines up with a report field.
                data.putIntArray("State", new int[] {report.a(), report.b(), report.c(), report.d()});
                // Energy keys are written only for vessels that have an energy store; the client
                // uses EnergyMax to decide whether to show the energy line.
                if (vessel.energy() != null) {
                    data.putInt("Energy", vessel.energy().stored());
                    data.putInt("EnergyMax", vessel.energy().getMaxEnergyStored());
                }
                // While a fermenter or tank is still fermenting, the must is shown instead of the wine.
                boolean fermenter = report.kind() == CellarReportPayload.FERMENTER || report.kind() == CellarReportPayload.TANK;
                // While fermenting, the wine is withheld and the must is sent instead; a vessel with
                // neither sends no Wine or Must key.
                boolean fermenting = fermenter && report.a() == 1;
                if (vessel.wine() != null && !fermenting) {
                    // If encoding fails, result() is empty and no key is written, so the tooltip
                    // falls back to the empty name.
                    ModComponents.WINE_CODEC.encodeStart(NbtOps.INSTANCE, vessel.wine()).result().ifPresent(tag -> data.put("Wine", tag));
                } else if (vessel.must() != null) {
                    ModComponents.MUST_CODEC.encodeStart(NbtOps.INSTANCE, vessel.must()).result().ifPresent(tag -> data.put("Must", tag));
                }
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // Without Kind the tag holds no vessel data, so no line is added.
            if (!data.contains("Kind")) return;
            int amount = data.getInt("Amount");
            // The energy line comes first, for every kind, including the machines handled below.
            if (data.contains("EnergyMax")) {
                tooltip.add(Component.translatable("terroir.jade.energy",
                        data.getInt("Energy"), data.getInt("EnergyMax")));
            }
            // getIntArray gives an empty array when the key is missing, so every use of state is
            // guarded by a length check.
            int[] state = data.getIntArray("State");
            // Filler, labeller, cartoner, palletiser and harvester each print one line from the
            // state array and return, skipping the contents and stage lines; the filler uses the
            // first three entries.
            if (state.length >= 4 && data.getInt("Kind") == CellarReportPayload.FILLER) {
                tooltip.add(Component.translatable("terroir.jade.filler", state[0], state[1], state[2]));
                return;
            }
            if (state.length >= 4 && data.getInt("Kind") == CellarReportPayload.LABELLER) {
                tooltip.add(Component.translatable("terroir.jade.labeller",
                        state[0], state[1], state[2], state[3]));
                return;
            }
            if (state.length >= 4 && data.getInt("Kind") == CellarReportPayload.CARTONER) {
                tooltip.add(Component.translatable("terroir.jade.cartoner", state[0], state[1], state[2]));
                return;
            }
            if (state.length >= 4 && data.getInt("Kind") == CellarReportPayload.PALLETISER) {
                // The palletiser line uses amount and capacity in place of state entries, plus
                // state[0].
                tooltip.add(Component.translatable("terroir.jade.palletiser", amount, data.getInt("Capacity"), state[0]));
                return;
            }
            if (state.length >= 4 && data.getInt("Kind") == CellarReportPayload.HARVESTER) {
                tooltip.add(Component.translatable("terroir.jade.harvester", amount, state[0], state[1]));
                return;
            }
            // Zero or less is reached only by the non-machine kinds, which show the empty line
            // with no stage.
            if (amount <= 0) {
                tooltip.add(Component.translatable("terroir.cellar.empty"));
                return;
            }
            // The empty text is the fallback when neither key is present or when decoding fails.
            Component thing = Component.translatable("terroir.cellar.empty");
            // Wine is checked before Must, matching the server, which writes at most one of the
            // two.
            if (data.contains("Wine")) {
                thing = ModComponents.WINE_CODEC.parse(NbtOps.INSTANCE, data.get("Wine")).result().map(CellarText::wineName).orElse(thing);
            } else if (data.contains("Must")) {
                thing = ModComponents.MUST_CODEC.parse(NbtOps.INSTANCE, data.get("Must")).result().map(CellarText::mustName).orElse(thing);
            }
            tooltip.add(Component.translatable("terroir.jade.cellar", thing,
                    CellarText.tenth(amount), CellarText.tenth(data.getInt("Capacity"))));

            // The stage the vessel is at, read from the state array by vessel kind.
            int[] s = data.getIntArray("State");
            // A state array shorter than four entries stops here, after the contents line but
            // before the stage line.
            if (s.length < 4) return;
            switch (data.getInt("Kind")) {
                // For a crusher, a positive s[0] shows the untrodden amount; otherwise s[2] is
                // shown as the amount on skins.
                case CellarReportPayload.CRUSHER -> tooltip.add(s[0] > 0
                        ? Component.translatable("terroir.cellar.untrodden", CellarText.tenth(s[0]))
                        : Component.translatable("terroir.cellar.on_skins", CellarText.tenth(s[2])));
                // The turn count is capped at Measure.TURNS, so a press that has gone past the
                // target shows the target on both sides.
                case CellarReportPayload.PRESS -> tooltip.add(Component.translatable("terroir.cellar.turns", Math.min(s[1], Measure.TURNS), Measure.TURNS));
                case CellarReportPayload.FERMENTER, CellarReportPayload.TANK -> {
                    // s[0] == 1 is the same flag the server read as report.a() when it held back
                    // the wine, so the must shown above and this line appear together.
                    if (s[0] == 1) {
                        tooltip.add(Component.translatable("terroir.cellar.fermenting",
                                s[2], s[3], CellarText.tenth(s[1])));
                    }
                }
                // The destemmer adds no stage line.
                case CellarReportPayload.DESTEMMER -> { }
                // Both pressure-based presses show s[0] with the same key.
                case CellarReportPayload.PNEUMATIC, CellarReportPayload.COLD_PRESS -> tooltip.add(Component.translatable("terroir.cellar.pressure", s[0]));
                // Every remaining kind shows its s[1] entry as the barrel line, and only when wine
                // is present.
                default -> {
                    if (data.contains("Wine")) {
                        tooltip.add(Component.translatable("terroir.cellar.in_barrel", s[1]));
                    }
                }
            }
        }
    }

    /** A grapevine's variety, phase, age and ripening fruit. */
    private static final class Vine implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        /**
         * The single shared instance, used by both registration methods.
         */
        static final Vine INSTANCE = new Vine();
        /**
         * Identifies this provider to Jade for both its server data and its tooltip component.
         */
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("terroir", "vine");

        @Override public ResourceLocation getUid() { return UID; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (accessor.getBlockEntity() instanceof GrapevineBlockEntity vine
                    && accessor.getLevel() instanceof ServerLevel level) {
                // One date is read and passed to both report() and care(), so phase, fruit and age
                // are all worked out for the same day.
                VineCalendar.VineDate now = VineCalendar.now(level);
                VineReport report = vine.report(level, now);
                data.putString("Variety", vine.variety().id());
                data.putString("Phase", report.phase().id());
                data.putInt("Age", vine.care(now).age());
                // A harvested vine reports no bunches.
                boolean hasFruit = report.fruit() && !vine.harvested();
                data.putInt("Bunches", hasFruit ? report.bunches() : 0);
                // Ripeness is sent as a whole percentage, rounded; for example 0.734 becomes 73.
                data.putInt("Ripeness", (int) Math.round(report.ripeness() * 100));
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // Without Variety the tag holds no vine data, so no line is added.
            if (!data.contains("Variety")) return;

            // Variety and phase ids are joined onto translation key prefixes, so a new id needs a
            // matching language entry.
            tooltip.add(Component.translatable("terroir.jade.vine",
                    Component.translatable("terroir.variety." + data.getString("Variety")),
                    Component.translatable("terroir.phase." + data.getString("Phase")),
                    data.getInt("Age")));

            // The grapes line is skipped whenever the server sent zero bunches, which covers vines
            // with no fruit and harvested vines.
            if (data.getInt("Bunches") > 0) {
                tooltip.add(Component.translatable("terroir.jade.grapes",
                        data.getInt("Bunches"), data.getInt("Ripeness")));
            }
        }
    }
}
