/*
 * Protects accepted quest cargo, which lives in sable sub-levels, and keeps score when players
 * tear it apart. Membership in a cargo is decided by belongsToCargo, using either split-from
 * parent links or a root UUID in the sub-level's user data. With forced protection on, breaks,
 * placements, explosions and mob griefing are blocked. Otherwise each player break on cargo is
 * logged to RECENT_BREAKS and counted in the per-quest DESTRUCTION ledger, which feeds the boss
 * bars, auto-cancels a quest at 80% destroyed and weights PvP reward shares. The server tick
 * drives beacons and boss bars every 20 ticks, and compass refreshes on a configured interval.
 */
package com.privavel.laglessadq;

import com.ladderstar.adq.CargoAssembler;
import com.ladderstar.adq.MarkerManager;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3d;

public final class LaglessCargoProtection {
    private static final Logger LOGGER = LogManager.getLogger("ADQ Tweaks");
    /**
     * Holds at most the 256 newest breaks because onBreak trims it, and every access synchronizes
     * on the deque itself.
     */
    private static final Deque<CargoBreakRecord> RECENT_BREAKS = new ArrayDeque<>();

    /**
     * Snapshot of one player break on cargo; nearbyPlayers lists the UUIDs of players within the
     * configured radius of the block at break time.
     */
    public record CargoBreakRecord(
            long gameTime,
            UUID questId,
            UUID cargoId,
            UUID breakerId,
            String breakerName,
            String blockId,
            String dimension,
            BlockPos position,
            List<UUID> nearbyPlayers
    ) {}

    private LaglessCargoProtection() {}

    /**
     * Copies under the lock so callers get an immutable list that later breaks cannot change.
     */
    public static List<CargoBreakRecord> recentBreaks() {
        synchronized (RECENT_BREAKS) {
            return List.copyOf(RECENT_BREAKS);
        }
    }

    /**
     * Searches every dimension's container in turn and returns the first match, or null when no
     * container holds the id.
     */
    public static SubLevel findSubLevel(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
            if (container == null) continue;
            SubLevel found = container.getSubLevel(id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A sub-level belongs to the cargo when it is the root, when the root appears in its
     * split-from ancestry, or when its user data carries the root UUID under LaglessADQCargoRoot.
     */
    public static boolean belongsToCargo(ServerSubLevel sub, UUID rootId, MinecraftServer server) {
        if (sub.getUniqueId().equals(rootId)) return true;

        UUID parent = sub.getSplitFromSubLevel();
        int guard = 0;
        // The guard caps the walk at 64 lookups, so a cyclic chain of split links cannot loop
        // forever. The walk also stops when a parent can't be found or isn't a ServerSubLevel.
        while (parent != null && guard++ < 64) {
            if (parent.equals(rootId)) return true;
            SubLevel parentSub = findSubLevel(server, parent);
            parent = parentSub instanceof ServerSubLevel parentServerSub
                    ? parentServerSub.getSplitFromSubLevel()
                    : null;
        }

        CompoundTag data = sub.getUserDataTag();
        return data != null
                && data.hasUUID("LaglessADQCargoRoot")
                && data.getUUID("LaglessADQCargoRoot").equals(rootId);
    }

    /**
     * Leaves the root itself in place; callers that want it gone remove it separately, as
     * despawnIfOverSplit does.
     */
    public static void removeDescendants(ServerLevel context, UUID rootId) {
        MinecraftServer server = context.getServer();
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
            if (container == null) continue;
            // Iterates over a copy because removeSubLevel changes the container while the loop is
            // running.
            for (ServerSubLevel sub : List.copyOf(container.getAllSubLevels())) {
                if (!sub.getUniqueId().equals(rootId)
                        && belongsToCargo(sub, rootId, server)) {
                    container.removeSubLevel(sub, SubLevelRemovalReason.REMOVED);
                }
            }
        }
    }

    /**
     * The check works per level, not per position: while any accepted, unfinished quest has its
     * root or a split piece in this level, the whole level counts as protected. The method always
     * returns false when forced protection is off.
     */
    private static boolean isProtectedCargoLevel(ServerLevel eventLevel) {
        if (!LaglessAdqConfig.FORCE_CARGO_PROTECTION.get()) return false;
        MinecraftServer server = eventLevel.getServer();

        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            // A quest counts only while it is accepted, not completed, and has a cargo id.
            if (quest.getAcceptedBy() == null || quest.isCompleted() || quest.getCargoEntityId() == null) continue;
            SubLevel sub = findSubLevel(server, quest.getCargoEntityId());
            if (!(sub instanceof ServerSubLevel root)) continue;

            if (root.getLevel() == eventLevel) {
                return true;
            }

            // The root sits in another level, so every container is scanned for split pieces of
            // this cargo that live in the event's level.
            for (ServerLevel level : server.getAllLevels()) {
                ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(level);
                if (container == null) continue;
                for (ServerSubLevel child : container.getAllSubLevels()) {
                    if (child.getLevel() == eventLevel
                            && belongsToCargo(child, quest.getCargoEntityId(), server)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Finds the first active quest whose root or split piece is in this level and whose plot
     * contains the block's centre, or returns null. For example, pos (3,64,-2) is tested as
     * (3.5,64.5,-1.5).
     */
    private static QuestModel questForCargoBlock(ServerLevel level, BlockPos pos) {
        MinecraftServer server = level.getServer();
        Vec3 center = Vec3.atCenterOf(pos);

        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            if (quest.getAcceptedBy() == null || quest.isCompleted() || quest.getCargoEntityId() == null) continue;
            SubLevel sub = findSubLevel(server, quest.getCargoEntityId());
            if (!(sub instanceof ServerSubLevel root)) continue;

            if (root.getLevel() == level && root.getPlot().contains(center)) {
                return quest;
            }

            for (ServerLevel candidate : server.getAllLevels()) {
                ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(candidate);
                if (container == null) continue;
                for (ServerSubLevel child : container.getAllSubLevels()) {
                    if (child.getLevel() == level
                            && belongsToCargo(child, quest.getCargoEntityId(), server)
                            && child.getPlot().contains(center)) {
                        return quest;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The count includes the root. A root split into three extra pieces gives 4, which despawns
     * the cargo, while 3 leaves it alone.
     */
    private static void despawnIfOverSplit(ServerLevel level, UUID rootId) {
        MinecraftServer server = level.getServer();
        int count = 0;

        for (ServerLevel candidate : server.getAllLevels()) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(candidate);
            if (container == null) continue;
            for (ServerSubLevel sub : container.getAllSubLevels()) {
                if (belongsToCargo(sub, rootId, server)) count++;
            }
        }

        if (count < 4) return;

        LOGGER.warn("[ADQ Tweaks] Despawning cargo {} after it split into {} parts", rootId, count);
        // Pieces go first because removeDescendants skips the root, which is then removed from its
        // own level's container.
        removeDescendants(level, rootId);
        SubLevel root = findSubLevel(server, rootId);
        if (root instanceof ServerSubLevel serverRoot) {
            ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(serverRoot.getLevel());
            if (container != null) container.removeSubLevel(serverRoot, SubLevelRemovalReason.REMOVED);
        }
    }

    /**
     * Runs at HIGHEST priority so the cancellation happens before handlers at lower priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaks that are not done by a server player on a ServerLevel are neither blocked nor
        // recorded.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        QuestModel quest = questForCargoBlock(level, event.getPos());
        if (quest == null) return;

        // Under forced protection the break is only cancelled. Nothing is logged, ledgered or
        // split-checked.
        if (LaglessAdqConfig.FORCE_CARGO_PROTECTION.get()) {
            event.setCanceled(true);
            return;
        }

        List<UUID> nearbyPlayers = new ArrayList<>();
        double radius = LaglessAdqConfig.NEARBY_PLAYER_RADIUS.get();
        // Squared distances avoid a square root; a radius of 16 compares against 256.
        double radiusSqr = radius * radius;

        // Distance is measured in 3D from each player in this level to the block's centre.
        for (ServerPlayer nearby : level.players()) {
            if (nearby.distanceToSqr(event.getPos().getX() + 0.5D,
                    event.getPos().getY() + 0.5D,
                    event.getPos().getZ() + 0.5D) <= radiusSqr) {
                nearbyPlayers.add(nearby.getUUID());
            }
        }

        CargoBreakRecord record = new CargoBreakRecord(
                level.getGameTime(),
                quest.getQuestId(),
                quest.getCargoEntityId(),
                player.getUUID(),
                player.getGameProfile().getName(),
                BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString(),
                level.dimension().location().toString(),
                event.getPos(),
                List.copyOf(nearbyPlayers)
        );

        // New records go at the tail and the oldest are dropped from the head until 256 remain.
        synchronized (RECENT_BREAKS) {
            RECENT_BREAKS.addLast(record);
            while (RECENT_BREAKS.size() > 256) RECENT_BREAKS.removeFirst();
        }

        LOGGER.info("[ADQ Tweaks] Cargo block break detected: quest={}, cargo={}, player={}, block={}, pos={}, nearbyPlayers={}",
                record.questId(),
                record.cargoId(),
                record.breakerName(),
                record.blockId(),
                record.position().toShortString(),
                record.nearbyPlayers().size());

        // The ledger is updated right away. The split check is queued with execute so it runs
        // after this event handler returns, when the break has been processed.
        recordDestruction(level, quest, player);
        level.getServer().execute(() -> despawnIfOverSplit(level, quest.getCargoEntityId()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Beacons and boss bars refresh every 20 ticks, which is once a second at the normal tick
        // rate.
        if ((server.getTickCount() % 20) == 0) {
            renderObjectiveBeacons(server);
            updateObjectiveBossBars(server);
        }
        // Compass refreshes run only when both the compass command and cargo PvP are enabled, and
        // then only every COMPASS_COMMAND_INTERVAL_TICKS ticks.
        if (!LaglessAdqConfig.ENABLE_COMPASS_COMMAND.get() || !LaglessAdqConfig.CARGO_PVP.get()) return;
        if (server.getTickCount() % LaglessAdqConfig.COMPASS_COMMAND_INTERVAL_TICKS.get() != 0) return;
        LaglessAdqCommands.refreshCompassTrackers(server);

        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            UUID acceptedBy = quest.getAcceptedBy();
            if (acceptedBy == null || quest.isCompleted()) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(acceptedBy);
            if (player == null) continue;
            // A failure for one player is logged at debug level and does not stop the loop for
            // other quests.
            try {
                MarkerManager.ensureAndCalibrateCompass(player, quest);
            } catch (Throwable t) {
                LOGGER.debug("[ADQ Tweaks] Compass refresh failed", t);
            }
        }
    }

    /**
     * Markers are sent only in the dimension where the accepting player currently is, and are
     * skipped while that player is offline.
     */
    private static void renderObjectiveBeacons(MinecraftServer server) {
        double radius = LaglessAdqConfig.OBJECTIVE_PARTICLE_RADIUS.get();
        double radiusSqr = radius * radius;
        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            if (quest.getAcceptedBy() == null || quest.isCompleted()) continue;
            ServerPlayer accepted = server.getPlayerList().getPlayer(quest.getAcceptedBy());
            if (accepted == null) continue;
            ServerLevel level = accepted.serverLevel();
            SubLevel cargo = quest.getCargoEntityId() == null ? null : findSubLevel(server, quest.getCargoEntityId());
            // A spawned cargo is marked where it is; until then, its starting position is marked.
            if (cargo instanceof ServerSubLevel serverSubLevel) {
                Vector3d position = serverSubLevel.logicalPose().position();
                emitBeacon(level, position.x(), position.y(), position.z(), radiusSqr);
            } else {
                BlockPos start = LaglessAdqSurface.resolve(accepted, quest.getStartingPos());
                emitBeacon(level, start.getX() + 0.5D, start.getY(), start.getZ() + 0.5D, radiusSqr);
            }
            BlockPos target = LaglessAdqSurface.resolve(accepted, quest.getEndingPos());
            if (target != null) {
                emitBeacon(level, target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, radiusSqr);
            }
        }
    }

    /**
     * Only viewers within the horizontal radius get particles, and height is ignored. Each gets an
     * END_ROD column from the minimum to the maximum build height, one particle every 4 blocks,
     * plus glow and villager bursts at the surface height.
     */
    private static void emitBeacon(ServerLevel level, double x, double surfaceY, double z, double radiusSqr) {
        for (ServerPlayer viewer : level.players()) {
            double dx = viewer.getX() - x;
            double dz = viewer.getZ() - z;
            if (dx * dx + dz * dz > radiusSqr) continue;
            for (int y = level.getMinBuildHeight(); y <= level.getMaxBuildHeight(); y += 4) {
                level.sendParticles(viewer, ParticleTypes.END_ROD, false, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            level.sendParticles(viewer, ParticleTypes.GLOW, false, x, surfaceY, z,
                    28, 1.8D, 0.8D, 1.8D, 0.02D);
            level.sendParticles(viewer, ParticleTypes.HAPPY_VILLAGER, false, x, surfaceY + 1.0D, z,
                    16, 1.4D, 0.8D, 1.4D, 0.02D);
        }
    }

    /**
     * Per-quest tally: destroyed counts every recorded break, and byPlayer counts breaks per
     * player UUID, which are later used as reward weights.
     */
    private static final class DestructionLedger {
        int destroyed;
        final Map<UUID, Integer> byPlayer = new HashMap<>();
    }

    /**
     * Keyed by quest id. recordDestruction and redistributeOnCompletion change it only while
     * synchronized on this map.
     */
    private static final Map<UUID, DestructionLedger> DESTRUCTION = new HashMap<>();

    /**
     * Counts the break, then cancels once at most a fifth of the original blocks remain. With 100
     * original blocks, 79 destroyed leaves 21 (105 > 100, keep going), and 80 destroyed leaves 20
     * (100 is not above 100, cancel).
     */
    private static void recordDestruction(ServerLevel level, QuestModel quest, ServerPlayer player) {
        synchronized (DESTRUCTION) {
            DestructionLedger ledger = DESTRUCTION.computeIfAbsent(quest.getQuestId(), ignored -> new DestructionLedger());
            ledger.destroyed++;
            ledger.byPlayer.merge(player.getUUID(), 1, Integer::sum);
            // An original count of 0 is treated as 1, so the first recorded break cancels such a
            // quest.
            int original = Math.max(1, quest.getOriginalBlockCount());
            int remaining = Math.max(0, original - ledger.destroyed);
            if (remaining * 5 > original) return;
            cancelDestroyedCargo(level, quest, ledger);
        }
    }

    /**
     * If the quest is already gone from the available list, the method returns, so rewards are
     * shared and cleanup runs only once. In PvP mode the full reward is shared (cancelled = true).
     * A failed cargo removal is logged, but the quest is still saved and its ledger dropped.
     */
    private static void cancelDestroyedCargo(ServerLevel level, QuestModel quest, DestructionLedger ledger) {
        List<QuestModel> available = QuestGenerator.getAvailableQuests();
        if (!available.remove(quest)) return;
        if (LaglessAdqConfig.CARGO_PVP.get()) redistributeReward(level.getServer(), quest, ledger, true, 0);
        try {
            CargoAssembler.removeCargo(level, quest);
        } catch (Throwable t) {
            LOGGER.warn("[ADQ Tweaks] Cargo cleanup failed", t);
        }
        QuestGenerator.saveQuests();
        DESTRUCTION.remove(quest.getQuestId());
        LOGGER.warn("[ADQ Tweaks] Auto-cancelled quest {} after destruction ledger {}", quest.getQuestId(), ledger.destroyed);
    }

    /**
     * One bar per quest id, reused across refreshes so players stay attached between updates.
     */
    private static final Map<UUID, ServerBossEvent> BOSSBARS = new HashMap<>();

    /**
     * Each active quest gets a bar named and filled by blocks left. For example, 30 of 120 left
     * gives progress 0.25. Bars for quests that are no longer active are emptied and dropped.
     */
    private static void updateObjectiveBossBars(MinecraftServer server) {
        Map<UUID, ServerBossEvent> active = new HashMap<>();
        double radius = LaglessAdqConfig.OBJECTIVE_BOSSBAR_RADIUS.get();
        double radiusSqr = radius * radius;
        for (QuestModel quest : QuestGenerator.getAvailableQuests()) {
            if (quest.getAcceptedBy() == null || quest.isCompleted()) continue;
            DestructionLedger ledger = DESTRUCTION.get(quest.getQuestId());
            int original = Math.max(1, quest.getOriginalBlockCount());
            int destroyed = ledger == null ? 0 : ledger.destroyed;
            int remaining = Math.max(0, original - destroyed);
            ServerBossEvent bar = BOSSBARS.computeIfAbsent(quest.getQuestId(), ignored -> new ServerBossEvent(
                    Component.empty(),
                    BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS));
            bar.setName(Component.literal(
                    quest.getName() + " \u2014 " + remaining + "/" + original + " blocks left"));
            bar.setProgress(Math.max(0.0F, Math.min(1.0F, remaining / (float) original)));
            active.put(quest.getQuestId(), bar);
            for (ServerLevel level : server.getAllLevels()) {
                for (ServerPlayer player : level.players()) {
                    // The player's own Y is used, so only horizontal distance to the starting
                    // position counts. Players in every level are tested against it.
                    boolean nearby = player.distanceToSqr(quest.getStartingPos().getX(), player.getY(), quest.getStartingPos().getZ()) <= radiusSqr;
                    if (nearby) bar.addPlayer(player);
                    else bar.removePlayer(player);
                }
            }
        }
        // Detaching players before removal keeps stale bars from lingering on clients.
        BOSSBARS.entrySet().removeIf(entry -> {
            if (active.containsKey(entry.getKey())) return false;
            entry.getValue().removeAllPlayers();
            return true;
        });
    }

    /**
     * Recipients are online contributors other than the owner and the owner's teammates. Each
     * weight is that player's break count, and the total is taken over recipients only, so offline
     * destroyers' breaks don't shrink anyone's share.
     */
    private static void redistributeReward(
            MinecraftServer server,
            QuestModel quest,
            DestructionLedger ledger,
            boolean cancelled,
            int remaining) {
        UUID owner = quest.getAcceptedBy();
        List<ServerPlayer> recipients = new ArrayList<>();
        for (UUID contributor : ledger.byPlayer.keySet()) {
            if (contributor.equals(owner) || sameTeam(owner, contributor)) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(contributor);
            if (player != null) recipients.add(player);
        }
        if (recipients.isEmpty()) return;

        int totalWeight = recipients.stream()
                .mapToInt(player -> ledger.byPlayer.getOrDefault(player.getUUID(), 0))
                .sum();
        if (totalWeight <= 0) return;

        // Without cancellation, the two steps give min(1, destroyedFraction × reductionScale).
        // With 100 original blocks, 40 remaining and scale 1, the first step gives 1 − 0.6 = 0.4,
        // and the second gives 0.6. A cancelled quest shares the full reward.
        double amountScale = cancelled
                ? 1.0D
                : Math.max(0.0D, 1.0D - (1.0D - Math.min(1.0D, remaining / (double) Math.max(1, quest.getOriginalBlockCount())))
                * getRewardReductionScale());
        if (!cancelled) amountScale = 1.0D - amountScale;

        for (String rewardString : quest.getRewards()) {
            try {
                ItemStack parsed = parseReward(server, rewardString);
                if (parsed.isEmpty()) continue;
                int base = parsed.getCount();
                String itemName = parsed.getItem().toString();
                for (ServerPlayer player : recipients) {
                    int weight = ledger.byPlayer.getOrDefault(player.getUUID(), 0);
                    // Each share is rounded on its own, so shares can add up to more or less than
                    // base × scale. For example, base 10, scale 0.6 and weight 3 of 4 give 4.5,
                    // which rounds to 5.
                    int amount = (int) Math.round(base * amountScale * weight / totalWeight);
                    if (amount <= 0) continue;
                    ItemStack stack = parsed.copyWithCount(amount);
                    // Inventory.add leaves any part that didn't fit in the stack, and that part is
                    // dropped at the player.
                    if (!player.getInventory().add(stack)) player.drop(stack, false);
                    player.sendSystemMessage(Component.literal("[ADQ Tweaks] PvP cargo share: " + amount + " " + itemName));
                }
            } catch (RuntimeException e) {
                LOGGER.warn("[ADQ Tweaks] PvP cargo reward {} could not be shared", rewardString, e);
            }
        }
    }

    /**
     * Accepts either an SNBT compound starting with "{" or "namespace:path[:count]".
     * "minecraft:diamond:5" gives 5 diamonds, "minecraft:diamond" gives 1, and anything with fewer
     * than two parts gives an empty stack. A bad count throws NumberFormatException, which the
     * caller catches.
     */
    private static ItemStack parseReward(MinecraftServer server, String rewardString) {
        String trimmed = rewardString.trim();
        if (trimmed.startsWith("{")) {
            try {
                CompoundTag tag = TagParser.parseTag(trimmed);
                return ItemStack.parse(server.registryAccess(), tag).orElse(ItemStack.EMPTY);
            } catch (Exception ignored) {
                return ItemStack.EMPTY;
            }
        }
        String[] parts = trimmed.split(":");
        if (parts.length < 2) return ItemStack.EMPTY;
        int count = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]));
        // An id that maps to air, or isn't found, yields an empty stack, which the caller skips.
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /**
     * Reads REWARD_REDUCTION_SCALE by reflection and calls its get(). Any failure along the way
     * falls back to 1.0.
     */
    private static double getRewardReductionScale() {
        try {
            Class<?> adqConfig = Class.forName("com.ladderstar.adq.ADQConfig");
            Object value = adqConfig.getField("REWARD_REDUCTION_SCALE").get(null);
            return ((Number) value.getClass().getMethod("get").invoke(value)).doubleValue();
        } catch (Throwable ignored) {
            return 1.0D;
        }
    }

    /**
     * Removing the ledger while holding the lock means a quest's shares are paid at most once.
     * remaining is the block count left at completion and sets the fraction shared.
     */
    public static void redistributeOnCompletion(MinecraftServer server, QuestModel quest, int remaining) {
        if (!LaglessAdqConfig.CARGO_PVP.get()) return;
        synchronized (DESTRUCTION) {
            DestructionLedger ledger = DESTRUCTION.remove(quest.getQuestId());
            if (ledger != null) redistributeReward(server, quest, ledger, false, remaining);
        }
    }

    /**
     * Uses reflection so the class runs without FTB Teams present. A null owner never counts as a
     * teammate.
     */
    private static boolean sameTeam(UUID owner, UUID destroyer) {
        if (owner == null) return false;
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            Object manager = api.getClass().getMethod("getManager").invoke(api);
            return (Boolean) manager.getClass()
                    .getMethod("arePlayersInSameTeam", UUID.class, UUID.class)
                    .invoke(manager, owner, destroyer);
        } catch (Throwable ignored) {
            // FTB Teams is optional; a failed lookup counts as different teams.
            return false;
        }
    }

    /**
     * Cancels any entity block placement in a level that isProtectedCargoLevel reports as
     * protected.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level && isProtectedCargoLevel(level)) {
            event.setCanceled(true);
        }
    }

    /**
     * Clearing the affected-block list lets the explosion go off but destroys no blocks in that
     * level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level && isProtectedCargoLevel(level)) {
            event.getAffectedBlocks().clear();
        }
    }

    /**
     * Stops mobs from destroying blocks anywhere in a protected level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobBreak(LivingDestroyBlockEvent event) {
        if (event.getEntity().level() instanceof ServerLevel level && isProtectedCargoLevel(level)) {
            event.setCanceled(true);
        }
    }

}
