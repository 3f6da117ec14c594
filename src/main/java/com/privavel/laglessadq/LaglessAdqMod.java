/*
 * Entry point: the constructor registers the common config, adds command registration and the
 * cargo-protection handlers to the NeoForge game bus, and tries FTB Quests integration, which does
 * nothing if those classes are absent.
 */
package com.privavel.laglessadq;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(LaglessAdqMod.MOD_ID)
public final class LaglessAdqMod {
    public static final String MOD_ID = "adq_tweaks";

    public LaglessAdqMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, LaglessAdqConfig.SPEC);
        NeoForge.EVENT_BUS.addListener(LaglessAdqCommands::register);
        NeoForge.EVENT_BUS.register(LaglessCargoProtection.class);
        FtbQuestsIntegration.initialize();
    }

}
