// Stand-in for Minecraft's ServerBossEvent: name, progress and the players who see it.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private Component name;
    private float progress = 1.0F;
    private final java.util.Set<ServerPlayer> players = new java.util.HashSet<>();

    /**
     * Colour and overlay are ignored here, while the game's boss event keeps both and sends them
     * to players.
     */
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { this.name = name; }

    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }

    public void addPlayer(ServerPlayer player) { players.add(player); player.bossBars.add(this); }
    public void removePlayer(ServerPlayer player) { players.remove(player); player.bossBars.remove(this); }
    public void removeAllPlayers() { java.util.List.copyOf(players).forEach(this::removePlayer); }
}
