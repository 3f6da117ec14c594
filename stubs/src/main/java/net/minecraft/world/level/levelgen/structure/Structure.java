// Stand-in for Minecraft's Structure: registry entries only; generation is not modelled.
package net.minecraft.world.level.levelgen.structure;

public class Structure {}
