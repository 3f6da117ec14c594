package com.privavel.laglessadq;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModLoadTest extends GameTest {
    @Test
    void loaderWritesTheConfigAndReadsTheUsersEdits() throws Exception {
        Path file = GAME_DIR.resolve("config/adq_tweaks-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("[generation]") && written.contains("cooldown_ticks = 1200"), written);
        assertTrue(written.contains("#Reject route endpoints whose loaded surface contains fluid."), written);
        // An edit takes effect at the next load; a value out of its range falls back to the default.
        Files.writeString(file, written.replace("cooldown_ticks = 1200", "cooldown_ticks = 600")
            .replace("cargo_spawn_trigger_distance = 16", "cargo_spawn_trigger_distance = 3"));
        new ModContainer(LaglessAdqMod.MOD_ID).registerConfig(ModConfig.Type.COMMON, LaglessAdqConfig.SPEC);
        assertEquals(600, LaglessAdqConfig.COOLDOWN_TICKS.get());
        assertEquals(16, LaglessAdqConfig.CARGO_SPAWN_TRIGGER_DISTANCE.get());
        // The commands and the mixin-woven ADQ classes are in place.
        assertTrue(run(null, "adq_tweaks config").contains("cooldown=600 ticks"));
        assertEquals(3, templates().size());
    }
}
