// Stand-in for Minecraft's EntitySelector: here only a player name.
package net.minecraft.commands.arguments.selector;

public record EntitySelector(String playerName) {}
