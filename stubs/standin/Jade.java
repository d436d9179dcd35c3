// Stand-in host part for Jade: constructs the @WailaPlugin classes, then asks their providers for a block's server data and tooltip.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class Jade {
    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> type) {}

    public record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> type) {}

    private static Jade started;

    public final List<DataProvider> dataProviders = new ArrayList<>();
    public final List<ComponentProvider> componentProviders = new ArrayList<>();

    private Jade() {}

    /** For the launcher, after client setup: loads the plugins if this run has Jade present. */
    public static Jade start() {
        if (!ModList.get().isLoaded("jade")) return null;
        started = load();
        started.dataProviders.forEach(p -> System.out.println("Jade server data " + p.provider().getUid() + " for " + p.type().getSimpleName()));
        started.componentProviders.forEach(p -> System.out.println("Jade tooltip " + p.provider().getUid() + " for " + p.type().getSimpleName()));
        return started;
    }

    /** What start() loaded, or null when Jade is absent. */
    public static Jade started() {
        return started;
    }

    /** Constructs every @WailaPlugin class and calls register, then registerClient. */
    public static Jade load() {
        Jade jade = new Jade();
        IWailaCommonRegistration common = (provider, type) -> jade.dataProviders.add(new DataProvider(provider, type));
        IWailaClientRegistration client = (provider, type) -> jade.componentProviders.add(new ComponentProvider(provider, type));
        List<IWailaPlugin> plugins = new ArrayList<>();
        for (Class<?> type : Launcher.classes(Launcher.MOD_PACKAGE)) {
            if (!type.isAnnotationPresent(WailaPlugin.class)) continue;
            try {
                plugins.add((IWailaPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct Jade plugin " + type.getName(), e);
            }
        }
        plugins.forEach(plugin -> plugin.register(common));
        plugins.forEach(plugin -> plugin.registerClient(client));
        return jade;
    }

    /** The data the server sends for the block entity at pos: every provider registered for its class writes into one tag. */
    public CompoundTag serverData(Level level, BlockPos pos) {
        CompoundTag data = new CompoundTag();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return data;
        BlockAccessor accessor = accessor(level, blockEntity, data);
        for (DataProvider entry : dataProviders) {
            if (entry.type().isInstance(blockEntity)) entry.provider().appendServerData(data, accessor);
        }
        return data;
    }

    /** The tooltip lines for the block at pos, built from the server data after it has crossed to the client as text. */
    public List<Component> tooltip(Level level, BlockPos pos) {
        CompoundTag received;
        try {
            received = TagParser.parseTag(serverData(level, pos).toString());
        } catch (Exception e) {
            // TagParser reads back what toString writes; a failure here is a stand-in fault.
            throw new IllegalStateException(e);
        }
        List<Component> lines = new ArrayList<>();
        Block block = level.getBlockState(pos).getBlock();
        BlockAccessor accessor = accessor(level, level.getBlockEntity(pos), received);
        IPluginConfig config = new IPluginConfig() {};
        for (ComponentProvider entry : componentProviders) {
            if (entry.type().isInstance(block)) entry.provider().appendTooltip(lines::add, accessor, config);
        }
        return lines;
    }

    private static BlockAccessor accessor(Level level, BlockEntity blockEntity, CompoundTag data) {
        return new BlockAccessor() {
            @Override
            public Level getLevel() {
                return level;
            }

            @Override
            public CompoundTag getServerData() {
                return data;
            }

            @Override
            public BlockEntity getBlockEntity() {
                return blockEntity;
            }
        };
    }
}
