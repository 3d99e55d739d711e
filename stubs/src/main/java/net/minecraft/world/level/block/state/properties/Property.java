// Stand-in for Minecraft's block-state Property: a named property and the values it may take.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }
}
