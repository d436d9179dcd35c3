// Stand-in for FML's ConfigTracker: keeps the registered configs and loads them from the config directory.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    public ModConfig registerConfig(ModConfig.Type type, ModConfigSpec spec, ModContainer container) {
        ModConfig config = new ModConfig(type, spec, container);
        configs.add(config);
        return config;
    }

    /**
     * Loads every config of this type from configDir/&lt;file name&gt;: values from the file where it
     * exists and they are valid, defaults for the rest. The files are read, not written.
     * @return the files that were read
     */
    public List<Path> loadConfigs(ModConfig.Type type, Path configDir) {
        List<Path> read = new ArrayList<>();
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            Path file = configDir.resolve(config.getFileName());
            CommentedConfig data = null;
            if (Files.isRegularFile(file)) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    data = new TomlParser().parse(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                read.add(file);
            }
            config.getSpec().acceptConfig(data);
        }
        return read;
    }
}
