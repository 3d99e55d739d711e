/*
 * Builds the /dimensions command tree for Brigadier and runs each subcommand against the static
 * state held in DimConfig: the disabled-dimension set, per-dimension messages, unlock triggers and
 * player whitelists. register must be called with the server's dispatcher, and every subcommand
 * sits under a single permission-level-2 check on the root literal. Trigger subcommands take
 * free-form spec text, which splitSpecs cuts at ';' and the block or entity parser turns into
 * ParsedBlockSpec or ParsedEntitySpec records before they become UnlockRule entries. formatRule
 * renders a rule as one line of text, and the remove subcommand both compares against that exact
 * text and offers it as suggestions, so the two must stay in step.
 */
package com.fentavik.DisableDimensions;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Holds only static members and keeps no state of its own; every change goes to DimConfig's static
 * fields and collections.
 */
public class DimensionsCommand {
    /**
     * Builds the whole tree as one chain and registers it once at the end. Each executes lambda
     * returns the Brigadier result value: 1 for success and 0 where sendFailure is used. Dimension
     * arguments are plain resource ids, so suggestions list loaded levels but a typed id outside
     * that list still reaches DimConfig.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {

        // The permission requirement on the root covers every subcommand below it, because
        // Brigadier only descends into the children of a node the source may use.
        var root = Commands.literal("dimensions")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            MinecraftServer server = src.getServer();

                            // The listing walks server.levelKeys(), so only dimensions the server
                            // currently has loaded appear, each with the state DimConfig reports
                            // for it.
                            src.sendSuccess(() -> Component.literal("§6--- Loaded Dimensions ---"), false);
                            for (ResourceKey<Level> dim : server.levelKeys()) {
                                ResourceLocation id = dim.location();
                                boolean disabled = DimConfig.isDisabled(id);
                                // The text is built into a local first because sendSuccess takes a
                                // supplier, and the lambda can only capture an effectively final
                                // variable. The § sequences are Minecraft legacy formatting codes.
                                String line = "§e" + DimConfig.prettyDimensionName(id)
                                        + " §8(" + id + ")"
                                        + " §7= " + (disabled ? "§cDISABLED" : "§aENABLED");
                                src.sendSuccess(() -> Component.literal(line), false);
                            }
                            return 1;
                        })
                )
                .then(Commands.literal("toggle")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(DimensionsCommand::suggestDimensions)
                                .executes(ctx -> {
                                    // The id is toggled whether or not a level with that id is
                                    // loaded.
                                    ResourceLocation id = ResourceLocationArgument.getId(ctx, "id");
                                    // The returned flag is read as the new state: true is shown as
                                    // DISABLED and false as ENABLED.
                                    boolean state = DimConfig.toggleDimension(id);
                                    String line = "§f" + DimConfig.prettyDimensionName(id)
                                            + " §8(" + id + ")"
                                            + " §7→ " + (state ? "§cDISABLED" : "§aENABLED");
                                    ctx.getSource().sendSuccess(() -> Component.literal(line), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("messages")
                        .then(Commands.literal("on")
                                .executes(c -> {
                                    // The DimConfig field is assigned directly, so
                                    // DimConfig.save() follows right away to record the change
                                    // with the rest of the config.
                                    DimConfig.showMessages = true;
                                    DimConfig.save();
                                    c.getSource().sendSuccess(() -> Component.literal("§aMessages enabled."), false);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("off")
                                .executes(c -> {
                                    DimConfig.showMessages = false;
                                    DimConfig.save();
                                    c.getSource().sendSuccess(() -> Component.literal("§cMessages disabled."), false);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6--- Dimension Messages ---"), false);
                                    // The generic entry is always printed first and falls back to
                                    // the built-in text when no generic key is stored, so this
                                    // line appears even when the map is empty.
                                    String generic = DimConfig.messages.getOrDefault("generic", "§cThis dimension is disabled.");
                                    ctx.getSource().sendSuccess(() -> Component.literal("§7generic §8= §f" + generic), false);

                                    // Custom keys leave out generic and are sorted as plain
                                    // strings, which keeps the order stable between calls.
                                    List<String> keys = DimConfig.messages.keySet().stream()
                                            .filter(k -> !"generic".equals(k))
                                            .sorted()
                                            .toList();

                                    if (keys.isEmpty()) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§8(no custom messages)"), false);
                                        return 1;
                                    }

                                    for (String key : keys) {
                                        String value = DimConfig.messages.get(key);
                                        // Keys are stored as strings. Those that parse as resource
                                        // ids get the pretty dimension label, and anything else is
                                        // shown raw.
                                        ResourceLocation id = ResourceLocation.tryParse(key);
                                        String label = (id != null) ? (DimConfig.prettyDimensionName(id) + " §8(" + id + ")") : key;
                                        ctx.getSource().sendSuccess(() -> Component.literal("§e" + label + " §8= §f" + value), false);
                                    }
                                    return 1;
                                })
                        )
                        .then(Commands.literal("set")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                                    String message = StringArgumentType.getString(ctx, "message");
                                                    // The message is handed to DimConfig.setMessage
                                                    // under the dimension id; no save call is made here.
                                                    DimConfig.setMessage(dim, message);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("§aMessage set for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("clear")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestMessageDimensions)
                                        .executes(ctx -> {
                                            ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                            // Passing null to setMessage is the way a custom
                                            // message is dropped for this id.
                                            DimConfig.setMessage(dim, null);
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("§aCustom message removed for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.literal("events")
                        .then(Commands.literal("on")
                                .executes(c -> {
                                    // Only this flag changes, and save is called right after, as
                                    // with the messages switch.
                                    DimConfig.enableEventUnlocks = true;
                                    DimConfig.save();
                                    c.getSource().sendSuccess(() -> Component.literal("§aEvent unlocks enabled."), false);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("off")
                                .executes(c -> {
                                    DimConfig.enableEventUnlocks = false;
                                    DimConfig.save();
                                    c.getSource().sendSuccess(() -> Component.literal("§cEvent unlocks disabled."), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("trigger")
                        .then(Commands.literal("list")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .executes(ctx -> listTriggers(ctx, null))
                                        .then(Commands.literal("block")
                                                .executes(ctx -> listTriggers(ctx, DimConfig.TriggerType.BLOCK))
                                        )
                                        .then(Commands.literal("entity")
                                                .executes(ctx -> listTriggers(ctx, DimConfig.TriggerType.ENTITY))
                                        )
                                )
                        )
                        .then(Commands.literal("add")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .then(Commands.literal("block")
                                                .then(Commands.argument("spec", StringArgumentType.greedyString())
                                                        .suggests(DimensionsCommand::suggestBlockSpecs)
                                                        .executes(DimensionsCommand::addBlockRules)
                                                )
                                        )
                                        .then(Commands.literal("entity")
                                                .then(Commands.argument("spec", StringArgumentType.greedyString())
                                                        .suggests(DimensionsCommand::suggestEntitySpecs)
                                                        .executes(DimensionsCommand::addEntityRules)
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("remove")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .then(Commands.argument("trigger", StringArgumentType.greedyString())
                                                .suggests(DimensionsCommand::suggestExistingTriggers)
                                                .executes(ctx -> {
                                                    ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                                    // The input is trimmed so stray spaces from the
                                                    // greedy argument don't break the exact match
                                                    // against formatRule.
                                                    String trg = StringArgumentType.getString(ctx, "trigger").trim();

                                                    List<DimConfig.UnlockRule> rules = DimConfig.unlockRules.get(dim);
                                                    if (rules == null || rules.isEmpty()) {
                                                        ctx.getSource().sendFailure(Component.literal("§cNo triggers for this dimension."));
                                                        return 0;
                                                    }

                                                    // A linear scan finds the first rule whose formatted
                                                    // text equals the input. Two rules that format the
                                                    // same can't be told apart, so each call removes
                                                    // only the earlier one.
                                                    int idx = -1;
                                                    for (int i = 0; i < rules.size(); i++) {
                                                        if (formatRule(rules.get(i)).equals(trg)) {
                                                            idx = i;
                                                            break;
                                                        }
                                                    }
                                                    if (idx < 0) {
                                                        ctx.getSource().sendFailure(Component.literal("§cTrigger not found."));
                                                        return 0;
                                                    }

                                                    // Removes by index, using the position found above.
                                                    var removed = rules.remove(idx);
                                                    // An emptied list is dropped from the map, so later
                                                    // lookups take the rules == null path, as this
                                                    // handler and listTriggers do.
                                                    if (rules.isEmpty()) DimConfig.unlockRules.remove(dim);
                                                    DimConfig.save();

                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("§aRemoved trigger from " + DimConfig.prettyDimensionName(dim)
                                                                    + " §8(" + dim + ") §7= §f" + formatRule(removed)),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.literal("whitelist")
                        .then(Commands.literal("add")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> {
                                                    ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                                    // EntityArgument.player resolves to an online
                                                    // ServerPlayer, but the whitelist itself records
                                                    // only the UUID.
                                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                                    // changed is false when the UUID was already
                                                    // present. Both outcomes return 1, and only the
                                                    // reply text differs.
                                                    boolean changed = DimConfig.addWhitelist(dim, p.getUUID());
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal(changed
                                                                    ? "§aWhitelisted: " + p.getGameProfile().getName() + " -> " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"
                                                                    : "§eAlready whitelisted: " + p.getGameProfile().getName() + " -> " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("remove")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> {
                                                    ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                                    // changed is false when the UUID wasn't in the set;
                                                    // as with add, the result is 1 either way.
                                                    boolean changed = DimConfig.removeWhitelist(dim, p.getUUID());
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal(changed
                                                                    ? "§aRemoved from whitelist: " + p.getGameProfile().getName() + " -> " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"
                                                                    : "§ePlayer was not whitelisted: " + p.getGameProfile().getName() + " -> " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                            false
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("list")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .executes(ctx -> {
                                            ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                            // Read straight from the map, so a missing set and an
                                            // empty set give the same reply.
                                            Set<UUID> wl = DimConfig.dimensionWhitelist.get(dim);
                                            if (wl == null || wl.isEmpty()) {
                                                ctx.getSource().sendSuccess(
                                                        () -> Component.literal("§eWhitelist is empty for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                        false
                                                );
                                                return 1;
                                            }
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("§6Whitelist for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")§6:"),
                                                    false
                                            );
                                            // Entries are printed as sorted UUID strings, not
                                            // names, because the set holds only UUIDs and those
                                            // players may be offline.
                                            List<String> lines = wl.stream().map(UUID::toString).sorted().toList();
                                            for (String line : lines) {
                                                ctx.getSource().sendSuccess(() -> Component.literal("§7" + line), false);
                                            }
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("clear")
                                .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                        .suggests(DimensionsCommand::suggestDimensions)
                                        .executes(ctx -> {
                                            ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
                                            // The helper handles a dimension with no whitelist
                                            // entry; the reply is the same either way.
                                            DimConfig.clearWhitelist(dim);
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("§aWhitelist cleared for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.literal("reset")
                        .executes(c -> {
                            // DimConfig.reset does all the resetting; this handler only reports
                            // it.
                            DimConfig.reset();
                            c.getSource().sendSuccess(() -> Component.literal("§aAll settings reset to default."), false);
                            return 1;
                        })
                );

        d.register(root);
    }

    /**
     * Parses the whole spec first and touches unlockRules only when every spec in the list parsed,
     * so one bad entry adds nothing. Example: 'minecraft:furnace[lit=true,count=3];
     * minecraft:stone' yields two rules, the furnace with state lit=true and count 3 and the stone
     * with count 1, and the command returns 2.
     */
    private static int addBlockRules(CommandContext<CommandSourceStack> ctx) {
        ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
        String spec = StringArgumentType.getString(ctx, "spec");

        List<ParsedBlockSpec> parsed = parseBlockSpecList(spec);
        if (parsed.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§cInvalid block spec."));
            return 0;
        }

        // computeIfAbsent creates the dimension's list on first use, and that same list object is
        // then appended to in place.
        List<DimConfig.UnlockRule> rules = DimConfig.unlockRules.computeIfAbsent(dim, k -> new ArrayList<>());
        for (ParsedBlockSpec p : parsed) {
            DimConfig.UnlockRule r = new DimConfig.UnlockRule();
            r.type = DimConfig.TriggerType.BLOCK;
            r.id = p.blockId;
            // The parsed state entries are copied into the rule's own blockStates map.
            r.blockStates.putAll(p.states);
            r.requiredCount = p.requiredCount;
            // Rules are appended with no duplicate check, so adding the same spec twice gives two
            // entries.
            rules.add(r);
        }
        DimConfig.save();

        ctx.getSource().sendSuccess(
                () -> Component.literal("§aAdded " + parsed.size() + " block trigger(s) to " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                false
        );

        // A second UnlockRule is built per spec only to format the echo line and is not added to
        // unlockRules. Its fields must mirror the loop above, or the echo will differ from what
        // was stored.
        for (ParsedBlockSpec p : parsed) {
            DimConfig.UnlockRule r = new DimConfig.UnlockRule();
            r.type = DimConfig.TriggerType.BLOCK;
            r.id = p.blockId;
            r.blockStates.putAll(p.states);
            r.requiredCount = p.requiredCount;
            ctx.getSource().sendSuccess(() -> Component.literal("§7- " + formatRule(r)), false);
        }

        // The number of rules added becomes the command result.
        return parsed.size();
    }

    /**
     * Same flow as addBlockRules, but entity specs carry only an id and a count, since the entity
     * parser drops any other bracket key.
     */
    private static int addEntityRules(CommandContext<CommandSourceStack> ctx) {
        ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
        String spec = StringArgumentType.getString(ctx, "spec");

        List<ParsedEntitySpec> parsed = parseEntitySpecList(spec);
        if (parsed.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§cInvalid entity spec."));
            return 0;
        }

        List<DimConfig.UnlockRule> rules = DimConfig.unlockRules.computeIfAbsent(dim, k -> new ArrayList<>());
        for (ParsedEntitySpec p : parsed) {
            DimConfig.UnlockRule r = new DimConfig.UnlockRule();
            r.type = DimConfig.TriggerType.ENTITY;
            r.id = p.entityId;
            r.requiredCount = p.requiredCount;
            rules.add(r);
        }
        DimConfig.save();

        ctx.getSource().sendSuccess(
                () -> Component.literal("§aAdded " + parsed.size() + " entity trigger(s) to " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                false
        );

        // Mirrors the rule fields set above, only to build the echo line.
        for (ParsedEntitySpec p : parsed) {
            DimConfig.UnlockRule r = new DimConfig.UnlockRule();
            r.type = DimConfig.TriggerType.ENTITY;
            r.id = p.entityId;
            r.requiredCount = p.requiredCount;
            ctx.getSource().sendSuccess(() -> Component.literal("§7- " + formatRule(r)), false);
        }

        return parsed.size();
    }

    /**
     * A null filter means every type. The no-rules and no-match cases both report success with
     * result 1, while a listing returns how many rules were shown.
     */
    private static int listTriggers(CommandContext<CommandSourceStack> ctx, DimConfig.TriggerType filter) {
        ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
        List<DimConfig.UnlockRule> rules = DimConfig.unlockRules.get(dim);
        if (rules == null || rules.isEmpty()) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("§eNo triggers for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                    false
            );
            return 1;
        }

        // The filtered list is a separate snapshot, so the loop below reads it and not the stored
        // list.
        List<DimConfig.UnlockRule> filtered = rules.stream()
                .filter(r -> filter == null || r.type == filter)
                .toList();

        if (filtered.isEmpty()) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("§eNo matching triggers for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")"),
                    false
            );
            return 1;
        }

        ctx.getSource().sendSuccess(
                () -> Component.literal("§6Triggers for " + DimConfig.prettyDimensionName(dim) + " §8(" + dim + ")§6:"),
                false
        );
        for (DimConfig.UnlockRule r : filtered) {
            ctx.getSource().sendSuccess(() -> Component.literal("§7" + formatRule(r)), false);
        }
        return filtered.size();
    }

    /**
     * Offers the ids of the levels the server has loaded, and SharedSuggestionProvider.suggest
     * keeps only those matching what has been typed.
     */
    private static CompletableFuture<Suggestions> suggestDimensions(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(ctx.getSource().getServer().levelKeys().stream()
                .map(k -> k.location().toString()), b);
    }

    /**
     * Suggests only ids that already have a custom message, sorted, with the generic key left out.
     */
    private static CompletableFuture<Suggestions> suggestMessageDimensions(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(
                DimConfig.messages.keySet().stream()
                        .filter(k -> !"generic".equals(k))
                        .sorted(),
                b
        );
    }

    /**
     * Reads the dimension argument that is already parsed, so the trigger suggestions depend on
     * it. They are formatRule strings, the same text the remove handler compares against.
     */
    private static CompletableFuture<Suggestions> suggestExistingTriggers(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
        List<DimConfig.UnlockRule> rules = DimConfig.unlockRules.get(dim);
        if (rules == null) return SharedSuggestionProvider.suggest(List.of(), b);
        return SharedSuggestionProvider.suggest(rules.stream().map(DimensionsCommand::formatRule), b);
    }

    /**
     * Renders a rule as one line. Entity rules give 'entity:<target>', plus ' [count=N]' with a
     * leading space when N > 1. Block rules put sorted state pairs and then the count in one
     * bracket; for example, states {lit=true, facing=north} with count 2 give
     * 'block:<target>[facing=north,lit=true,count=2]'. Any other type falls back to
     * DimConfig.formatRuleKey. The target label comes from DimConfig.prettyRuleTargetName.
     */
    private static String formatRule(DimConfig.UnlockRule r) {
        String target = DimConfig.prettyRuleTargetName(r);
        if (r.type == DimConfig.TriggerType.ENTITY) {
            return r.requiredCount > 1 ? "entity:" + target + " [count=" + r.requiredCount + "]" : "entity:" + target;
        }
        if (r.type == DimConfig.TriggerType.BLOCK) {
            List<String> extras = new ArrayList<>();
            if (r.blockStates != null && !r.blockStates.isEmpty()) {
                // Keys are sorted so the text doesn't depend on the map's iteration order. The
                // remove handler matches on this text, so it has to be repeatable between calls.
                var keys = new ArrayList<>(r.blockStates.keySet());
                Collections.sort(keys);
                for (String key : keys) extras.add(key + "=" + r.blockStates.get(key));
            }
            // A count of 1 is left out, so a rule added with count=1 prints with no count at all.
            if (r.requiredCount > 1) extras.add("count=" + r.requiredCount);
            if (extras.isEmpty()) return "block:" + target;
            return "block:" + target + "[" + String.join(",", extras) + "]";
        }
        return DimConfig.formatRuleKey(r);
    }

    /**
     * The result of parsing one block spec. requiredCount starts at 1, so a spec without count=
     * means one.
     */
    private static class ParsedBlockSpec {
        ResourceLocation blockId;
        Map<String, String> states = new HashMap<>();
        int requiredCount = 1;
    }

    /**
     * The result of parsing one entity spec, with the same default count of 1.
     */
    private static class ParsedEntitySpec {
        ResourceLocation entityId;
        int requiredCount = 1;
    }

    /**
     * All-or-nothing: the first spec that fails to parse or has no id makes this return an empty
     * list, which the caller reports as invalid. Null input also gives an empty list.
     */
    private static List<ParsedBlockSpec> parseBlockSpecList(String spec) {
        List<ParsedBlockSpec> out = new ArrayList<>();
        if (spec == null) return out;
        for (String raw : splitSpecs(spec)) {
            ParsedBlockSpec parsed = parseSingleBlockSpec(raw);
            if (parsed == null || parsed.blockId == null) return List.of();
            out.add(parsed);
        }
        return out;
    }

    /**
     * Accepts 'id' or 'id[key=value,...]'. Without '[' the whole trimmed text is parsed as the id;
     * tryParse may return null, and the list parser then rejects the spec. With '[', the last ']'
     * closes the bracket, so any text after it is ignored.
     */
    private static ParsedBlockSpec parseSingleBlockSpec(String spec) {
        if (spec == null) return null;
        String s = spec.trim();
        if (s.isEmpty()) return null;

        ParsedBlockSpec out = new ParsedBlockSpec();
        int lb = s.indexOf('[');
        if (lb < 0) {
            out.blockId = ResourceLocation.tryParse(s);
            return out;
        }
        int rb = s.lastIndexOf(']');
        // A missing ']' makes lastIndexOf return -1, which also fails this check.
        if (rb < lb) return null;

        String idPart = s.substring(0, lb).trim();
        out.blockId = ResourceLocation.tryParse(idPart);
        if (out.blockId == null) return null;

        String inside = s.substring(lb + 1, rb).trim();
        if (inside.isEmpty()) return out;

        // Pairs with no '=', or with '=' as the first or last character such as '=x' or 'lit=',
        // are skipped silently and don't fail the spec.
        for (String p : inside.split(",")) {
            String t = p.trim();
            int eq = t.indexOf('=');
            if (eq <= 0 || eq >= t.length() - 1) continue;
            String key = t.substring(0, eq).trim();
            String value = t.substring(eq + 1).trim();
            // count is matched case-insensitively and clamped to at least 1, so count=0 or
            // count=-4 become 1. A value that isn't a number, including one too large for an int,
            // fails the whole spec.
            if ("count".equalsIgnoreCase(key)) {
                try {
                    out.requiredCount = Math.max(1, Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                    return null;
                }
            } else out.states.put(key, value);
        }
        return out;
    }

    /**
     * Same all-or-nothing rule as parseBlockSpecList: one bad entity spec empties the result.
     */
    private static List<ParsedEntitySpec> parseEntitySpecList(String spec) {
        List<ParsedEntitySpec> out = new ArrayList<>();
        if (spec == null) return out;
        for (String raw : splitSpecs(spec)) {
            ParsedEntitySpec parsed = parseSingleEntitySpec(raw);
            if (parsed == null || parsed.entityId == null) return List.of();
            out.add(parsed);
        }
        return out;
    }

    /**
     * Same grammar as parseSingleBlockSpec, but only count is read from the bracket and other
     * well-formed pairs are dropped.
     */
    private static ParsedEntitySpec parseSingleEntitySpec(String spec) {
        if (spec == null) return null;
        String s = spec.trim();
        if (s.isEmpty()) return null;

        ParsedEntitySpec out = new ParsedEntitySpec();
        int lb = s.indexOf('[');
        if (lb < 0) {
            out.entityId = ResourceLocation.tryParse(s);
            return out;
        }
        int rb = s.lastIndexOf(']');
        if (rb < lb) return null;

        String idPart = s.substring(0, lb).trim();
        out.entityId = ResourceLocation.tryParse(idPart);
        if (out.entityId == null) return null;

        String inside = s.substring(lb + 1, rb).trim();
        if (inside.isEmpty()) return out;

        for (String p : inside.split(",")) {
            String t = p.trim();
            int eq = t.indexOf('=');
            if (eq <= 0 || eq >= t.length() - 1) continue;
            String key = t.substring(0, eq).trim();
            String value = t.substring(eq + 1).trim();
            if ("count".equalsIgnoreCase(key)) {
                try {
                    out.requiredCount = Math.max(1, Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return out;
    }

    /**
     * Splits on ';', trims each piece and drops empty ones, so 'a; ;b;' gives [a, b].
     */
    private static List<String> splitSpecs(String input) {
        if (input == null) return List.of();
        return Arrays.stream(input.split(";"))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .toList();
    }

    /**
     * Suggests for the spec after the last ';'. Before a '[' it lists every registered block id.
     * Once '[' is typed it offers count=1 and entries for each state property of that block, each
     * written as a full replacement for the current segment, starting at the id.
     */
    private static CompletableFuture<Suggestions> suggestBlockSpecs(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Example: remaining text 'minecraft:stone; minecraft:fur' gives cur 'minecraft:fur',
        // found at index 17, so the offset builder covers only that text. When cur is empty,
        // lastIndexOf returns the remaining length and suggestions start at the end.
        String cur = currentSegment(b);
        // Suggestions replace only the spec being typed, so earlier specs stay.
        b = b.createOffset(b.getStart() + b.getRemaining().lastIndexOf(cur));
        int lb = cur.indexOf('[');
        if (lb < 0) {
            return SharedSuggestionProvider.suggest(BuiltInRegistries.BLOCK.keySet().stream().map(ResourceLocation::toString), b);
        }

        String idPart = cur.substring(0, lb).trim();
        ResourceLocation id = ResourceLocation.tryParse(idPart);
        // An id that doesn't parse yields no suggestions rather than an error while typing.
        if (id == null) return b.buildFuture();
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) return b.buildFuture();
        String inside = cur.substring(lb + 1);
        // count=1 is offered only while the bracket text has no 'count=' yet; the check is a plain
        // substring test on everything after '['.
        if (!inside.contains("count=")) b.suggest(idPart + "[count=1]");
        for (var p : block.getStateDefinition().getProperties()) {
            // Each property gets an open 'id[name=' stub to keep typing, plus, when no count is
            // present yet, a complete example that uses the property's first possible value.
            b.suggest(idPart + "[" + p.getName() + "=");
            if (!inside.contains("count=")) {
                b.suggest(idPart + "[" + p.getName() + "=" + firstValue(p) + ",count=1]");
            }
        }
        return b.buildFuture();
    }

    /**
     * Same offset handling as suggestBlockSpecs, with ids from the entity type registry. Once '['
     * is typed, count=1 is the only offer, because entity specs read no other key.
     */
    private static CompletableFuture<Suggestions> suggestEntitySpecs(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        String cur = currentSegment(b);
        // Suggestions replace only the spec being typed, so earlier specs stay.
        b = b.createOffset(b.getStart() + b.getRemaining().lastIndexOf(cur));
        int lb = cur.indexOf('[');
        if (lb < 0) {
            return SharedSuggestionProvider.suggest(BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(ResourceLocation::toString), b);
        }
        String idPart = cur.substring(0, lb).trim();
        ResourceLocation id = ResourceLocation.tryParse(idPart);
        if (id == null) return b.buildFuture();
        b.suggest(idPart + "[count=1]");
        return b.buildFuture();
    }

    /**
     * The result is trimmed, so callers search getRemaining for its text and land past any leading
     * space.
     */
    private static String currentSegment(SuggestionsBuilder b) {
        String full = b.getRemaining();
        // Only the part after the last ';' is used, so each spec in a list gets its own
        // suggestions. A trailing ';' starts a new, empty spec.
        int sep = full.lastIndexOf(';');
        if (sep >= 0) return full.substring(sep + 1).trim();
        return full.trim();
    }

    /**
     * Returns the string form of the property's first possible value, or an empty string when it
     * has none. Only the example suggestions use it.
     */
    private static String firstValue(Property<?> property) {
        Optional<?> value = property.getPossibleValues().stream().findFirst();
        return value.map(Object::toString).orElse("");
    }

}
