// Stand-in for FTB Teams' API: a player is in their own team unless put in a named party team.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {}

    public static API api() { return API; }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        public TeamManager getManager() { return manager; }
    }

    public static final class TeamManager {
        private final Map<UUID, String> teams = new ConcurrentHashMap<>();

        public void joinParty(UUID player, String team) { teams.put(player, team); }

        public boolean arePlayersInSameTeam(UUID a, UUID b) {
            return a.equals(b) || teams.containsKey(a) && Objects.equals(teams.get(a), teams.get(b));
        }
    }
}
