// Stand-in for Minecraft's LivingEntity: here also any mob.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, UUID uuid, double x, double y, double z) { super(level, uuid, x, y, z); }
}
