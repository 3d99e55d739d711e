// Stand-in for Minecraft's EntityType: a registered kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class EntityType {
    private final Holder.Reference<EntityType> holder;

    public EntityType(ResourceLocation id) {
        this.holder = new Holder.Reference<>(new ResourceKey<>(id));
    }

    public Holder.Reference<EntityType> builtInRegistryHolder() {
        return holder;
    }
}
