/*
 * Builds a single NeoForge config spec in a static initializer, grouping the calendar, vineyard,
 * wholesale, per-machine energy and retail settings under named sections. Each public handle is
 * assigned once while the block runs, and the rest of the mod reads its live value through it
 * after the config file has loaded. SPEC is built only after every definition has been added, and
 * Terroir registers it as the mod's COMMON config.
 */
package com.obnerel.terroir;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Vineyard settings. Fallback calendar values only apply without the Tycoon
 * Calendar mod.
 */
public final class Config {

    /**
     * Chooses how the wholesaler pays when the Money mod is missing; WHOLESALE_FALLBACK holds it
     * and defaults to EMERALDS.
     */
    public enum Fallback { EMERALDS, DISABLED }

    /**
     * Declared and initialised above the static block because static initialisers run in textual
     * order, and every definition below goes through this one builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Every handle is final and assigned exactly once in the static block; the range given to each
     * defineInRange bounds what a loaded value can be.
     */
    public static final ModConfigSpec.BooleanValue USE_TYCOON_CALENDAR;
    public static final ModConfigSpec.IntValue FALLBACK_YEAR_DAYS;
    public static final ModConfigSpec.IntValue FALLBACK_START_DAY;
    public static final ModConfigSpec.IntValue FALLBACK_START_YEAR;
    public static final ModConfigSpec.DoubleValue WEATHER_SEVERITY;
    public static final ModConfigSpec.DoubleValue YIELD_MULTIPLIER;
    public static final ModConfigSpec.EnumValue<Fallback> WHOLESALE_FALLBACK;
    public static final ModConfigSpec.IntValue WHOLESALE_EMERALD_VALUE;
    public static final ModConfigSpec.DoubleValue WHOLESALE_PRICE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue RETAIL_PRICE_MULTIPLIER;
    /**
     * Each machine follows the same pair: a per-operation cost whose minimum is 0, so the work can
     * be free, and a buffer whose minimum is 1, so a machine can always store some energy.
     */
    public static final ModConfigSpec.IntValue DESTEMMER_ENERGY_PER_BUNCH;
    public static final ModConfigSpec.IntValue DESTEMMER_BUFFER;
    public static final ModConfigSpec.IntValue STEEL_TANK_BUFFER;
    public static final ModConfigSpec.IntValue STEEL_TANK_ENERGY_PER_DAY;
    public static final ModConfigSpec.IntValue STEEL_TANK_ENERGY_PER_DEGREE_DAY;
    public static final ModConfigSpec.IntValue FILLER_ENERGY_PER_BOTTLE;
    public static final ModConfigSpec.IntValue FILLER_BUFFER;
    public static final ModConfigSpec.IntValue PNEUMATIC_ENERGY_PER_PRESSING;
    public static final ModConfigSpec.IntValue PNEUMATIC_BUFFER;
    public static final ModConfigSpec.IntValue COLD_PRESS_ENERGY_PER_PRESSING;
    public static final ModConfigSpec.IntValue COLD_PRESS_BUFFER;
    public static final ModConfigSpec.IntValue CARTONER_ENERGY_PER_CARTON;
    public static final ModConfigSpec.IntValue CARTONER_BUFFER;
    public static final ModConfigSpec.IntValue PALLETISER_ENERGY_PER_CARTON;
    public static final ModConfigSpec.IntValue PALLETISER_BUFFER;
    public static final ModConfigSpec.IntValue HARVESTER_ENERGY_PER_VINE;
    public static final ModConfigSpec.IntValue HARVESTER_BUFFER;
    /**
     * Capped at 64 vines, with a default of 16.
     */
    public static final ModConfigSpec.IntValue HARVESTER_REACH;

    public static final ModConfigSpec.IntValue LABELLER_ENERGY_PER_BOTTLE;
    public static final ModConfigSpec.IntValue LABELLER_BUFFER;
    /**
     * Stays unset until the last line of the static block, so nothing may read it from inside that
     * block.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Every push must be matched by a pop before the next section opens; otherwise the
        // following keys would nest under the wrong section. Keys such as energyBuffer and
        // energyPerBottle repeat in several sections and are kept apart only by these paths.
        BUILDER.push("calendar");
        USE_TYCOON_CALENDAR = BUILDER
                .comment("Take year and date from Tycoon Calendar when that mod is installed.")
                .define("useTycoonCalendar", true);
        // Allows 4 to 3650 Minecraft days per vintage, with 36 as the default.
        FALLBACK_YEAR_DAYS = BUILDER
                .comment("Without Tycoon Calendar: how many Minecraft days one vineyard year (one vintage) takes.")
                .defineInRange("fallbackYearDays", 36, 4, 3650);
        // Limited to 1 to 365 whatever fallbackYearDays is set to.
        FALLBACK_START_DAY = BUILDER
                .comment("Without Tycoon Calendar: the day of the year a new world starts on (60 = 1 March).")
                .defineInRange("fallbackStartDay", 60, 1, 365);
        FALLBACK_START_YEAR = BUILDER
                .comment("Without Tycoon Calendar: the year a new world starts in - the first vintage on the label.")
                .defineInRange("fallbackStartYear", 1, 1, 9999);
        BUILDER.pop();

        BUILDER.push("vineyard");
        // Allows 0 to 2, so the effect can be switched off or doubled.
        WEATHER_SEVERITY = BUILDER
                .comment("How hard frost, hail, rain and heat of a year hit. 0 = every year is average, 1 = normal.")
                .defineInRange("weatherSeverity", 1.0, 0.0, 2.0);
        YIELD_MULTIPLIER = BUILDER
                .comment("Bunches per harvest, as a factor. Quality is not touched.")
                .defineInRange("yieldMultiplier", 1.0, 0.1, 10.0);
        BUILDER.pop();

        BUILDER.push("wholesale");
        // Read as an enum, so the file can only hold EMERALDS or DISABLED.
        WHOLESALE_FALLBACK = BUILDER
                .comment("How the wholesaler pays when the Money mod is not installed: EMERALDS, or DISABLED (he buys",
                        "nothing). With Money installed he always pays into the account of the player.")
                .defineEnum("fallback", Fallback.EMERALDS);
        // The minimum of 1 cent means an emerald is never worth nothing; the default of 500 is
        // five whole units.
        WHOLESALE_EMERALD_VALUE = BUILDER
                .comment("What one emerald is worth, in cents, when he pays in emeralds (500 = 5.00 per emerald).")
                .defineInRange("emeraldValue", 500, 1, 1_000_000);
        // A value of 0 is allowed, so the wholesaler's price can fall to zero.
        WHOLESALE_PRICE_MULTIPLIER = BUILDER
                .comment("Factor over everything the wholesaler pays. Quality and age are not touched.")
                .defineInRange("priceMultiplier", 1.0, 0.0, 100.0);
        BUILDER.pop();

        BUILDER.push("destemmer");
        DESTEMMER_ENERGY_PER_BUNCH = BUILDER
                .comment("Energy (FE) the destemmer uses for one bunch of grapes. It crushes at once when it can pay.")
                .defineInRange("energyPerBunch", 40, 0, 100_000);
        DESTEMMER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 4000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("steelTank");
        // Defaults ten times larger than the destemmer's 4000, since both tank costs are drawn at
        // once when the yeast goes in.
        STEEL_TANK_BUFFER = BUILDER
                .comment("Energy (FE) the steel tank can store.")
                .defineInRange("energyBuffer", 40000, 1, 10_000_000);
        // Using the rule these two descriptions state, ten days of fermentation with the air 5
        // degrees from the target would cost 10 × 20 + 10 × 5 × 15 = 950 FE at the defaults, well
        // inside the 40000 buffer.
        STEEL_TANK_ENERGY_PER_DAY = BUILDER
                .comment("Energy (FE) per day of fermentation for the cooling circuit itself. Paid when the yeast goes in.")
                .defineInRange("energyPerDay", 20, 0, 100_000);
        STEEL_TANK_ENERGY_PER_DEGREE_DAY = BUILDER
                .comment("Energy (FE) per day for every degree between the air around the tank and the target",
                        "temperature. Paid when the yeast goes in.")
                .defineInRange("energyPerDegreeDay", 15, 0, 100_000);
        BUILDER.pop();

        BUILDER.push("filler");
        FILLER_ENERGY_PER_BOTTLE = BUILDER
                .comment("Energy (FE) the filler uses for one bottle (fill and cork). 0 = free.")
                .defineInRange("energyPerBottle", 20, 0, 100_000);
        FILLER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 4000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("labeller");
        LABELLER_ENERGY_PER_BOTTLE = BUILDER
                .comment("Energy (FE) the labeller uses for one bottle. 0 = free.")
                .defineInRange("energyPerBottle", 10, 0, 100_000);
        LABELLER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 2000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("cartoner");
        CARTONER_ENERGY_PER_CARTON = BUILDER
                .comment("Energy (FE) the cartoner uses for one filled carton (six bottles). 0 = free.")
                .defineInRange("energyPerCarton", 15, 0, 100_000);
        CARTONER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 2000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("coldPress");
        // Goes up to 1,000,000 FE, ten times the cap on the per-bottle and per-carton costs.
        COLD_PRESS_ENERGY_PER_PRESSING = BUILDER
                .comment("Energy (FE) the cold press uses for one pressing (the cooling jacket included). 0 = free.")
                .defineInRange("energyPerPressing", 900, 0, 1_000_000);
        COLD_PRESS_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 6000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("pneumaticPress");
        // A flat fee per pressing, so pressing a large load costs the same as pressing a small
        // one.
        PNEUMATIC_ENERGY_PER_PRESSING = BUILDER
                .comment("Energy (FE) one pressing of the pneumatic press costs, whatever the amount. 0 = free.")
                .defineInRange("energyPerPressing", 400, 0, 1_000_000);
        PNEUMATIC_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 8000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("palletiser");
        PALLETISER_ENERGY_PER_CARTON = BUILDER
                .comment("Energy (FE) the palletiser uses for one carton it stacks. 0 = free.")
                .defineInRange("energyPerCarton", 30, 0, 100_000);
        PALLETISER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 4000, 1, 10_000_000);
        BUILDER.pop();

        BUILDER.push("harvester");
        HARVESTER_ENERGY_PER_VINE = BUILDER
                .comment("Energy (FE) the harvester uses for each vine it picks. 0 = free.")
                .defineInRange("energyPerVine", 50, 0, 100_000);
        HARVESTER_BUFFER = BUILDER
                .comment("Energy (FE) it can store.")
                .defineInRange("energyBuffer", 8000, 1, 10_000_000);
        // Counted in vines along one straight line from the block, from 1 to 64.
        HARVESTER_REACH = BUILDER
                .comment("How many vines in a straight line from the block it picks in one run.")
                .defineInRange("reach", 16, 1, 64);
        BUILDER.pop();

        BUILDER.push("retail");
        // Like the wholesale factor, it may be 0, which makes the store's base price nothing
        // before its own percentage is added.
        RETAIL_PRICE_MULTIPLIER = BUILDER
                .comment("Tycoon Retail only: factor over the market price of one bottle in a store (1.0 = the full shop",
                        "value, more than the wholesaler pays: 0.70 per bottle of a carton, 0.60 of a pallet).",
                        "The store adds its own percent on top. Quality and age are not touched.")
                .defineInRange("priceMultiplier", 1.0, 0.0, 100.0);
        BUILDER.pop();

        // Built last so that it contains every section defined above.
        SPEC = BUILDER.build();
    }

    /**
     * Private because the class only holds static settings.
     */
    private Config() {
    }
}
