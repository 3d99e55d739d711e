// Stand-in for Minecraft's Registry: things of one kind by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public void register(ResourceLocation id, T value) {
        byId.put(id, value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    /** Gives null for an id that is not registered. */
    public T get(ResourceLocation id) {
        return byId.get(id);
    }
}
