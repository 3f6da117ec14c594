// Stand-in for ADQ's QuestGenerator: the board (one shared list), the templates read from
// config/adq_templates.toml (copied from a sample when missing), the board saved to the world
// folder, and ADQ's own generation, which the server's tick calls on a timer while the board has room.
package com.ladderstar.adq;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class QuestGenerator {
    public static final int GENERATION_INTERVAL_TICKS = 1200;
    private static List<CustomQuestTemplate> customTemplates = new ArrayList<>();
    private static final List<QuestModel> availableQuests = new ArrayList<>();

    public static class CustomQuestTemplate {
        public String name;
        public String description;
        public String weightClass;
        public double actualWeight;
        public List<String> rewards = new ArrayList<>();
        public String schematicName;
        public String pickupPos;
        public String dropoffPos;
        /** How many blocks the cargo is built of. */
        public int blockCount = 8;
    }

    public static List<QuestModel> getAvailableQuests() { return availableQuests; }

    public static void loadTemplates(Path file) {
        try {
            if (!Files.exists(file)) {
                try (InputStream sample = QuestGenerator.class.getResourceAsStream("/adq/adq_templates.toml")) {
                    Files.createDirectories(file.getParent());
                    Files.copy(sample, file);
                }
            }
            customTemplates.clear();
            List<Config> entries = new TomlParser().parse(file, com.electronwill.nightconfig.core.file.FileNotFoundAction.THROW_ERROR).get("templates");
            for (Config entry : entries) {
                CustomQuestTemplate t = new CustomQuestTemplate();
                t.name = entry.get("name");
                t.description = entry.getOrElse("description", "");
                t.weightClass = entry.getOrElse("weightClass", "light");
                t.actualWeight = entry.<Number>getOrElse("actualWeight", 0).doubleValue();
                t.rewards = new ArrayList<>(entry.<List<String>>getOrElse("rewards", List.of()));
                t.schematicName = entry.getOrElse("schematicName", t.name);
                t.pickupPos = entry.getOrElse("pickupPos", "");
                t.dropoffPos = entry.getOrElse("dropoffPos", "");
                t.blockCount = entry.getIntOrElse("blockCount", 8);
                customTemplates.add(t);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static CustomQuestTemplate template(String schematicName) {
        return customTemplates.stream().filter(t -> t.schematicName.equals(schematicName)).findFirst().orElse(null);
    }

    static void tick(MinecraftServer server) {
        if (server.getTickCount() % GENERATION_INTERVAL_TICKS == 0 && availableQuests.size() < ADQConfig.MAX_ACTIVE_QUESTS.get()) {
            generateQuest(server.overworld(), null);
        }
    }

    /** ADQ's own generation: any template, a route anywhere within the configured distances. */
    public static void generateQuest(ServerLevel level, UUID requestingPlayer) {
        if (customTemplates.isEmpty()) return;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        CustomQuestTemplate t = customTemplates.get(random.nextInt(customTemplates.size()));
        BlockPos start = new BlockPos(random.nextInt(-2000, 2000), 64, random.nextInt(-2000, 2000));
        BlockPos end = start.offset(random.nextInt(ADQConfig.MIN_DISTANCE.get(), ADQConfig.MAX_DISTANCE.get() + 1), 0, 0);
        QuestModel quest = new QuestModel(UUID.randomUUID(), t.name, t.description, start, end, t.weightClass, t.actualWeight, new ArrayList<>(t.rewards));
        quest.setSchematicName(t.schematicName);
        availableQuests.add(quest);
        saveQuests();
    }

    /** Writes the board to <world>/adq_quests.dat. */
    public static void saveQuests() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ListTag list = new ListTag();
        for (QuestModel quest : List.copyOf(availableQuests)) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", quest.getQuestId());
            tag.putString("name", quest.getName());
            tag.putIntArray("start", new int[]{quest.getStartingPos().getX(), quest.getStartingPos().getY(), quest.getStartingPos().getZ()});
            tag.putIntArray("end", new int[]{quest.getEndingPos().getX(), quest.getEndingPos().getY(), quest.getEndingPos().getZ()});
            tag.putDouble("actualWeight", quest.getActualWeight());
            if (quest.getAcceptedBy() != null) tag.putUUID("acceptedBy", quest.getAcceptedBy());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("quests", list);
        try {
            Files.createDirectories(server.getWorldPath());
            Files.writeString(server.getWorldPath().resolve("adq_quests.dat"), root.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
