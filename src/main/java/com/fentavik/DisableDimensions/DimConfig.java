/*
 * Keeps the mod's dimension-blocking settings in static fields and mirrors them to a TOML file
 * through NightConfig. load() rebuilds each collection from the file and drops malformed ids,
 * UUIDs, rules and progress lines without error. save() rewrites the file from memory, sorting
 * lists so the output is stable. Mutators such as toggleDimension, addWhitelist, setMessage, reset
 * and incrementProgress change memory first and then call save(). A rule's text form (for example
 * "block:id[key=value,count=n]") is parsed on load, written on save and also used as its progress
 * key, so parsing and formatting must agree.
 */
package com.fentavik.DisableDimensions;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class DimConfig {

    public enum TriggerType {
        NONE, BLOCK, ENTITY
    }

    /**
     * One unlock condition for a dimension. blockStates is filled only for BLOCK rules.
     * requiredCount stays at least 1 when it comes from the parsers.
     */
    public static class UnlockRule {
        public TriggerType type = TriggerType.NONE;
        public ResourceLocation id;
        public Map<String, String> blockStates = new HashMap<>();
        public int requiredCount = 1;
    }

    private static final Path CONFIG_PATH = Path.of("config/disable_dimensions.toml");

    public static boolean showMessages = true;
    public static boolean enableEventUnlocks = true;
    public static String unlockMessage = "§aYou unlocked access to %dim%!";

    public static boolean disableNether = false;
    public static boolean disableEnd = false;

    /**
     * Dimensions disabled by id. isDisabled also applies the separate disableNether and disableEnd
     * flags.
     */
    public static final Set<ResourceLocation> disabledDims = new HashSet<>();
    public static final Map<ResourceLocation, List<UnlockRule>> unlockRules = new HashMap<>();
    /**
     * Players allowed into a dimension even while it is disabled. Empty sets are removed so that a
     * key's presence means at least one player.
     */
    public static final Map<ResourceLocation, Set<UUID>> dimensionWhitelist = new HashMap<>();
    /**
     * Keyed by a dimension id string, or by "generic" for the fallback text used by
     * getDisabledMessage.
     */
    public static final Map<String, String> messages = new HashMap<>();
    /**
     * Dimension, then player, then formatRuleKey string, then the count of matching events.
     * incrementProgress caps the count at the rule's requiredCount.
     */
    public static final Map<ResourceLocation, Map<UUID, Map<String, Integer>>> progress = new HashMap<>();

    public static void load() {
        // Each call builds a new config object, reads the file, copies values out and closes it at
        // the end. Values missing from the file fall back to the getOrElse defaults.
        CommentedFileConfig c = CommentedFileConfig.builder(CONFIG_PATH).autosave().sync().writingMode(WritingMode.REPLACE).build();
        c.load();

        enableEventUnlocks = c.getOrElse("enable-event-unlocks", true);
        showMessages = c.getOrElse("show-messages", true);
        unlockMessage = c.getOrElse("unlock-message", "§aYou unlocked access to %dim%!");
        disableNether = c.getOrElse("disable-nether", false);
        disableEnd = c.getOrElse("disable-end", false);

        disabledDims.clear();
        // Entries are stringified before parsing, so non-string TOML values are tried too. Ids
        // that tryParse rejects are skipped.
        for (Object o : c.<List<?>>getOrElse("disabled-dimensions", List.of())) {
            ResourceLocation id = ResourceLocation.tryParse(String.valueOf(o));
            if (id != null) disabledDims.add(id);
        }

        messages.clear();
        Object msgRaw = c.get("messages");
        if (msgRaw instanceof Config msgCfg) {
            for (Config.Entry entry : msgCfg.entrySet()) {
                // Every value is kept in its string form, so a number in the file becomes its
                // text.
                messages.put(entry.getKey(), String.valueOf((Object) entry.getValue()));
            }
        }
        // putIfAbsent lets the file override these three defaults, but the keys are present after
        // every load.
        messages.putIfAbsent("generic", "§cThis dimension is disabled.");
        messages.putIfAbsent("minecraft:the_nether", "§cNether is disabled on this server.");
        messages.putIfAbsent("minecraft:the_end", "§cThe End is disabled on this server.");

        unlockRules.clear();
        Object raw = c.get("triggers");
        if (raw instanceof Config tc) {
            for (Config.Entry e : tc.entrySet()) {
                ResourceLocation dim = ResourceLocation.tryParse(e.getKey());
                if (dim == null) continue;
                // A dimension key whose value is not a table contributes no rules.
                if (!(e.getValue() instanceof Config sec)) continue;

                List<UnlockRule> list = new ArrayList<>();
                List<String> blocks = sec.getOrElse("block", List.of());
                for (String b : blocks) {
                    UnlockRule r = parseBlockRule(b);
                    if (r != null) list.add(r);
                }

                List<String> ents = sec.getOrElse("entity", List.of());
                for (String eId : ents) {
                    UnlockRule r = parseEntityRule(eId);
                    if (r != null) list.add(r);
                }

                // Dimensions with no valid rule get no entry, so areAllRulesSatisfied returns
                // false for them.
                if (!list.isEmpty()) unlockRules.put(dim, list);
            }
        }

        dimensionWhitelist.clear();
        Object wlRaw = c.get("whitelist");
        if (wlRaw instanceof Config wc) {
            for (Config.Entry e : wc.entrySet()) {
                ResourceLocation dim = ResourceLocation.tryParse(e.getKey());
                if (dim == null) continue;
                Set<UUID> set = new HashSet<>();
                // Read through the dotted path "<dim>.players" inside the whitelist table. Strings
                // that are not valid UUIDs are skipped below.
                List<String> players = wc.getOrElse(e.getKey() + ".players", List.of());
                for (String u : players) {
                    try {
                        set.add(UUID.fromString(u));
                    } catch (Exception ignored) {
                    }
                }
                if (!set.isEmpty()) dimensionWhitelist.put(dim, set);
            }
        }

        progress.clear();
        Object progRaw = c.get("progress");
        if (progRaw instanceof Config pc) {
            for (Config.Entry dimEntry : pc.entrySet()) {
                ResourceLocation dim = ResourceLocation.tryParse(dimEntry.getKey());
                if (dim == null) continue;
                if (!(dimEntry.getValue() instanceof Config dimCfg)) continue;

                Map<UUID, Map<String, Integer>> perPlayer = new HashMap<>();
                for (Config.Entry playerEntry : dimCfg.entrySet()) {
                    UUID playerId;
                    try {
                        // Keys that are not UUIDs are skipped, along with their data.
                        playerId = UUID.fromString(playerEntry.getKey());
                    } catch (Exception ex) {
                        continue;
                    }
                    if (!(playerEntry.getValue() instanceof Config playerCfg)) continue;

                    // Each entry is stored as "<rule key>-><count>"
                    List<String> entries = playerCfg.getOrElse("entries", List.of());
                    Map<String, Integer> ruleProgress = new HashMap<>();
                    for (String line : entries) {
                        // lastIndexOf splits at the final arrow, so a rule key that itself
                        // contains "->" stays whole. Example: "block:minecraft:stone[count=3]->2"
                        // gives key "block:minecraft:stone[count=3]" and value 2.
                        int sep = line.lastIndexOf("->");
                        // Rejects a line with no arrow, an empty key (sep 0) or nothing after the
                        // arrow.
                        if (sep <= 0 || sep >= line.length() - 2) continue;
                        String key = line.substring(0, sep);
                        try {
                            int value = Integer.parseInt(line.substring(sep + 2));
                            // Zero, negative and non-numeric counts are dropped. A player whose
                            // entries are all dropped gets no map.
                            if (value > 0) ruleProgress.put(key, value);
                        } catch (NumberFormatException ignored) {
                        }
                    }

                    if (!ruleProgress.isEmpty()) {
                        perPlayer.put(playerId, ruleProgress);
                    }
                }

                if (!perPlayer.isEmpty()) {
                    progress.put(dim, perPlayer);
                }
            }
        }

        c.close();
    }

    public static void save() {
        // The file is loaded first, so top-level keys this method never sets survive the rewrite.
        CommentedFileConfig c = CommentedFileConfig.builder(CONFIG_PATH).autosave().sync().writingMode(WritingMode.REPLACE).build();
        c.load();

        c.set("enable-event-unlocks", enableEventUnlocks);
        c.set("show-messages", showMessages);
        c.set("unlock-message", unlockMessage);
        c.set("disable-nether", disableNether);
        c.set("disable-end", disableEnd);
        // Sorted so that repeated saves of the same set produce the same file.
        c.set("disabled-dimensions", disabledDims.stream().map(ResourceLocation::toString).sorted().toList());

        // Each section is removed before it is rewritten, so entries deleted in memory also
        // disappear from the file.
        c.remove("messages");
        List<String> messageKeys = new ArrayList<>(messages.keySet());
        Collections.sort(messageKeys);
        for (String key : messageKeys) {
            c.set("messages." + key, messages.get(key));
        }

        c.remove("triggers");
        for (Map.Entry<ResourceLocation, List<UnlockRule>> e : unlockRules.entrySet()) {
            String dim = e.getKey().toString();
            List<String> blocks = new ArrayList<>();
            List<String> ents = new ArrayList<>();
            for (UnlockRule r : e.getValue()) {
                // Rules of type NONE are not written, so they are lost on the next load.
                if (r.type == TriggerType.BLOCK) blocks.add(blockRuleToString(r));
                else if (r.type == TriggerType.ENTITY) ents.add(entityRuleToString(r));
            }
            Collections.sort(blocks);
            Collections.sort(ents);
            // Empty lists are omitted, so a dimension with only entity rules has no block key.
            if (!blocks.isEmpty()) c.set("triggers." + dim + ".block", blocks);
            if (!ents.isEmpty()) c.set("triggers." + dim + ".entity", ents);
        }

        c.remove("whitelist");
        for (Map.Entry<ResourceLocation, Set<UUID>> e : dimensionWhitelist.entrySet()) {
            List<String> players = e.getValue().stream().map(UUID::toString).sorted().toList();
            c.set("whitelist." + e.getKey() + ".players", players);
        }

        c.remove("progress");
        for (Map.Entry<ResourceLocation, Map<UUID, Map<String, Integer>>> dimEntry : progress.entrySet()) {
            String dim = dimEntry.getKey().toString();
            for (Map.Entry<UUID, Map<String, Integer>> playerEntry : dimEntry.getValue().entrySet()) {
                String playerId = playerEntry.getKey().toString();
                // Sorted by rule key. Each entry is written as "key->count", the format load()
                // splits at the last arrow.
                List<String> entries = playerEntry.getValue().entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(e -> e.getKey() + "->" + e.getValue())
                    .toList();
                if (!entries.isEmpty()) {
                    c.set("progress." + dim + "." + playerId + ".entries", entries);
                }
            }
        }

        c.save();
        c.close();
    }

    public static boolean isDisabled(ResourceLocation id) {
        // The two flags add to the list: either one disables its dimension even when it is absent
        // from disabledDims.
        if ("minecraft:the_nether".equals(id.toString()) && disableNether) return true;
        if ("minecraft:the_end".equals(id.toString()) && disableEnd) return true;
        return disabledDims.contains(id);
    }

    public static String getDisabledMessage(ResourceLocation dim) {
        String byId = messages.get(dim.toString());
        // A blank per-dimension message falls through to "generic". Example: generic "§cNo %dim%"
        // for minecraft:the_end gives "§cNo The End".
        if (byId != null && !byId.isBlank()) return byId.replace("%dim%", prettyDimensionName(dim));

        String generic = messages.getOrDefault("generic", "§cThis dimension is disabled.");
        return generic.replace("%dim%", prettyDimensionName(dim));
    }

    public static boolean toggleDimension(ResourceLocation id) {
        if (disabledDims.contains(id)) disabledDims.remove(id);
        else disabledDims.add(id);
        // Saves after every toggle, so the flip persists at once.
        save();
        // disable-nether and disable-end can keep the dimension disabled whatever the list holds.
        return isDisabled(id);
    }

    public static boolean addWhitelist(ResourceLocation dim, UUID playerId) {
        Set<UUID> wl = dimensionWhitelist.computeIfAbsent(dim, d -> new HashSet<>());
        boolean changed = wl.add(playerId);
        // Progress is cleared even when the player was already listed. clearProgress does not
        // save, so the file only sees the clear when changed is true and save runs.
        clearProgress(dim, playerId);
        if (changed) save();
        return changed;
    }

    public static boolean removeWhitelist(ResourceLocation dim, UUID playerId) {
        Set<UUID> wl = dimensionWhitelist.get(dim);
        if (wl == null) return false;
        boolean changed = wl.remove(playerId);
        // Drops the empty set, matching load(), which never stores an empty whitelist.
        if (wl.isEmpty()) dimensionWhitelist.remove(dim);
        if (changed) save();
        return changed;
    }

    public static void clearWhitelist(ResourceLocation dim) {
        if (dimensionWhitelist.remove(dim) != null) save();
    }

    public static boolean isWhitelisted(ResourceLocation dim, UUID playerId) {
        Set<UUID> wl = dimensionWhitelist.get(dim);
        return wl != null && wl.contains(playerId);
    }

    public static int incrementProgress(ResourceLocation dim, UUID playerId, UnlockRule rule) {
        String key = formatRuleKey(rule);
        Map<UUID, Map<String, Integer>> perPlayer = progress.computeIfAbsent(dim, d -> new HashMap<>());
        Map<String, Integer> ruleProgress = perPlayer.computeIfAbsent(playerId, p -> new HashMap<>());
        int current = ruleProgress.getOrDefault(key, 0);
        // Capped at requiredCount. Example: required 3 and current 3 gives next 3, so nothing is
        // stored or saved and 3 is returned.
        int next = Math.min(rule.requiredCount, current + 1);
        if (next != current) {
            ruleProgress.put(key, next);
            // Writes the whole file on each counted step.
            save();
        }
        return next;
    }

    public static int getProgress(ResourceLocation dim, UUID playerId, UnlockRule rule) {
        Map<UUID, Map<String, Integer>> perPlayer = progress.get(dim);
        if (perPlayer == null) return 0;
        Map<String, Integer> ruleProgress = perPlayer.get(playerId);
        if (ruleProgress == null) return 0;
        return ruleProgress.getOrDefault(formatRuleKey(rule), 0);
    }

    public static boolean isRuleSatisfied(ResourceLocation dim, UUID playerId, UnlockRule rule) {
        // Math.max treats a requiredCount of 0 or less as 1, so at least one event is always
        // needed.
        return getProgress(dim, playerId, rule) >= Math.max(1, rule.requiredCount);
    }

    public static boolean areAllRulesSatisfied(ResourceLocation dim, UUID playerId) {
        List<UnlockRule> rules = unlockRules.get(dim);
        // A dimension without rules never unlocks through events. Only an explicit whitelist entry
        // admits players there.
        if (rules == null || rules.isEmpty()) return false;
        for (UnlockRule rule : rules) {
            if (!isRuleSatisfied(dim, playerId, rule)) return false;
        }
        return true;
    }

    public static void clearProgress(ResourceLocation dim, UUID playerId) {
        Map<UUID, Map<String, Integer>> perPlayer = progress.get(dim);
        if (perPlayer == null) return;
        // Removes the dimension's map once its last player is gone, keeping the no-empty-maps rule
        // that save and load also follow.
        if (perPlayer.remove(playerId) != null && perPlayer.isEmpty()) {
            progress.remove(dim);
        }
    }

    public static void setMessage(ResourceLocation dim, String message) {
        // A null or blank message removes the override, so getDisabledMessage falls back to
        // "generic".
        if (message == null || message.isBlank()) messages.remove(dim.toString());
        else messages.put(dim.toString(), message);
        save();
    }

    /**
     * Restores the field defaults and the three default messages, then saves. Because save()
     * removes and rewrites each section, the cleared sections also vanish from the file.
     */
    public static void reset() {
        disabledDims.clear();
        unlockRules.clear();
        dimensionWhitelist.clear();
        progress.clear();
        disableNether = false;
        disableEnd = false;
        enableEventUnlocks = true;
        showMessages = true;
        unlockMessage = "§aYou unlocked access to %dim%!";
        messages.clear();
        messages.put("generic", "§cThis dimension is disabled.");
        messages.put("minecraft:the_nether", "§cNether is disabled on this server.");
        messages.put("minecraft:the_end", "§cThe End is disabled on this server.");
        save();
    }

    /**
     * Produces the same string that save() writes under triggers, so a rule keeps the same
     * progress key across reloads. Example: an entity rule for minecraft:zombie with count 5 gives
     * "entity:minecraft:zombie[count=5]".
     */
    public static String formatRuleKey(UnlockRule r) {
        if (r == null || r.type == null || r.id == null) return "none";
        if (r.type == TriggerType.ENTITY) return entityRuleToString(r);
        if (r.type == TriggerType.BLOCK) return blockRuleToString(r);
        return "none";
    }

    public static String prettyName(ResourceLocation id) {
        if (id == null) return "Unknown";
        String path = id.getPath();
        if (path == null || path.isBlank()) return "Unknown";
        // Underscores become spaces, and each word is capitalised. Example: path "the_nether"
        // gives "The Nether". The namespace is ignored.
        String[] parts = path.replace('_', ' ').split(" ");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            // Consecutive underscores produce empty parts, which are skipped so no double spaces
            // appear.
            if (part.isBlank()) continue;
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) out.append(part.substring(1));
            out.append(" ");
        }
        return out.toString().trim();
    }

    public static String prettyDimensionName(ResourceLocation dim) {
        if (dim == null) return "Unknown Dimension";
        // The three vanilla dimensions get fixed names. Any other dimension is derived from its
        // path.
        if (dim.equals(Level.OVERWORLD.location())) return "Overworld";
        if (dim.equals(Level.NETHER.location())) return "Nether";
        if (dim.equals(Level.END.location())) return "The End";
        return prettyName(dim);
    }

    public static String prettyRuleTargetName(UnlockRule rule) {
        if (rule == null || rule.id == null) return "Unknown";
        return prettyName(rule.id);
    }

    public static String formatRequirementLine(ResourceLocation dim, UnlockRule rule, int current) {
        String dimName = prettyDimensionName(dim);
        String targetName = prettyRuleTargetName(rule);
        // The shown count is capped at the requirement. Example: current 5 with count 3 gives
        // "(3/3)".
        int required = Math.max(1, rule.requiredCount);
        int shown = Math.min(current, required);
        return dimName + " requires " + targetName + " (" + shown + "/" + required + ")";
    }

    private static UnlockRule parseEntityRule(String spec) {
        if (spec == null) return null;
        String s = spec.trim();
        // save() writes the "entity:" prefix of formatRuleKey; a bare id written by hand works too.
        if (s.startsWith("entity:")) s = s.substring("entity:".length());
        if (s.isEmpty()) return null;

        int lb = s.indexOf('[');
        // The id is the text before the first '['. The bracket contents are parsed only if it is
        // present.
        String idPart = lb < 0 ? s : s.substring(0, lb).trim();

        UnlockRule r = new UnlockRule();
        r.type = TriggerType.ENTITY;
        r.id = ResourceLocation.tryParse(idPart);
        if (r.id == null) return null;

        if (lb >= 0) {
            int rb = s.lastIndexOf(']');
            // A '[' with no later ']' rejects the rule. Any text after the last ']' is ignored.
            if (rb < lb) return null;
            String inside = s.substring(lb + 1, rb).trim();
            if (!inside.isEmpty()) {
                for (String part : inside.split(",")) {
                    String t = part.trim();
                    int eq = t.indexOf('=');
                    // Parts without a key or without a value before or after '=' are skipped.
                    if (eq <= 0 || eq >= t.length() - 1) continue;
                    String key = t.substring(0, eq).trim();
                    String value = t.substring(eq + 1).trim();
                    // Only "count" (any case) has meaning for entity rules. Other keys are
                    // ignored.
                    if ("count".equalsIgnoreCase(key)) {
                        try {
                            r.requiredCount = Math.max(1, Integer.parseInt(value));
                        } catch (NumberFormatException ignored) {
                            // A non-numeric count rejects the whole rule. A numeric count below 1
                            // is raised to 1.
                            return null;
                        }
                    }
                }
            }
        }

        return r;
    }

    private static UnlockRule parseBlockRule(String spec) {
        if (spec == null) return null;
        String s = spec.trim();
        if (s.startsWith("block:")) s = s.substring("block:".length());
        if (s.isEmpty()) return null;

        int lb = s.indexOf('[');
        // Same id and bracket handling as parseEntityRule, but keys other than count are kept.
        ResourceLocation id = ResourceLocation.tryParse(lb < 0 ? s : s.substring(0, lb).trim());
        if (id == null) return null;

        UnlockRule r = new UnlockRule();
        r.type = TriggerType.BLOCK;
        r.id = id;

        if (lb >= 0) {
            int rb = s.lastIndexOf(']');
            if (rb < lb) return null;
            String inside = s.substring(lb + 1, rb).trim();
            if (!inside.isEmpty()) {
                for (String p : inside.split(",")) {
                    String t = p.trim();
                    int eq = t.indexOf('=');
                    if (eq <= 0 || eq >= t.length() - 1) continue;
                    String key = t.substring(0, eq).trim();
                    String value = t.substring(eq + 1).trim();
                    if ("count".equalsIgnoreCase(key)) {
                        try {
                            r.requiredCount = Math.max(1, Integer.parseInt(value));
                        } catch (NumberFormatException ignored) {
                            return null;
                        }
                    } else {
                        // Any key other than count becomes a required block-state value.
                        // DimensionEvents compares these values case-insensitively.
                        r.blockStates.put(key, value);
                    }
                }
            }
        }

        return r;
    }

    private static String entityRuleToString(UnlockRule r) {
        // A count of 1 is left out, so a default rule round-trips to its bare form and keeps the
        // same progress key.
        if (r.requiredCount <= 1) return "entity:" + r.id;
        return "entity:" + r.id + "[count=" + r.requiredCount + "]";
    }

    private static String blockRuleToString(UnlockRule r) {
        List<String> entries = new ArrayList<>();
        if (r.blockStates != null && !r.blockStates.isEmpty()) {
            List<String> keys = new ArrayList<>(r.blockStates.keySet());
            // Keys are sorted because blockStates is a HashMap. The same states must always give
            // the same string, since that string is the progress key.
            Collections.sort(keys);
            for (String key : keys) {
                entries.add(key + "=" + r.blockStates.get(key));
            }
        }
        if (r.requiredCount > 1) {
            entries.add("count=" + r.requiredCount);
        }
        if (entries.isEmpty()) return "block:" + r.id;
        return "block:" + r.id + "[" + String.join(",", entries) + "]";
    }
}
