// Stand-in for FML's ModList: which mods this run has loaded.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

import standin.Launcher;

public final class ModList {
    private static ModList instance;

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = loaded;
    }

    /**
     * The mods declared in neoforge.mods.toml, plus the companions the run names in the system
     * property terroir.mods (comma separated) - only those the mods declare as dependencies, which
     * are the ones the stand-in has a stand-in for.
     */
    public static synchronized ModList get() {
        if (instance == null) {
            Set<String> ids = new LinkedHashSet<>(Launcher.declaredMods());
            Set<String> known = Launcher.declaredDependencies();
            for (String id : System.getProperty("terroir.mods", "").split(",")) {
                if (known.contains(id.trim())) ids.add(id.trim());
            }
            instance = new ModList(ids);
        }
        return instance;
    }

    public boolean isLoaded(String modTarget) {
        return loaded.contains(modTarget);
    }
}
