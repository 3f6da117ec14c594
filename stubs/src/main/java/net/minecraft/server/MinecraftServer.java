// Stand-in for Minecraft's MinecraftServer: an overworld and a nether in a world folder, the player
// list, commands, and a tick that runs queued tasks, counts ticks and posts ServerTickEvent.Post.
// Whoever calls tickServer() is the server thread.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldPath;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    /** When true, every message to the console or a player is printed to standard output. */
    public boolean echo;
    private volatile Thread serverThread;
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        // Only these ten structures exist, registered in code, while the game loads its structure
        // registry from data packs.
        MappedRegistry<Structure> structures = new MappedRegistry<>(() -> null);
        for (String id : List.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga",
                "pillager_outpost", "mineshaft", "stronghold", "fortress", "bastion_remnant")) {
            structures.register(ResourceLocation.withDefaultNamespace(id), new Structure());
        }
        structures.bindTag(StructureTags.VILLAGE, ChunkGenerator.VILLAGES.stream().map(ResourceLocation::parse).toList());
        registryAccess = RegistryAccess.of(Map.of(Registries.STRUCTURE, structures));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, 64, -64, 320, 40, worldPath.resolve("overworld")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 40, 0, 256, -1, worldPath.resolve("the_nether")));
    }

    /** Becomes the current server and lets the mods register their commands. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        for (int pending = tasks.size(); pending > 0; pending--) tasks.poll().run();
        levels.values().forEach(ServerLevel::tick);
        // Only the Post event is posted, while NeoForge also posts ServerTickEvent.Pre before each
        // tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void execute(Runnable task) { tasks.add(task); }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public int getTickCount() { return tickCount; }
    public Path getWorldPath() { return worldPath; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null); }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message.getString());
        if (echo) System.out.println("Server <- " + message.getString());
    }

    /**
     * Only each level's saved data is written, while the game also saves chunks and players.
     */
    public void saveAll() { levels.values().forEach(level -> level.getDataStorage().save()); }

    public void stop() {
        saveAll();
        // No ServerStoppingEvent or ServerStoppedEvent is posted here, unlike NeoForge's server.
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
