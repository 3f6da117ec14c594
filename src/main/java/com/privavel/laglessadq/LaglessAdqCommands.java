/*
 * Registers the /adq_tweaks command tree and keeps the objective compass targets players ask for.
 * status, generate, debug and config need permission level 2, and they report on or drive
 * LaglessQuestEngine and the config values. compass is open to any player: it calibrates a compass
 * toward an accepted contract's objective and stores the viewer-to-quest pair in COMPASS_TRACKERS.
 * refreshCompassTrackers re-calibrates each stored compass and drops pairs whose viewer is offline
 * or whose quest has finished.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.MarkerManager;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class LaglessAdqCommands {
    /**
     * Maps viewer UUID to quest id, one entry per viewer, so a later successful compass command
     * replaces that viewer's previous target.
     */
    private static final Map<UUID, UUID> COMPASS_TRACKERS = new ConcurrentHashMap<>();
    private LaglessAdqCommands() {}

    public static void register(RegisterCommandsEvent event) {
        // compass has no permission check; its optional contractPlayer argument lets a viewer
        // track another player's contract, and without it the viewer's own contract is used.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("adq_tweaks")
            .then(Commands.literal("status").requires(source -> source.hasPermission(2))
                .executes(ctx -> status(ctx.getSource())))
            .then(Commands.literal("generate").requires(source -> source.hasPermission(2))
                .executes(ctx -> generate(ctx.getSource())))
            .then(Commands.literal("debug").requires(source -> source.hasPermission(2))
                .executes(ctx -> debug(ctx.getSource())))
            .then(Commands.literal("config").requires(source -> source.hasPermission(2))
                .executes(ctx -> config(ctx.getSource())))
            .then(Commands.literal("compass")
                .executes(ctx -> compass(ctx.getSource(), null))
                .then(Commands.argument("contractPlayer", EntityArgument.player())
                    .executes(ctx -> compass(ctx.getSource(), EntityArgument.getPlayer(ctx, "contractPlayer")))));
        event.getDispatcher().register(root);
    }

    private static int status(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("ADQ Tweaks is active: " + LaglessQuestEngine.status()), false);
        return 1;
    }

    private static int config(CommandSourceStack source) {
        String settings = "neverGenerateChunks=" + LaglessAdqConfig.NEVER_GENERATE_CHUNKS.get()
            + ", budget=" + LaglessAdqConfig.WORK_BUDGET_PER_TICK.get() + "/tick"
            + ", candidates=" + LaglessAdqConfig.CANDIDATE_LIMIT.get()
            + ", timeout=" + LaglessAdqConfig.TIMEOUT_TICKS.get() + " ticks"
            + ", cooldown=" + LaglessAdqConfig.COOLDOWN_TICKS.get() + " ticks";
        source.sendSuccess(() -> Component.literal(settings), false);
        return 1;
    }

    private static int generate(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // A console or command-block source has no player entity, so the request is made with a
        // null player UUID.
        UUID player = source.getEntity() instanceof ServerPlayer p ? p.getUUID() : null;
        LaglessQuestEngine.request(level, player, true);
        source.sendSuccess(() -> Component.literal("ADQ Tweaks generation request handled. Current status: " + LaglessQuestEngine.status()), false);
        return 1;
    }

    private static int debug(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            String message = LaglessQuestEngine.createDebugQuest(source.getLevel(), player);
            source.sendSuccess(() -> Component.literal("[ADQ Tweaks] " + message), false);
            // The exit code is chosen from the message text, so a failure counts as 0 only while
            // createDebugQuest starts failure messages with exactly this prefix.
            return message.startsWith("Debug quest failed") ? 0 : 1;
        }
        source.sendFailure(Component.literal("The ADQ debug quest must be run by a player."));
        return 0;
    }

    private static int compass(CommandSourceStack source, ServerPlayer contractPlayer) {
        if (!(source.getEntity() instanceof ServerPlayer player)) { source.sendFailure(Component.literal("This command must be run by a player.")); return 0; }
        // Compass tracking is refused unless cargo_pvp is on.
        if (!LaglessAdqConfig.CARGO_PVP.get()) { source.sendFailure(Component.literal("PvP objective tracking is disabled in ADQ Tweaks config.")); return 0; }
        ServerPlayer owner = contractPlayer == null ? player : contractPlayer;
        // Takes the first quest in list order that the owner accepted and has not completed; if
        // the owner holds two such quests, the earlier one wins and the other is never considered.
        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            if (owner.getUUID().equals(quest.getAcceptedBy()) && !quest.isCompleted()) {
                try {
                    MarkerManager.ensureAndCalibrateCompass(player, quest);
                    // The tracker is recorded only after calibration returns normally, so a thrown
                    // error leaves no entry behind.
                    COMPASS_TRACKERS.put(player.getUUID(), quest.getQuestId());
                    player.sendSystemMessage(Component.literal("[ADQ Tweaks] Compass provided and calibrated to " + owner.getGameProfile().getName() + "'s objective."));
                    return 1;
                } catch (Throwable ignored) {
                    player.sendSystemMessage(Component.literal("[ADQ Tweaks] Could not set the delivery compass."));
                    return 0;
                }
            }
        }
        player.sendSystemMessage(Component.literal("[ADQ Tweaks] That player has no active accepted contract."));
        return 0;
    }

    public static void refreshCompassTrackers(MinecraftServer server) {
        // With either switch off, nothing is refreshed or removed; stored entries stay and resume
        // once both switches are on.
        if (!LaglessAdqConfig.CARGO_PVP.get() || !LaglessAdqConfig.ENABLE_COMPASS_COMMAND.get()) return;
        // removeIf visits each entry; returning true drops it and returning false keeps it.
        COMPASS_TRACKERS.entrySet().removeIf(entry -> {
            ServerPlayer viewer = server.getPlayerList().getPlayer(entry.getKey());
            QuestModel quest = QuestGenerator.getAvailableQuests().stream()
                .filter(q -> q.getQuestId().equals(entry.getValue()) && !q.isCompleted()).findFirst().orElse(null);
            // An entry is dropped when its viewer is not online (getPlayer gives null) or when its
            // quest is gone from the available list or is completed.
            if (viewer == null || quest == null) return true;
            // A calibration failure keeps the entry, so it is tried again on the next refresh.
            try { MarkerManager.ensureAndCalibrateCompass(viewer, quest); } catch (Throwable ignored) { return false; }
            return false;
        });
    }
}
