package com.privavel.laglessadq;

import com.ladderstar.adq.ADQConfig;
import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;
import com.privavel.laglessadq.mixin.QuestGeneratorAccessor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads the mods once per test JVM through the stand-in loader (the Mixin agent weaves them), then
 * gives each test a fresh stand-in server whose ticks the test drives.
 */
abstract class GameTest {
    static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("adq-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.loadMods(GAME_DIR);
    }

    MinecraftServer server;
    ServerLevel overworld;

    @BeforeEach
    void startServer() throws IOException {
        LaglessAdqConfig.SPEC.load(GAME_DIR.resolve("config/adq_tweaks-common.toml"));
        ADQConfig.SPEC.load(GAME_DIR.resolve("config/adq-common.toml"));
        QuestGenerator.loadTemplates(GAME_DIR.resolve("config/adq_templates.toml"));
        QuestGenerator.getAvailableQuests().clear();
        open(Files.createTempDirectory(GAME_DIR, "world"));
    }

    /** Starts a server on the world folder; the test's thread becomes its server thread. */
    void open(Path world) {
        server = new MinecraftServer(world);
        overworld = server.overworld();
        server.start();
        server.tickServer();
    }

    /** Stops the server, starts one on the world folder and has Steve ask for a quest on an empty board. */
    void restartAndGenerate(Path world) {
        server.stop();
        open(world);
        board().clear();
        run(join("Steve", 0, 0, 4), "adq_tweaks generate");
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    ServerPlayer join(String name, int x, int z, int permissionLevel) {
        return server.getPlayerList().join(name, overworld, x, z, permissionLevel);
    }

    /** Runs a command as the player (or the console when null) and returns what it was last told. */
    String run(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), command);
        List<String> messages = player == null ? server.consoleMessages : player.messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tickServer();
    }

    /** Ticks until the condition holds; asynchronous chunk scans finish on other threads. */
    void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            server.tickServer();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached");
    }

    static List<QuestGenerator.CustomQuestTemplate> templates() {
        return QuestGeneratorAccessor.laglessAdq$getCustomTemplates();
    }

    static List<QuestModel> board() {
        return QuestGenerator.getAvailableQuests();
    }

    /** Accepts the quest on the board and walks to its pickup so that the cargo spawns. */
    QuestModel acceptAndSpawnCargo(ServerPlayer player, QuestModel quest) {
        QuestBoardMenuHandler.handleQuestAccept(player, quest.getQuestId());
        player.teleportTo(overworld, quest.getStartingPos().getX() + 0.5, 64, quest.getStartingPos().getZ() + 0.5);
        ticks(1);
        return quest;
    }
}
