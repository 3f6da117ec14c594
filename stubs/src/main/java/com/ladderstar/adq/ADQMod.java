// Stand-in for ADQ's mod class: registers ADQ's config, reads its templates and ticks its deliveries.
package com.ladderstar.adq;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("adq")
public class ADQMod {
    public ADQMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, ADQConfig.SPEC);
        QuestGenerator.loadTemplates(FMLPaths.CONFIGDIR.get().resolve("adq_templates.toml"));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            DeliveryTracker.tick(event.getServer());
            QuestGenerator.tick(event.getServer());
        });
    }
}
