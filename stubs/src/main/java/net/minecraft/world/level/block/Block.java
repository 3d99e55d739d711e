// Stand-in for Minecraft's Block: a registered block and its state properties.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final Holder.Reference<Block> holder;
    private final StateDefinition stateDefinition;

    public Block(ResourceLocation id, List<Property<?>> properties) {
        this.holder = new Holder.Reference<>(new ResourceKey<>(id));
        this.stateDefinition = new StateDefinition(properties);
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }
}
