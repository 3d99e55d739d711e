// Stand-in for NeoForge's BlockEvent: something happening to a block state in a level, here a
// player breaking it.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * Carries no block position, unlike NeoForge's BlockEvent, which has getPos.
 */
public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockState state;

    protected BlockEvent(Level level, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * Cannot be cancelled here, unlike NeoForge's BreakEvent.
     */
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockState state, Player player) {
            super(level, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
