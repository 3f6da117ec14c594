// Stand-in for Minecraft's CommandSourceStack: the console (permission 4, no entity, overworld) or a player.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return player; }

    public ServerLevel getLevel() { return player == null ? server.overworld() : player.serverLevel(); }

    public boolean hasPermission(int level) { return (player == null ? 4 : player.getPermissionLevel()) >= level; }

    /**
     * broadcastToAdmins is ignored here, while the game also sends the message on to operators
     * when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }

    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
