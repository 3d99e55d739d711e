// Stand-in for Minecraft's BuiltInRegistries: a small fixed set of the game's blocks and entity
// types, enough to try every kind of unlock rule.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>();

    static {
        // Only these ids exist, with string property values; Minecraft registers all vanilla
        // entries, with typed values such as integer ages.
        for (String name : List.of("stone", "obsidian", "crying_obsidian", "ancient_debris")) block(name);
        block("oak_log", new Property<>("axis", List.of("x", "y", "z")));
        block("wheat", new Property<>("age", List.of("0", "1", "2", "3", "4", "5", "6", "7")));
        for (String name : List.of("player", "zombie", "skeleton", "blaze", "enderman", "ender_dragon", "cow")) {
            ResourceLocation id = ResourceLocation.tryParse(name);
            ENTITY_TYPE.register(id, new EntityType(id));
        }
    }

    private static void block(String name, Property<?>... properties) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        BLOCK.register(id, new Block(id, List.of(properties)));
    }
}
