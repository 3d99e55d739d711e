// Stand-in for Minecraft's Level: one dimension of the world and the blocks placed in it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.tryParse("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.tryParse("the_nether"));
    public static final ResourceKey<Level> END = new ResourceKey<>(ResourceLocation.tryParse("the_end"));

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    /** The stand-in server only holds server-side levels. */
    public boolean isClientSide() {
        return false;
    }

    /**
     * A position never set gives null here; Minecraft gives air.
     */
    public BlockState getBlockState(BlockPos pos) {
        return blocks.get(pos);
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
