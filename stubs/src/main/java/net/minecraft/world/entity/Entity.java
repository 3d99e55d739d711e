// Stand-in for Minecraft's Entity: something of a registered type living in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public EntityType getType() {
        return type;
    }
}
