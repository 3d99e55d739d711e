// Stand-in for Minecraft's ResourceKey: the key of a registered thing, such as a level.
package net.minecraft.resources;

/**
 * Lacks the registry name, so equal ids from different registries give equal keys.
 */
public record ResourceKey<T>(ResourceLocation location) {
}
