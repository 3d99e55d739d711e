// Stand-in for Minecraft's Holder: a registered thing's handle, here only its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {

    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
    }
}
