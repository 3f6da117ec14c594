// Stand-in for FTB Quests' Task: a quest task with tags; completing it for a player fires
// ObjectCompletedEvent.TASK with the online members of that player's team.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

public class Task {
    private final Set<String> tags;

    public Task(String... tags) { this.tags = Set.of(tags); }

    public boolean hasTag(String tag) { return tags.contains(tag); }

    public void complete(ServerPlayer player) {
        List<ServerPlayer> team = player.getServer().getPlayerList().getPlayers().stream()
            .filter(p -> FTBTeamsAPI.api().getManager().arePlayersInSameTeam(player.getUUID(), p.getUUID())).toList();
        ObjectCompletedEvent.TASK.invoker().act(new ObjectCompletedEvent.TaskEvent(this, team));
    }
}
