/*
 * Hooks into FTB Quests task completion through reflection, so the mod loads and runs without FTB
 * Quests or Architectury present, and records which players have completed a task carrying the
 * configured unlock tag. initialize registers a proxy listener on the task-completed event. Each
 * completion goes through onTaskCompleted, which checks the config toggle and the tag, then adds
 * each online member's UUID to a world-saved set. unlocked reads that same set, so both paths
 * share the one SavedData instance kept in overworld storage.
 */
package com.privavel.laglessadq;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FtbQuestsIntegration {
    private static final Logger LOGGER = LogManager.getLogger("ADQ Tweaks");
    /**
     * Set only after registration succeeds, so a failed attempt (Class.forName throws when a class
     * is absent) leaves it false and a later initialize call tries again; volatile makes the flag
     * visible across threads.
     */
    private static volatile boolean registered;
    private FtbQuestsIntegration() {}

    public static void initialize() {
        if (registered) return;
        try {
            Class<?> completed = Class.forName("dev.ftb.mods.ftbquests.events.ObjectCompletedEvent");
            Object event = completed.getField("TASK").get(null);
            Class<?> eventClass = Class.forName("dev.architectury.event.Event");
            Class<?> actorClass = Class.forName("dev.architectury.event.EventActor");
            // The listener is a dynamic proxy implementing EventActor, so no compile-time
            // dependency on Architectury is needed; only a one-argument "act" call is forwarded,
            // and the handler answers EventResult.PASS, which does not interrupt the event.
            Object listener = Proxy.newProxyInstance(actorClass.getClassLoader(), new Class<?>[] { actorClass }, (proxy, method, args) -> {
                if ("act".equals(method.getName()) && args != null && args.length == 1) {
                    onTaskCompleted(args[0]);
                }
                Class<?> result = Class.forName("dev.architectury.event.EventResult");
                return result.getField("PASS").get(null);
            });
            // Event.register takes a generic listener whose erased parameter type is Object, hence
            // the lookup by Object.class.
            eventClass.getMethod("register", Object.class).invoke(event, listener);
            registered = true;
        } catch (Throwable ignored) { }
    }

    /**
     * Every step is reflective, and any failure (missing method, null task, wrong return type) is
     * caught and logged as a warning instead of escaping into the FTB event.
     */
    private static void onTaskCompleted(Object event) {
        try {
            if (!LaglessAdqConfig.ENABLE_FTB_QUESTS_INTEGRATION.get()) return;
            Object task = event.getClass().getMethod("getTask").invoke(event);
            // The Boolean result is unboxed, so a null return throws and ends in the catch below.
            boolean tagged = (Boolean) task.getClass().getMethod("hasTag", String.class).invoke(task, LaglessAdqConfig.FTB_UNLOCK_TAG.get());
            if (!tagged) return;
            for (Object member : (List<?>) event.getClass().getMethod("getOnlineMembers").invoke(event)) {
                // Only members that are ServerPlayer instances are recorded and messaged.
                if (member instanceof ServerPlayer player) {
                    // The unlock set is saved with the world, so a restart keeps it. Keying by UUID
                    // makes repeat completions harmless, but the message is still sent each time.
                    Unlocks unlocks = Unlocks.get(player.getServer());
                    if (unlocks.players.add(player.getUUID())) unlocks.setDirty();
                    player.sendSystemMessage(Component.literal("[ADQ Tweaks] Special delivery contracts unlocked."));
                }
            }
        } catch (Throwable t) {
            LOGGER.warn("[ADQ Tweaks] FTB Quests task completion could not be handled", t);
        }
    }

    /**
     * A null player yields false; otherwise the saved set is loaded or created, so the first query
     * on a fresh world creates an empty entry.
     */
    public static boolean unlocked(ServerPlayer player) { return player != null && Unlocks.get(player.getServer()).players.contains(player.getUUID()); }

    /** The unlocked players, kept in overworld storage. */
    private static final class Unlocks extends SavedData {
        /**
         * A concurrent key set, so lookups in unlocked and additions from completion handling need
         * no extra locking.
         */
        private final Set<UUID> players = ConcurrentHashMap.newKeySet();

        static Unlocks get(MinecraftServer server) {
            // computeIfAbsent returns the cached instance or builds one, through load when saved
            // data exists and the no-argument constructor otherwise; using the overworld gives one
            // set per server whatever dimension the player is in.
            return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(Unlocks::new, Unlocks::load), "adq_tweaks_special_unlocks");
        }

        static Unlocks load(CompoundTag tag, HolderLookup.Provider ignored) {
            Unlocks unlocks = new Unlocks();
            ListTag list = tag.getList("players", Tag.TAG_COMPOUND);
            // Each entry is a compound holding a single "uuid" field; getList returns an empty
            // list when the key is absent, so missing data loads as no unlocks.
            for (int i = 0; i < list.size(); i++) unlocks.players.add(list.getCompound(i).getUUID("uuid"));
            return unlocks;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignored) {
            // Writes the same list-of-compounds layout that load reads back.
            ListTag list = new ListTag();
            for (UUID id : players) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("uuid", id);
                list.add(entry);
            }
            tag.put("players", list);
            return tag;
        }
    }
}
