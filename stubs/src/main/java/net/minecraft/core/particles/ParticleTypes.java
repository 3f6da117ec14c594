// Stand-in for Minecraft's ParticleTypes: the particles the mods send.
package net.minecraft.core.particles;

/**
 * Only four types here, none registered, unlike Minecraft.
 */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");

    private ParticleTypes() {}
}
