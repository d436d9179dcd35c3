/*
 * Declares Terroir's data component types and the codecs that serialise them, all gathered in one
 * deferred register under the terroir namespace. Each component pairs a persistent Codec, used
 * when items are saved, with a stream codec used to sync values to clients. Grapes has a
 * hand-written stream codec. Must, wine and label send their persistent codec over the network,
 * while variety and amount use built-in primitive codecs. Smaller record codecs for shares,
 * extract, faults and analysis are nested inside the must and wine codecs, and no holder resolves
 * until register has been called with the mod event bus.
 */
package com.obnerel.terroir.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obnerel.terroir.cellar.Analysis;
import com.obnerel.terroir.cellar.Extract;
import com.obnerel.terroir.cellar.Faults;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.vine.GrapeData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom data components for Terroir: grapes, variety, must, wine, amount and label.
 */
public final class ModComponents {

    /**
     * Private constructor, because the class only holds static registrations and is never
     * instantiated.
     */
    private ModComponents() {}

    /**
     * Every component below is added to this register, so each one is keyed as terroir:<name> in
     * the data component registry.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "terroir");

    /**
     * Field names here are the saved keys, so renaming one stops saved grapes from decoding that
     * field. Variety and the six numeric fields are required. A missing condition reads as normal
     * and a missing hand reads as false, so data written without them still loads.
     */
    public static final Codec<GrapeData> GRAPES_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("variety").forGetter(GrapeData::variety),
            Codec.INT.fieldOf("vintage").forGetter(GrapeData::vintage),
            Codec.INT.fieldOf("sugar").forGetter(GrapeData::sugar),
            Codec.INT.fieldOf("acid").forGetter(GrapeData::acid),
            Codec.INT.fieldOf("ripeness").forGetter(GrapeData::ripeness),
            Codec.INT.fieldOf("health").forGetter(GrapeData::health),
            Codec.INT.fieldOf("character").forGetter(GrapeData::character),
            Codec.STRING.optionalFieldOf("condition", "normal").forGetter(GrapeData::condition),
            Codec.BOOL.optionalFieldOf("hand", false).forGetter(GrapeData::hand)
    ).apply(i, GrapeData::new));

    /**
     * Binary sync format for grapes, separate from the persistent codec. The reader must consume
     * fields in exactly the order the writer emits them, which is also the GrapeData constructor
     * order; moving one write without its matching read shifts every later field on the client.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GrapeData> GRAPES_STREAM_CODEC =
            StreamCodec.of(
                    (buf, g) -> {
                        buf.writeUtf(g.variety());
                        // Ints go out as VarInts, so small non-negative values take fewer bytes,
                        // while negative values still round-trip at the full five bytes.
                        buf.writeVarInt(g.vintage());
                        buf.writeVarInt(g.sugar());
                        buf.writeVarInt(g.acid());
                        buf.writeVarInt(g.ripeness());
                        buf.writeVarInt(g.health());
                        buf.writeVarInt(g.character());
                        // Condition is written even when it is normal, because this stream format
                        // has no optional fields and the reader always expects a string here.
                        buf.writeUtf(g.condition());
                        buf.writeBoolean(g.hand());
                    },
                    buf -> new GrapeData(buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                            buf.readVarInt(), buf.readUtf(), buf.readBoolean())
            );

    /**
     * Grapes saves through GRAPES_CODEC and syncs through the hand-written stream codec, so a new
     * GrapeData field has to be added to both; cacheEncoding turns on the builder's encoding cache
     * for this component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GrapeData>> GRAPES =
            COMPONENTS.registerComponentType("grapes",
                    b -> b
                            .persistent(GRAPES_CODEC)
                            .networkSynchronized(GRAPES_STREAM_CODEC)
                            .cacheEncoding());

    /**
     * Variety is a bare string, saved and synced with no wrapper and no validation.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> VARIETY =
            COMPONENTS.registerComponentType("variety",
                    b -> b
                            .persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    // --- Fermentation chain --------------------------------------------------------------

    public static final Codec<Share> SHARE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("variety").forGetter(Share::variety),
            Codec.INT.fieldOf("percent").forGetter(Share::percent)
    ).apply(i, Share::new));

    /**
     * Every extract field is optional with 0 as its default, so an empty object decodes to all
     * four values at zero.
     */
    public static final Codec<Extract> EXTRACT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("colour", 0).forGetter(Extract::colour),
            Codec.INT.optionalFieldOf("tannin", 0).forGetter(Extract::tannin),
            Codec.INT.optionalFieldOf("aroma", 0).forGetter(Extract::aroma),
            Codec.INT.optionalFieldOf("oak", 0).forGetter(Extract::oak)
    ).apply(i, Extract::new));

    /**
     * As with extract, any fault level missing from saved data reads as 0.
     */
    public static final Codec<Faults> FAULTS_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("bitter", 0).forGetter(Faults::bitter),
            Codec.INT.optionalFieldOf("oxidation", 0).forGetter(Faults::oxidation),
            Codec.INT.optionalFieldOf("va", 0).forGetter(Faults::va)
    ).apply(i, Faults::new));

    /**
     * Unlike extract and faults, all three analysis values are required, so a saved analysis
     * missing any one of them fails to decode.
     */
    public static final Codec<Analysis> ANALYSIS_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("sugar").forGetter(Analysis::sugar),
            Codec.INT.fieldOf("acid").forGetter(Analysis::acid),
            Codec.INT.fieldOf("alcohol").forGetter(Analysis::alcohol)
    ).apply(i, Analysis::new));

    /**
     * Must requires its blend list and its core grape numbers. When absent, extract and faults
     * fall back to their NONE constants, skin falls back to 0, and stems and pressed fall back to
     * false. The Java getter grapeQuality is saved under the key grape_quality.
     */
    public static final Codec<Must> MUST_CODEC = RecordCodecBuilder.create(i -> i.group(
            SHARE_CODEC.listOf().fieldOf("blend").forGetter(Must::blend),
            Codec.INT.fieldOf("vintage").forGetter(Must::vintage),
            Codec.INT.fieldOf("grape_quality").forGetter(Must::grapeQuality),
            Codec.INT.fieldOf("sugar").forGetter(Must::sugar),
            Codec.INT.fieldOf("acid").forGetter(Must::acid),
            Codec.INT.fieldOf("ripeness").forGetter(Must::ripeness),
            Codec.INT.fieldOf("health").forGetter(Must::health),
            Codec.STRING.optionalFieldOf("condition", "normal").forGetter(Must::condition),
            EXTRACT_CODEC.optionalFieldOf("extract", Extract.NONE).forGetter(Must::extract),
            FAULTS_CODEC.optionalFieldOf("faults", Faults.NONE).forGetter(Must::faults),
            Codec.INT.optionalFieldOf("skin", 0).forGetter(Must::skin),
            Codec.BOOL.optionalFieldOf("stems", false).forGetter(Must::stems),
            Codec.BOOL.optionalFieldOf("pressed", false).forGetter(Must::pressed)
    ).apply(i, Must::new));

    /**
     * Wine shares blend, vintage, grape_quality, condition, extract and faults with must. It also
     * requires born and analysis, and defaults sparkling and malo to false and lees to 0.
     */
    public static final Codec<Wine> WINE_CODEC = RecordCodecBuilder.create(i -> i.group(
            SHARE_CODEC.listOf().fieldOf("blend").forGetter(Wine::blend),
            Codec.INT.fieldOf("vintage").forGetter(Wine::vintage),
            Codec.INT.fieldOf("born").forGetter(Wine::born),
            Codec.INT.fieldOf("grape_quality").forGetter(Wine::grapeQuality),
            Codec.STRING.optionalFieldOf("condition", "normal").forGetter(Wine::condition),
            ANALYSIS_CODEC.fieldOf("analysis").forGetter(Wine::analysis),
            EXTRACT_CODEC.optionalFieldOf("extract", Extract.NONE).forGetter(Wine::extract),
            FAULTS_CODEC.optionalFieldOf("faults", Faults.NONE).forGetter(Wine::faults),
            Codec.BOOL.optionalFieldOf("sparkling", false).forGetter(Wine::sparkling),
            Codec.BOOL.optionalFieldOf("malo", false).forGetter(Wine::malo),
            Codec.INT.optionalFieldOf("lees", 0).forGetter(Wine::lees)
    ).apply(i, Wine::new));

    /**
     * Must has no hand-written stream codec: fromCodecWithRegistries sends it through MUST_CODEC
     * with registry access, so any change to that codec changes both saved and synced data.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Must>> MUST =
            COMPONENTS.registerComponentType("must",
                    b -> b
                            .persistent(MUST_CODEC)
                            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(MUST_CODEC))
                            .cacheEncoding());

    /**
     * Wine syncs the same way as must, through its persistent codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Wine>> WINE =
            COMPONENTS.registerComponentType("wine",
                    b -> b
                            .persistent(WINE_CODEC)
                            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(WINE_CODEC))
                            .cacheEncoding());

    /** A stored amount, limited to 0..100000 when saved. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AMOUNT =
            COMPONENTS.registerComponentType("amount",
                    b -> b
                            .persistent(Codec.intRange(0, 100_000))
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Label with an estate and a site name, both empty by default. */
    public static final Codec<Label> LABEL_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("estate", "").forGetter(Label::estate),
            Codec.STRING.optionalFieldOf("site", "").forGetter(Label::site)
    ).apply(i, Label::new));

    /**
     * Label syncs through its persistent codec like must and wine, so an estate or site left out
     * of saved data reaches clients as the same empty default.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Label>> LABEL =
            COMPONENTS.registerComponentType("label",
                    b -> b
                            .persistent(LABEL_CODEC)
                            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(LABEL_CODEC))
                            .cacheEncoding());

    /**
     * Must be called with the mod event bus; until then none of the holders above can be resolved.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
