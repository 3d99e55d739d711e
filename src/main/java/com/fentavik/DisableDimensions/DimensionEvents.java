/*
 * NeoForge event handlers that enforce disabled dimensions and turn in-game actions into unlock
 * progress. onTeleport cancels travel into a disabled dimension unless the traveller is a
 * whitelisted player. Server-side block breaks, main-hand block clicks and player kills are
 * matched against DimConfig.unlockRules. Each match goes to handleProgress, which counts the event
 * and either whitelists the player or reports progress. All decisions read DimConfig's static
 * state, so they follow whatever load() or the mutators last set.
 */
package com.fentavik.DisableDimensions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class DimensionEvents {
    @SubscribeEvent
    public void onTeleport(EntityTravelToDimensionEvent e) {
        ResourceLocation target = e.getDimension().location();
        if (!DimConfig.isDisabled(target)) return;
        Entity ent = e.getEntity();
        if (ent instanceof Player p) {
            // Whitelisted players pass even though the dimension is disabled.
            if (DimConfig.isWhitelisted(target, p.getUUID())) return;
            e.setCanceled(true);
            if (DimConfig.showMessages) p.sendSystemMessage(Component.literal(DimConfig.getDisabledMessage(target)));
            return;
        }
        // Non-player entities are always stopped from entering a disabled dimension.
        e.setCanceled(true);
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent e) {
        if (!DimConfig.enableEventUnlocks) return;
        // Counting happens only on the server side, where DimConfig's progress is updated and
        // saved.
        if (e.getLevel().isClientSide()) return;
        if (e.getPlayer() == null) return;
        handleBlockCheck(e.getPlayer(), e.getState());
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (!DimConfig.enableEventUnlocks) return;
        if (e.getEntity().level().isClientSide()) return;
        // The event fires once per hand; only the main hand's counts, so one click counts once.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        BlockState state = e.getLevel().getBlockState(e.getPos());
        handleBlockCheck(e.getEntity(), state);
    }

    private void handleBlockCheck(Player p, BlockState state) {
        // The block's registry id, compared against the id stored in each BLOCK rule.
        ResourceLocation blockId = state.getBlock().builtInRegistryHolder().key().location();

        for (Map.Entry<ResourceLocation, List<DimConfig.UnlockRule>> entry : DimConfig.unlockRules.entrySet()) {
            ResourceLocation dim = entry.getKey();
            // No progress is counted toward a dimension the player has already unlocked.
            if (DimConfig.isWhitelisted(dim, p.getUUID())) continue;

            for (DimConfig.UnlockRule r : entry.getValue()) {
                if (r.type != DimConfig.TriggerType.BLOCK) continue;
                if (!blockId.equals(r.id)) continue;
                if (!blockStateMatches(state, r)) continue;
                // One action can advance several rules, across several dimensions.
                handleProgress(dim, p, r);
            }
        }
    }

    private boolean blockStateMatches(BlockState state, DimConfig.UnlockRule rule) {
        for (Map.Entry<String, String> st : rule.blockStates.entrySet()) {
            Property<?> prop = state.getBlock().getStateDefinition().getProperty(st.getKey());
            // A rule naming a property the block lacks never matches that block.
            if (prop == null) return false;
            String real = state.getValue(prop).toString();
            // Values are compared as text, ignoring case. Example: axis "Y" in the config matches
            // a block whose axis is y.
            if (!real.equalsIgnoreCase(st.getValue())) return false;
        }
        return true;
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent e) {
        if (!DimConfig.enableEventUnlocks) return;
        // Only deaths whose damage source's entity is a player are credited, to that player.
        if (!(e.getSource().getEntity() instanceof Player p)) return;
        if (p.level().isClientSide()) return;
        ResourceLocation killed = e.getEntity().getType().builtInRegistryHolder().key().location();

        for (Map.Entry<ResourceLocation, List<DimConfig.UnlockRule>> entry : DimConfig.unlockRules.entrySet()) {
            ResourceLocation dim = entry.getKey();
            if (DimConfig.isWhitelisted(dim, p.getUUID())) continue;

            for (DimConfig.UnlockRule r : entry.getValue()) {
                if (r.type != DimConfig.TriggerType.ENTITY) continue;
                if (!killed.equals(r.id)) continue;
                handleProgress(dim, p, r);
            }
        }
    }

    private void handleProgress(ResourceLocation dim, Player p, DimConfig.UnlockRule rule) {
        UUID playerId = p.getUUID();
        // Read before incrementing so that a step stopped by the cap can be detected.
        int before = DimConfig.getProgress(dim, playerId, rule);
        int after = DimConfig.incrementProgress(dim, playerId, rule);

        // An unchanged count, which happens once the cap is reached, sends no message and triggers
        // no unlock check.
        if (after <= before) return;

        if (DimConfig.areAllRulesSatisfied(dim, playerId)) {
            // addWhitelist also clears this dimension's progress. The unlock message is sent only
            // when the player was newly added.
            boolean changed = DimConfig.addWhitelist(dim, playerId);
            if (changed && DimConfig.showMessages) {
                String msg = DimConfig.unlockMessage.replace("%dim%", DimConfig.prettyDimensionName(dim));
                p.sendSystemMessage(Component.literal(msg));
            }
            return;
        }

        if (DimConfig.showMessages) {
            // Example: a zombie rule with count 5 after the second kill shows "Nether requires
            // Zombie (2/5)" in gray (§7).
            p.sendSystemMessage(Component.literal("§7" + DimConfig.formatRequirementLine(dim, rule, after)));
        }
    }
}
