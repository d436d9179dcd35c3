// Stand-in host part: the program's start - loads the mod as FML does on a client (one server, one client) and prints what it registered.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** Where the mods' classes are looked for. */
    public static final String MOD_PACKAGE = "com.obnerel.terroir";
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    static {
        // The event bus logs through log4j-api; without this it complains that log4j-core is missing.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static UnmodifiableConfig modsToml;
    private static Launcher started;
    private static RuntimeException failed;

    public final MinecraftServer server;
    public final ServerLevel level;
    /** The client's player, on the server (in this single-player game they are one object). */
    public final ServerPlayer player;

    private final List<String> log = new ArrayList<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<ResourceLocation> holders = new ArrayList<>();

    public static void main(String[] args) {
        Launcher game;
        try {
            game = start();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("FAILED to start: " + e);
            e.printStackTrace(System.out);
            System.exit(1);
            return;
        }
        game.report(System.out);
        System.exit(0);
    }

    /** Starts the game once (mods loaded, server running, client joined); later calls return the same game. */
    public static synchronized Launcher start() {
        if (failed != null) {
            throw new IllegalStateException("The game failed to start", failed);
        }
        if (started == null) {
            try {
                started = new Launcher();
            } catch (RuntimeException e) {
                failed = e;
                throw e;
            }
        }
        return started;
    }

    private Launcher() {
        // Construction: each declared mod's @Mod classes, on the client, with its own mod bus.
        Map<String, List<Class<?>>> modClasses = new LinkedHashMap<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : classes(MOD_PACKAGE)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                if (!declaredMods().contains(mod.value())) {
                    log.add("not loaded: " + type.getName() + " (mod id " + mod.value() + " is not declared in " + MODS_TOML + ")");
                } else if (Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    modClasses.computeIfAbsent(mod.value(), id -> new ArrayList<>()).add(type);
                }
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribers.add(type);
            }
        }
        for (String id : declaredMods()) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(id, bus);
            containers.put(id, container);
            List<Class<?>> entries = new ArrayList<>(modClasses.getOrDefault(id, List.of()));
            // Classes for every side first, then the client-only ones.
            entries.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0,
                    b.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
            for (Class<?> entry : entries) {
                construct(entry, container);
                log.add("constructed " + entry.getName() + " (mod " + id + ")");
            }
            for (Class<?> type : subscribers) {
                String owner = type.getAnnotation(EventBusSubscriber.class).modid();
                // A subscriber with no mod id is registered once for each declared mod whose loop
                // reaches it. With two declared mods it lands on the game bus twice, while FML
                // registers it once, for the mod that owns its file.
                if (owner.equals(id) || owner.isEmpty() && type.getName().startsWith(MOD_PACKAGE + ".")) {
                    boolean modBus = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
                    (modBus ? bus : NeoForge.EVENT_BUS).register(type);
                    log.add("registered @EventBusSubscriber " + type.getName() + " on the " + (modBus ? "mod bus of " + id : "game bus"));
                }
            }
        }

        // The COMMON configs load after construction, before registration.
        List<Path> read = ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, Paths.get("config"));
        log.add("COMMON config: " + (read.isEmpty() ? "defaults (no config/<modid>-common.toml)"
                : read.stream().map(Path::toString).collect(Collectors.joining(", "))));

        // Registration: blocks before items, then the rest.
        postRegister(Registries.BLOCK, BuiltInRegistries.BLOCK);
        postRegister(Registries.ITEM, BuiltInRegistries.ITEM);
        postRegister(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        postRegister(Registries.DATA_COMPONENT_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE);
        postRegister(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB);
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new RegisterCapabilitiesEvent());

        // Setup, each followed by the work it enqueued, on this (the main) thread.
        List<Runnable> work = new ArrayList<>();
        // Setup events reach the mod buses one after another on this thread, whereas FML
        // dispatches these setup events to mods in parallel on worker threads. Only the enqueued
        // work runs on the main thread, as it does here.
        postToMods(new FMLCommonSetupEvent(work));
        runAll(work);
        postToMods(new FMLClientSetupEvent(work));
        runAll(work);

        // The mod's data, then the world: one server with its overworld, and the client joins it.
        Map<String, Integer> data = Data.load();
        log.add("data: " + data.entrySet().stream().map(e -> e.getValue() + " " + e.getKey())
                .collect(Collectors.joining(", ")));
        server = new MinecraftServer();
        level = server.overworld();
        // Only the farmer's trade event is posted, with five empty level lists. The game posts one
        // for every profession, with the vanilla trades already in the lists, so the counts logged
        // here are only the mod's additions.
        trades();
        // The player returned serves as both the server's and the client's player. In the game's
        // integrated server, the ServerPlayer and the client's LocalPlayer are separate objects.
        player = Minecraft.getInstance().join(level);
        // JEI and Jade load their plugins once the client is in the world, when this run has them.
        Jei.start();
        Jade.start();

        resolveHolders();
    }

    private void construct(Class<?> type, ModContainer container) {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(type.getName() + " needs exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] parameters = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (parameters[i] == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (parameters[i] == ModContainer.class) {
                args[i] = container;
            } else if (parameters[i] == Dist.class) {
                args[i] = Dist.CLIENT;
            } else {
                throw new IllegalStateException(type.getName() + ": unsupported constructor argument " + parameters[i]);
            }
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + type.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }

    private void postRegister(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        postToMods(new RegisterEvent(key, registry));
    }

    private void postToMods(Event event) {
        for (ModContainer container : containers.values()) {
            container.getEventBus().post(event);
        }
    }

    private static void runAll(List<Runnable> work) {
        for (Runnable runnable : work) {
            runnable.run();
        }
        work.clear();
    }

    /** The trade events the game posts when a server starts, for the farmer and the wandering trader. */
    private void trades() {
        Map<Integer, List<VillagerTrades.ItemListing>> farmer = new LinkedHashMap<>();
        for (int tradeLevel = 1; tradeLevel <= 5; tradeLevel++) {
            farmer.put(tradeLevel, new ArrayList<>());
        }
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(farmer, VillagerProfession.FARMER));
        List<VillagerTrades.ItemListing> wanderer = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(wanderer));
        log.add("trades added: farmer " + farmer.entrySet().stream().filter(e -> !e.getValue().isEmpty())
                .map(e -> "level " + e.getKey() + " +" + e.getValue().size()).collect(Collectors.joining(", "))
                + "; wandering trader +" + wanderer.size());
    }

    /** Every DeferredHolder of every DeferredRegister the mod classes hold must resolve to a value. */
    private void resolveHolders() {
        List<String> unresolved = new ArrayList<>();
        for (Class<?> type : classes(MOD_PACKAGE)) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !DeferredRegister.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                DeferredRegister<?> register;
                try {
                    field.setAccessible(true);
                    register = (DeferredRegister<?>) field.get(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                for (DeferredHolder<?, ?> holder : register.getEntries()) {
                    try {
                        holder.get();
                        holders.add(holder.getId());
                    } catch (RuntimeException e) {
                        unresolved.add(holder.getId() + " (" + type.getSimpleName() + "." + field.getName() + "): " + e.getMessage());
                    }
                }
            }
        }
        if (!unresolved.isEmpty()) {
            throw new IllegalStateException("DeferredHolders that do not resolve:\n  " + String.join("\n  ", unresolved));
        }
    }

    /** Prints what the mods registered and the creative tabs' contents. */
    public void report(PrintStream out) {
        out.println("Stand-in host: Minecraft 1.21.1 / NeoForge 21.1, single player (one server, one client)");
        for (String id : declaredMods()) {
            UnmodifiableConfig mod = mod(id);
            out.println("mod " + id + " " + mod.get("version") + " (" + mod.getOrElse("displayName", id) + ")");
        }
        out.println("companions declared: " + String.join(", ", declaredDependencies()) + "; present in this run: "
                + declaredDependencies().stream().filter(ModList.get()::isLoaded).collect(Collectors.joining(", ")));
        for (String line : log) {
            out.println(line);
        }
        for (String namespace : declaredMods()) {
            list(out, "blocks", BuiltInRegistries.BLOCK, namespace);
            list(out, "items", BuiltInRegistries.ITEM, namespace);
            list(out, "block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE, namespace);
            list(out, "data components", BuiltInRegistries.DATA_COMPONENT_TYPE, namespace);
            List<ResourceLocation> payloads = Network.payloads().stream()
                    .filter(id -> id.getNamespace().equals(namespace)).toList();
            out.println(payloads.size() + " payloads:");
            payloads.forEach(id -> out.println("  " + Network.describe(id)));
            for (ResourceLocation id : sorted(BuiltInRegistries.CREATIVE_MODE_TAB.keySet())) {
                if (!id.getNamespace().equals(namespace)) {
                    continue;
                }
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(level.registryAccess()));
                out.println("creative tab " + id + " \"" + tab.getDisplayName().getString() + "\", icon "
                        + describe(tab.getIconItem()) + ", " + tab.getDisplayItems().size() + " entries:");
                for (ItemStack stack : tab.getDisplayItems()) {
                    out.println("  " + describe(stack));
                }
            }
        }
        out.println(holders.size() + " deferred holders resolved");
    }

    private static <T> void list(PrintStream out, String what, Registry<T> registry, String namespace) {
        List<ResourceLocation> ids = sorted(registry.keySet()).stream().filter(id -> id.getNamespace().equals(namespace))
                .toList();
        out.println(ids.size() + " " + what + ": " + ids.stream().map(ResourceLocation::getPath)
                .collect(Collectors.joining(", ")));
    }

    private static List<ResourceLocation> sorted(Set<ResourceLocation> ids) {
        List<ResourceLocation> list = new ArrayList<>(ids);
        list.sort(Comparator.comparing(ResourceLocation::toString));
        return list;
    }

    private static String describe(ItemStack stack) {
        return (stack.getCount() == 1 ? "" : stack.getCount() + " x ") + BuiltInRegistries.ITEM.getKey(stack.getItem())
                + " \"" + stack.getHoverName().getString() + "\"";
    }

    // ---- neoforge.mods.toml ----

    private static synchronized UnmodifiableConfig modsToml() {
        if (modsToml == null) {
            // Only the first neoforge.mods.toml on the classpath is read, so mods declared in
            // another jar's file are never loaded. FML reads the file of every mod jar.
            InputStream in = Launcher.class.getClassLoader().getResourceAsStream(MODS_TOML);
            if (in == null) {
                throw new IllegalStateException(MODS_TOML + " is not on the classpath");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                modsToml = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return modsToml;
    }

    private static UnmodifiableConfig mod(String id) {
        List<Config> mods = modsToml().getOrElse("mods", List.of());
        return mods.stream().filter(m -> id.equals(m.get("modId"))).findFirst().orElseThrow();
    }

    /** The mod ids that neoforge.mods.toml declares; only their @Mod classes are loaded. */
    public static Set<String> declaredMods() {
        List<Config> mods = modsToml().getOrElse("mods", List.of());
        Set<String> ids = new LinkedHashSet<>();
        for (Config mod : mods) {
            ids.add(mod.get("modId"));
        }
        return ids;
    }

    /** The optional dependencies the declared mods name: the companions a run may say are present. */
    public static Set<String> declaredDependencies() {
        Set<String> ids = new LinkedHashSet<>();
        for (String mod : declaredMods()) {
            List<Config> dependencies = modsToml().getOrElse(List.of("dependencies", mod), List.of());
            for (Config dependency : dependencies) {
                if ("optional".equals(dependency.get("type"))) {
                    ids.add(dependency.get("modId"));
                }
            }
        }
        return ids;
    }

    // ---- classpath scanning ----

    /** The classes of a package and its subpackages on the classpath, loaded but not initialised. */
    public static List<Class<?>> classes(String packageName) {
        String root = packageName.replace('.', '/');
        Set<String> names = new TreeSet<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.map(p -> base.relativize(p).toString().replace('\\', '/'))
                                .filter(p -> p.endsWith(".class"))
                                .forEach(p -> names.add(root + "/" + p));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(root + "/") && entry.getName().endsWith(".class")) {
                                names.add(entry.getName());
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
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }
}
