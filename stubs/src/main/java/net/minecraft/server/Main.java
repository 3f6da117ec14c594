// Stand-in for Minecraft's dedicated server main: loads the mods on the class path, opens the flat
// world in ./world, lets the players named on the command line join ("Name" or "Name@x,z"; the first
// is an operator), ticks 20 times a second and reads console lines: "command" runs as the console,
// "Name: command" as that player, and "Name: !move x y z", "!accept N", "!break x y z",
// "!place x y z", "!board" do what a game client lets the player do. "stop" or the end of input
// saves the world and exits.
package net.minecraft.server;

import com.ladderstar.adq.QuestBoardMenuHandler;
import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;
import com.ladderstar.adq.client.QuestBoardScreen;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.ModLoader;

public final class Main {
    private static volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("").toAbsolutePath();
        ModLoader.loadMods(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        server.echo = true;
        for (int i = 0; i < args.length; i++) {
            String[] spec = args[i].split("@");
            String[] xz = spec.length > 1 ? spec[1].split(",") : new String[]{"0", "0"};
            server.getPlayerList().join(spec[0], server.overworld(), Integer.parseInt(xz[0].trim()), Integer.parseInt(xz[1].trim()), i == 0 ? 4 : 0);
            System.out.println(spec[0] + " joined the game");
        }
        server.start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                // Typing stop is matched here and never reaches the command dispatcher, unlike the
                // game, where stop is a command.
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> handle(server, command));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            server.execute(() -> running = false);
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            server.tickServer();
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
        server.stop();
        System.out.println("Stopped; the world is saved.");
        System.exit(0);
    }

    private static void handle(MinecraftServer server, String line) {
        int colon = line.indexOf(": ");
        ServerPlayer player = colon > 0 ? server.getPlayerList().getPlayerByName(line.substring(0, colon)) : null;
        String text = player == null ? line : line.substring(colon + 2).trim();
        if (player == null || !text.startsWith("!")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), text);
            return;
        }
        String[] a = text.split(" +");
        String name = player.getGameProfile().getName();
        ServerLevel level = player.serverLevel();
        List<QuestModel> board = QuestGenerator.getAvailableQuests();
        switch (a[0]) {
            case "!move" -> {
                int x = Integer.parseInt(a[1]), y = Integer.parseInt(a[2]), z = Integer.parseInt(a[3]);
                BlockPos from = player.blockPosition();
                for (QuestModel quest : board) {
                    if (player.getUUID().equals(quest.getAcceptedBy()) && quest.getCargoEntityId() != null
                            && ServerSubLevelContainer.getContainer(level).getSubLevel(quest.getCargoEntityId()) instanceof ServerSubLevel cargo) {
                        ServerSubLevelContainer.move(cargo, level, x - from.getX(), y - from.getY(), z - from.getZ());
                    }
                }
                player.teleportTo(level, x + 0.5, y, z + 0.5);
                System.out.println(name + " is at " + player.blockPosition().toShortString());
            }
            case "!accept" -> {
                int n = Integer.parseInt(a[1]);
                if (n < 1 || n > board.size()) System.out.println("No contract " + n + " on the board");
                else QuestBoardMenuHandler.handleQuestAccept(player, board.get(n - 1).getQuestId());
            }
            case "!break", "!place" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                // Placing always puts oak planks, while in the game the placed block comes from
                // the item the player holds.
                boolean done = a[0].equals("!break") ? level.destroyBlock(player, pos) : level.placeBlock(player, pos, Blocks.OAK_PLANKS.defaultBlockState());
                System.out.println(name + (done ? " did " : " was refused ") + a[0].substring(1) + " at " + pos.toShortString());
            }
            case "!board" -> {
                for (int i = 0; i < board.size(); i++) {
                    QuestModel q = board.get(i);
                    System.out.println((i + 1) + ". " + q.getName() + ": " + q.getStartingPos().toShortString() + " -> "
                        + q.getEndingPos().toShortString() + (q.getAcceptedBy() == null ? "" : " (accepted)"));
                }
                // In the game this screen exists only on the client, but here it is built on the
                // server thread.
                QuestBoardScreen screen = new QuestBoardScreen();
                System.out.println("Board screen: " + screen.pageCount + " page(s), page 1 shows " + screen.slotTexts);
                screen.onClose();
            }
            default -> System.out.println("Unknown action " + a[0]);
        }
    }
}
