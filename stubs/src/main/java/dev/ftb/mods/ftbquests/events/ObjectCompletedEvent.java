// Stand-in for FTB Quests' ObjectCompletedEvent: TASK fires when a team completes a task.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent<T> {
    public static final Event<EventActor<TaskEvent>> TASK = EventFactory.createEventResult();

    private final T object;
    private final List<ServerPlayer> onlineMembers;

    /**
     * The event carries no team progress data here, unlike FTB Quests, whose event also gives the
     * team's quest data.
     */
    public ObjectCompletedEvent(T object, List<ServerPlayer> onlineMembers) { this.object = object; this.onlineMembers = onlineMembers; }

    public T getObject() { return object; }
    public List<ServerPlayer> getOnlineMembers() { return onlineMembers; }

    public static class TaskEvent extends ObjectCompletedEvent<Task> {
        public TaskEvent(Task task, List<ServerPlayer> onlineMembers) { super(task, onlineMembers); }

        public Task getTask() { return getObject(); }
    }
}
