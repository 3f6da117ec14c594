package com.privavel.laglessadq;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional bridge to FTB Quests, reached only by reflection. When its classes are absent,
 * initialize() catches the failure and does nothing.
 */
public final class FtbQuestsIntegration {
    private static final Set<UUID> UNLOCKED = ConcurrentHashMap.newKeySet();
    private static volatile boolean registered;
    private FtbQuestsIntegration() {}

    public static void initialize() {
        // The flag is set only after register succeeds, so a failed attempt leaves it false and a
        // later call tries again.
        if (registered) return;
        try {
            Class<?> completed = Class.forName("dev.ftb.mods.ftbquests.events.ObjectCompletedEvent");
            Object event = completed.getField("TASK").get(null);
            Class<?> eventClass = Class.forName("dev.architectury.event.Event");
            Class<?> actorClass = Class.forName("dev.architectury.event.EventActor");
            // The proxy answers every call with EventResult.PASS, including calls to methods other
            // than act.
            Object listener = Proxy.newProxyInstance(actorClass.getClassLoader(), new Class<?>[] { actorClass }, (proxy, method, args) -> {
                if ("act".equals(method.getName()) && args != null && args.length == 1) {
                    onTaskCompleted(args[0]);
                }
                Class<?> result = Class.forName("dev.architectury.event.EventResult");
                return result.getField("PASS").get(null);
            });
            eventClass.getMethod("register", Object.class).invoke(event, listener);
            registered = true;
        } catch (Throwable ignored) { }
    }

    private static void onTaskCompleted(Object event) {
        try {
            if (!LaglessAdqConfig.ENABLE_FTB_QUESTS_INTEGRATION.get()) return;
            Object task = event.getClass().getMethod("getTask").invoke(event);
            // Unboxes the hasTag result. The tag is read from config on each event, so edits apply
            // without re-registering.
            boolean tagged = (Boolean) task.getClass().getMethod("hasTag", String.class).invoke(task, LaglessAdqConfig.FTB_UNLOCK_TAG.get());
            if (!tagged) return;
            for (Object member : (List<?>) event.getClass().getMethod("getOnlineMembers").invoke(event)) {
                if (member instanceof ServerPlayer player) {
                    // The unlock set is kept in memory only and is never saved. Keying by UUID
                    // makes repeat completions harmless, but the message is still sent each time.
                    UNLOCKED.add(player.getUUID());
                    player.sendSystemMessage(Component.literal("[ADQ Tweaks] Special delivery contracts unlocked."));
                }
            }
        } catch (Throwable ignored) { }
    }

    /**
     * A null player counts as not unlocked.
     */
    public static boolean unlocked(ServerPlayer player) { return player != null && UNLOCKED.contains(player.getUUID()); }
}
