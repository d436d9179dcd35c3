// Stand-in host part: the data the mod ships under data/ (tags, block loot tables, advancements, worldgen), read from the classpath as the game reads it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class Data {
    /**
     * Only these seven block and fluid tags are built in, flattened with no "#" links, while the
     * game defines every vanilla tag; a vanilla tag missing from this map and from the mod's files
     * resolves to empty here.
     */
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};

    /** The vanilla tags the mod reads, as the game defines them; key "dir:namespace:path". */
    private static final Map<String, Set<String>> BUILT_IN = builtInTags();

    private static final Map<String, Set<ResourceLocation>> TAGS = new HashMap<>();

    private static Map<String, Set<String>> builtInTags() {
        Map<String, Set<String>> tags = new HashMap<>();
        Set<String> logs = new HashSet<>();
        Set<String> leaves = new HashSet<>(Set.of("minecraft:azalea_leaves", "minecraft:flowering_azalea_leaves"));
        for (String wood : WOODS) {
            for (String form : new String[]{"%s_log", "%s_wood", "stripped_%s_log", "stripped_%s_wood"}) {
                logs.add("minecraft:" + form.formatted(wood));
            }
            leaves.add("minecraft:" + wood + "_leaves");
        }
        for (String stem : new String[]{"crimson", "warped"}) {
            for (String form : new String[]{"%s_stem", "%s_hyphae", "stripped_%s_stem", "stripped_%s_hyphae"}) {
                logs.add("minecraft:" + form.formatted(stem));
            }
        }
        tags.put("block:minecraft:logs", logs);
        tags.put("block:minecraft:leaves", leaves);
        tags.put("block:minecraft:dirt", Set.of("minecraft:dirt", "minecraft:grass_block", "minecraft:podzol",
                "minecraft:coarse_dirt", "minecraft:mycelium", "minecraft:rooted_dirt", "minecraft:moss_block",
                "minecraft:mud", "minecraft:muddy_mangrove_roots"));
        tags.put("block:minecraft:fire", Set.of("minecraft:fire", "minecraft:soul_fire"));
        tags.put("block:minecraft:campfires", Set.of("minecraft:campfire", "minecraft:soul_campfire"));
        tags.put("block:minecraft:ice", Set.of("minecraft:ice", "minecraft:packed_ice", "minecraft:blue_ice",
                "minecraft:frosted_ice"));
        tags.put("fluid:minecraft:water", Set.of("minecraft:water", "minecraft:flowing_water"));
        return tags;
    }

    // ---- tags ----

    /** Whether the entry with this id is in the tag: built-in entries plus data/<ns>/tags/<registry>/<path>.json, "#" references expanded. */
    public static boolean inTag(TagKey<?> tag, ResourceLocation id) {
        return tag(tag.registry().location().getPath(), tag.location()).contains(id);
    }

    private static synchronized Set<ResourceLocation> tag(String dir, ResourceLocation tag) {
        Set<ResourceLocation> members = TAGS.get(dir + ":" + tag);
        if (members == null) {
            members = new HashSet<>();
            resolve(dir, tag, members, new HashSet<>());
            TAGS.put(dir + ":" + tag, members);
        }
        return members;
    }

    private static void resolve(String dir, ResourceLocation tag, Set<ResourceLocation> into, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return;
        }
        List<String> values = new ArrayList<>();
        boolean replaced = false;
        for (JsonObject file : all(tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json")) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) {
                values.clear();
                replaced = true;
            }
            // Each value is read as a plain string, so an entry written as an object with "id" and
            // "required" throws here, though the game accepts that form.
            for (JsonElement value : file.getAsJsonArray("values")) {
                values.add(value.getAsString());
            }
        }
        if (!replaced) {
            values.addAll(BUILT_IN.getOrDefault(dir + ":" + tag, Set.of()));
        }
        for (String value : values) {
            if (value.startsWith("#")) {
                // A "#" reference to a tag that neither a file nor the built-in map defines adds
                // nothing here, whereas the game refuses to load a tag with a missing required
                // reference.
                resolve(dir, ResourceLocation.parse(value.substring(1)), into, seen);
            } else {
                into.add(ResourceLocation.parse(value));
            }
        }
    }

    // ---- loot tables ----

    /**
     * What the block drops when broken, from data/<ns>/loot_table/blocks/<path>.json. A block without a
     * table drops nothing, except vanilla blocks, which drop themselves.
     */
    public static List<ItemStack> drops(BlockState state, @Nullable BlockEntity blockEntity) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = json(id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        List<ItemStack> drops = new ArrayList<>();
        // With no table file on the classpath, a vanilla block drops its own item. The game reads
        // the vanilla blocks' own tables instead, so stone, for example, drops cobblestone there.
        if (table == null) {
            Item self = state.getBlock().asItem();
            if (id.getNamespace().equals("minecraft") && self != Items.AIR) {
                drops.add(new ItemStack(self));
            }
            return drops;
        }
        if (!table.has("pools")) {
            return drops;
        }
        for (JsonElement element : table.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            if (!conditions(pool)) {
                continue;
            }
            // Rolls must be a plain integer here, and bonus_rolls is ignored; the game also
            // accepts number providers such as a uniform range.
            for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                // Each roll draws one entry; the mod's pools hold a single one.
                JsonObject entry = pool.getAsJsonArray("entries").get(0).getAsJsonObject();
                if (conditions(entry)) {
                    drops.add(item(entry, state, blockEntity));
                }
            }
        }
        return drops;
    }

    private static ItemStack item(JsonObject entry, BlockState state, @Nullable BlockEntity blockEntity) {
        String type = entry.get("type").getAsString();
        // Only plain item entries, the copy_state and copy_components functions and the
        // survives_explosion condition are understood here. Any other entry type, function or
        // condition throws, though the game supports many more.
        if (!type.equals("minecraft:item")) {
            throw new IllegalStateException("Unsupported loot entry type " + type);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
        if (!entry.has("functions")) {
            return stack;
        }
        for (JsonElement element : entry.getAsJsonArray("functions")) {
            JsonObject function = element.getAsJsonObject();
            String name = function.get("function").getAsString();
            switch (name) {
                case "minecraft:copy_state" -> {
                    Map<String, String> values = new LinkedHashMap<>();
                    for (JsonElement property : function.getAsJsonArray("properties")) {
                        Property<?> found = state.getBlock().getStateDefinition().getProperty(property.getAsString());
                        if (found != null && state.hasProperty(found)) {
                            values.put(found.getName(), valueName(state, found));
                        }
                    }
                    stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(values));
                }
                case "minecraft:copy_components" -> {
                    if (!function.get("source").getAsString().equals("block_entity")) {
                        throw new IllegalStateException("Unsupported copy_components source " + function.get("source"));
                    }
                    if (blockEntity == null) {
                        continue;
                    }
                    DataComponentMap components = blockEntity.collectComponents();
                    for (JsonElement id : function.getAsJsonArray("include")) {
                        copy(components, BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id.getAsString())), stack);
                    }
                }
                default -> throw new IllegalStateException("Unsupported loot function " + name);
            }
        }
        return stack;
    }

    private static boolean conditions(JsonObject owner) {
        if (owner.has("conditions")) {
            for (JsonElement element : owner.getAsJsonArray("conditions")) {
                String type = element.getAsJsonObject().get("condition").getAsString();
                // Nothing explodes when the stand-in asks for drops, so survives_explosion holds.
                if (!type.equals("minecraft:survives_explosion")) {
                    throw new IllegalStateException("Unsupported loot condition " + type);
                }
            }
        }
        return true;
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        T value = from.get(type);
        if (value != null) {
            to.set(type, value);
        }
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    // ---- advancements, worldgen and other JSON ----

    /** data/<ns>/advancement/<path>.json, or null when the mod has no such advancement. */
    @Nullable
    public static JsonObject advancement(ResourceLocation id) {
        return json(id.getNamespace() + "/advancement/" + id.getPath() + ".json");
    }

    /** The JSON file at data/<path> (e.g. "terroir/worldgen/placed_feature/wild_vine.json"), or null. */
    @Nullable
    public static JsonObject json(String path) {
        List<JsonObject> found = all(path);
        // The first match on the classpath is returned, while the game takes the file from the
        // highest-priority pack.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The JSON files under data/<dir> (any depth), as paths relative to data/, sorted; "" lists all. */
    public static List<String> list(String dir) {
        String root = dir.isEmpty() ? "data" : "data/" + dir;
        Set<String> found = new TreeSet<>();
        try {
            Enumeration<URL> urls = Data.class.getClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(p -> p.toString().endsWith(".json")).forEach(p ->
                                found.add(join(dir, base.relativize(p).toString().replace('\\', '/'))));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (name.startsWith(root + "/") && name.endsWith(".json")) {
                                found.add(name.substring("data/".length()));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(found);
    }

    private static String join(String dir, String relative) {
        return dir.isEmpty() ? relative : dir + "/" + relative;
    }

    /** Every data/<path> on the classpath (one per jar or directory), parsed. */
    private static List<JsonObject> all(String path) {
        List<JsonObject> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = Data.class.getClassLoader().getResources("data/" + path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    found.add(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Bad JSON in " + url + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /**
     * Reads every data file once, so a file that does not parse fails the start, and tells what
     * there is: counts of tags, loot tables, advancements and worldgen files.
     */
    public static Map<String, Integer> load() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String kind : new String[]{"tags", "loot_table", "advancement", "worldgen", "neoforge/biome_modifier"}) {
            counts.put(kind, 0);
        }
        for (String path : list("")) {
            all(path);
            String inNamespace = path.substring(path.indexOf('/') + 1);
            for (String kind : counts.keySet()) {
                if (inNamespace.startsWith(kind + "/")) {
                    counts.merge(kind, 1, Integer::sum);
                }
            }
        }
        return counts;
    }
}
