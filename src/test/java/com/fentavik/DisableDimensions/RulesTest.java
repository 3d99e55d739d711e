/*
 * Checks the rules underneath the commands: how spec lists, counts and block states are read and
 * matched, how far progress goes, what a hand-written config may get wrong, how the Nether and End
 * flags combine with toggling, and which errors permission checks and removals give. Setup is the
 * same as in DisableDimensionsTest: fresh() clears the file and reloads DimConfig before each
 * test, and run() returns the printed lines.
 */
package com.fentavik.DisableDimensions;

import static com.fentavik.DisableDimensions.TestServer.ALEX_ID;
import static com.fentavik.DisableDimensions.TestServer.CONFIG;
import static com.fentavik.DisableDimensions.TestServer.END;
import static com.fentavik.DisableDimensions.TestServer.NETHER;
import static com.fentavik.DisableDimensions.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest {

    @BeforeEach
    void fresh() throws Exception {
        TestServer.fresh();
    }

    @Test
    void specListsAreAddedWholeOrNotAtAll() {
        assertEquals(List.of("[failed] §cInvalid block spec."), run("/dimensions trigger add minecraft:the_nether block minecraft:stone;Not An Id"));
        assertEquals(List.of("[failed] §cInvalid block spec."), run("/dimensions trigger add minecraft:the_nether block minecraft:stone;minecraft:oak_log[axis=y"));
        assertEquals(List.of("[failed] §cInvalid entity spec."), run("/dimensions trigger add minecraft:the_nether entity minecraft:cow;minecraft:zombie[count=many]"));
        // One bad entry rejects the whole list, so the stone and cow entries listed before it are
        // not added either.
        assertTrue(DimConfig.unlockRules.isEmpty());

        assertEquals("§7- block:Stone", run("/dimensions trigger add minecraft:the_nether block minecraft:stone[count=0]").get(1));
        // A count of zero or below is accepted and then dropped from the label, giving the same
        // label as no count.
        assertEquals("§7- entity:Cow", run("/dimensions trigger add minecraft:the_nether entity minecraft:cow[count=-4]").get(1));
    }

    @Test
    void blockStatesMatchByPropertyNameAndCaselessValue() {
        run("/dimensions trigger add minecraft:the_nether block minecraft:stone[axis=y]",
                "/dimensions trigger add minecraft:the_end block minecraft:oak_log[axis=Y,count=2]");
        // Stone has no axis, so its axis=y rule does not match. The log rule was typed axis=Y yet
        // matches axis=y.
        assertEquals(List.of("[to Alex] §7The End requires Oak Log (1/2)"), run("Alex break minecraft:stone", "Alex break minecraft:oak_log[axis=y]"));
    }

    @Test
    void progressStopsAtTheCountAndUnlockingClearsIt() {
        run("/dimensions trigger add minecraft:the_nether block minecraft:obsidian;minecraft:crying_obsidian");
        // The second obsidian break prints nothing, because progress stops at the rule's count of
        // 1.
        assertEquals(List.of("[to Alex] §7Nether requires Obsidian (1/1)"), run("Alex break minecraft:obsidian", "Alex break minecraft:obsidian"));
        assertEquals(List.of("[to Alex] §aYou unlocked access to Nether!"), run("Alex break minecraft:crying_obsidian"));
        // Unlocking removes the player's stored progress.
        assertTrue(DimConfig.progress.isEmpty());
        assertEquals(List.of(), run("Alex break minecraft:obsidian", "Alex break minecraft:crying_obsidian"));
        // Breaks after the unlock do nothing and do not add Alex a second time.
        assertEquals(1, DimConfig.dimensionWhitelist.get(NETHER).size());
    }

    @Test
    void loadSkipsWhatIsInvalidAndFillsOnlyMissingDefaultMessages() throws Exception {
        String alex = ALEX_ID;
        Files.writeString(CONFIG, String.join("\n",
                "disabled-dimensions = [\"minecraft:the_end\", \"Not Valid\"]",
                "[messages]",
                "generic = \"Closed.\"",
                "[triggers]",
                "\"minecraft:overworld\" = \"not a table\"",
                "[triggers.\"minecraft:the_nether\"]",
                "block = [\"minecraft:stone[count=x]\", \"minecraft:obsidian\"]",
                "entity = [\"entity:minecraft:zombie[count=2]\"]",
                "[triggers.\"Bad Dim\"]",
                "block = [\"minecraft:stone\"]",
                "[whitelist.\"minecraft:the_end\"]",
                "players = [\"not-a-uuid\", \"" + alex + "\"]",
                "[progress.\"minecraft:the_nether\".\"" + alex + "\"]",
                "entries = [\"block:minecraft:obsidian->x\", \"nothing\", \"->3\", \"entity:minecraft:zombie[count=2]->0\", \"block:minecraft:obsidian->1\"]",
                "[progress.\"minecraft:the_nether\".\"not-a-uuid\"]",
                "entries = [\"block:minecraft:obsidian->1\"]",
                ""));
        DisableDimensions.reloadConfig();

        // "Not Valid" is not a resource id and is dropped.
        assertEquals(Set.of(END), DimConfig.disabledDims);
        assertEquals("Closed.", DimConfig.messages.get("generic"));
        // The file's generic text is kept, and only the missing Nether entry is filled with its
        // default.
        assertEquals("§cNether is disabled on this server.", DimConfig.messages.get("minecraft:the_nether"));
        // The Overworld's non-table value and the "Bad Dim" key are both skipped.
        assertEquals(Set.of(NETHER), DimConfig.unlockRules.keySet());
        // Unlike command input, a bad spec in the file drops only itself: obsidian is kept beside
        // count=x, and the entity entry loads despite its entity: prefix.
        assertEquals(List.of("§6Triggers for Nether §8(minecraft:the_nether)§6:", "§7block:Obsidian", "§7entity:Zombie [count=2]"),
                run("/dimensions trigger list minecraft:the_nether"));
        // The malformed UUID is skipped and the valid one is kept.
        assertEquals(Set.of(UUID.fromString(alex)), DimConfig.dimensionWhitelist.get(END));
        // Entries with no '->', an empty key, a count of 0 or an unreadable number are dropped,
        // leaving obsidian at 1. The not-a-uuid player is skipped.
        assertEquals(Map.of(UUID.fromString(alex), Map.of("block:minecraft:obsidian", 1)), DimConfig.progress.get(NETHER));
    }

    @Test
    void netherAndEndFlagsDisableBesideTheList() throws Exception {
        Files.writeString(CONFIG, "disable-nether = true\n");
        DisableDimensions.reloadConfig();
        assertEquals(List.of("§fNether §8(minecraft:the_nether) §7→ §cDISABLED"), run("/dimensions toggle minecraft:the_nether"));
        // Both toggles print DISABLED: with disable-nether set, the Nether stays disabled whatever
        // the toggle list holds.
        assertEquals(List.of("§fNether §8(minecraft:the_nether) §7→ §cDISABLED"), run("/dimensions toggle minecraft:the_nether"));
        assertEquals("§eNether §8(minecraft:the_nether) §7= §cDISABLED", run("/dimensions list").get(2));
        // Index 1 is checked because the denial message is printed first.
        assertEquals("Alex was stopped from entering minecraft:the_nether", run("Alex travel minecraft:the_nether").get(1));
        assertEquals(List.of("Alex went to minecraft:the_end"), run("Alex travel minecraft:the_end"));
    }

    @Test
    void commandsNeedPermissionAndRemovalsFailWithTheirMessages() {
        // Alex fails the permission requirement, and the dispatcher treats a node the source may
        // not use as absent, so the line is unknown rather than refused.
        assertEquals(List.of("[to Alex] [failed] Unknown or incomplete command: dimensions toggle minecraft:the_end"),
                run("Alex /dimensions toggle minecraft:the_end"));
        assertTrue(DimConfig.disabledDims.isEmpty());
        assertEquals("[to Ops] §fThe End §8(minecraft:the_end) §7→ §cDISABLED", run("Ops /dimensions toggle minecraft:the_end").get(0));

        // With no triggers the removal fails early, and with triggers but no matching label it
        // fails with a different message.
        assertEquals(List.of("[failed] §cNo triggers for this dimension."), run("/dimensions trigger remove minecraft:the_end block:Stone"));
        run("/dimensions trigger add minecraft:the_end block minecraft:stone");
        assertEquals(List.of("[failed] §cTrigger not found."), run("/dimensions trigger remove minecraft:the_end block:Obsidian"));
    }
}
