// Stand-in for Minecraft's StateDefinition: the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final List<Property<?>> properties;

    public StateDefinition(List<Property<?>> properties) {
        this.properties = properties;
    }

    /** Gives null when the block has no property of that name. */
    public Property<?> getProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }
}
