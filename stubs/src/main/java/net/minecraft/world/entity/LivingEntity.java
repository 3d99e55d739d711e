// Stand-in for Minecraft's LivingEntity: an entity that can die, such as a mob or a player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }
}
