// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName());
        return (T) values.get(property);
    }
}
