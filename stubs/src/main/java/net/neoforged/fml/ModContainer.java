// Stand-in for FML's ModContainer: one loaded mod; registerConfig loads its TOML at once.
package net.neoforged.fml;

import java.io.*;
import java.nio.file.*;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    /**
     * All types load now; FML loads SERVER configs per world, later.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path dir = FMLPaths.CONFIGDIR.get();
        try { Files.createDirectories(dir); } catch (IOException e) { throw new UncheckedIOException(e); }
        spec.load(dir.resolve(modId + "-" + type.extension() + ".toml"));
    }
}
