// Stand-in for Minecraft's ServerPlayer: keeps the messages, particles and boss bars it was sent, and
// prints messages when the server echoes them (the start program).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public record SentParticle(ParticleOptions type, double x, double y, double z, int count) {}

    private final MinecraftServer server;
    private final int permissionLevel;
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<SentParticle> particles = new ArrayList<>();
    public final Set<ServerBossEvent> bossBars = new java.util.LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel, double x, double y, double z) {
        super(level, profile, x, y, z);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public int getPermissionLevel() { return permissionLevel; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        String text = (overlay ? "[action bar] " : "") + message.getString();
        messages.add(text);
        if (server.echo) System.out.println(getGameProfile().getName() + " <- " + text);
    }

    /** What does not fit in the inventory lands in the level at the player's feet. */
    public void drop(ItemStack stack, boolean throwRandomly) { serverLevel().droppedItems.add(stack.copyWithCount(stack.getCount())); }
}
