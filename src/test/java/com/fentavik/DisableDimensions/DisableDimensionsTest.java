package com.fentavik.DisableDimensions;

import static com.fentavik.DisableDimensions.TestServer.ALEX_ID;
import static com.fentavik.DisableDimensions.TestServer.CONFIG;
import static com.fentavik.DisableDimensions.TestServer.END;
import static com.fentavik.DisableDimensions.TestServer.NETHER;
import static com.fentavik.DisableDimensions.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/** One short test for each job of the mod, through the stand-in server. */
class DisableDimensionsTest {

    /**
     * Needed before every test: without it, toggles, triggers and whitelist entries from an
     * earlier test would leak, since the server and DimConfig live for the whole run.
     */
    @BeforeEach
    void fresh() throws Exception {
        TestServer.fresh();
    }

    @Test
    void startCreatesTheConfigAndServerStartAndReloadReadTheFile() throws Exception {
        // Set only during the first fresh() call, right after the server started and before any
        // test deleted the file, so it records whether starting the mod alone wrote the config.
        assertTrue(TestServer.configCreatedAtStart);
        // These are the defaults after fresh() reloads with no file: messages and event unlocks
        // on, and The End not disabled.
        assertTrue(DimConfig.showMessages && DimConfig.enableEventUnlocks && !DimConfig.disableEnd);

        Files.writeString(CONFIG, "disable-end = true\n");
        // Posting the start event without calling reloadConfig checks that the event itself
        // rereads the file. Index 3 of the list output is The End, after the header, Overworld and
        // Nether.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        assertEquals("§eThe End §8(minecraft:the_end) §7= §cDISABLED", run("/dimensions list").get(3));

        Files.writeString(CONFIG, "show-messages = false\n");
        DisableDimensions.reloadConfig();
        assertFalse(DimConfig.showMessages);
        // The second file has no disable-end key, and disableEnd goes back to false, so a reload
        // replaces earlier values instead of merging with them.
        assertFalse(DimConfig.disableEnd);
    }

    @Test
    void travelStopsAtDisabledDimensionsButNotWhitelistedPlayers() {
        // The toggle flips the Nether from its default enabled state to disabled.
        run("/dimensions toggle minecraft:the_nether");
        // The player gets the Nether's default message first, then the server prints its own
        // refusal line.
        assertEquals(List.of("[to Alex] §cNether is disabled on this server.", "Alex was stopped from entering minecraft:the_nether"),
                run("Alex travel minecraft:the_nether"));
        // The End was left enabled, so travel there passes with no message.
        assertEquals(List.of("Alex went to minecraft:the_end"), run("Alex travel minecraft:the_end"));

        run("/dimensions whitelist add minecraft:the_nether Alex");
        // The whitelist entry lets Alex through even though the Nether is still disabled.
        assertEquals(List.of("Alex went to minecraft:the_nether"), run("Alex travel minecraft:the_nether"));
        // A mob has no whitelist entry and no [to ...] line is printed for it, only the refusal.
        assertEquals(List.of("minecraft:zombie was stopped from entering minecraft:the_nether"),
                run("mob minecraft:zombie travel minecraft:the_nether"));
    }

    @Test
    void breakingBlocksUnlocksOnceEveryRuleIsMet() {
        // Entries are split on ';': an Oak Log with axis=y is needed twice and Stone once. The
        // count key sets how many matches a rule needs.
        run("/dimensions trigger add minecraft:the_nether block minecraft:oak_log[axis=y,count=2];minecraft:stone");
        // An axis=x log fails the axis=y rule, so nothing is counted or printed.
        assertEquals(List.of(), run("Alex break minecraft:oak_log[axis=x]"));
        // Each matching break prints progress against the rule's count: 1/2, then 2/2.
        assertEquals(List.of("[to Alex] §7Nether requires Oak Log (1/2)", "[to Alex] §7Nether requires Oak Log (2/2)"),
                run("Alex break minecraft:oak_log[axis=y]", "Alex break minecraft:oak_log[axis=y]"));
        // Stone is the last unmet rule, so its break prints only the unlock line and no Stone
        // (1/1) progress line.
        assertEquals(List.of("[to Alex] §aYou unlocked access to Nether!"), run("Alex break minecraft:stone"));
        // Unlocking works by adding the player to the dimension's whitelist, which is what the
        // travel check reads.
        assertTrue(DimConfig.isWhitelisted(NETHER, UUID.fromString(ALEX_ID)));
    }

    @Test
    void rightClickingBlocksUnlocks() {
        run("/dimensions trigger add minecraft:the_end block minecraft:wheat[age=7]");
        // age=3 fails the age=7 state rule, so the click counts for nothing.
        assertEquals(List.of(), run("Alex click minecraft:wheat[age=3]"));
        // A trigger with a single rule unlocks on its first match.
        assertEquals(List.of("[to Alex] §aYou unlocked access to The End!"), run("Alex click minecraft:wheat[age=7]"));

        // One click counts once, though it is tried with both hands.
        run("/dimensions trigger add minecraft:the_nether block minecraft:stone[count=2]");
        // A double count would print a second line, 2/2, for the same click, so the single 1/2
        // line is the check.
        assertEquals(List.of("[to Alex] §7Nether requires Stone (1/2)"), run("Alex click minecraft:stone"));
    }

    @Test
    void killingMobsUnlocks() {
        run("/dimensions trigger add minecraft:the_end entity minecraft:ender_dragon;minecraft:enderman[count=2]");
        // The cow matches no rule and prints nothing. Lines come out in kill order, and each line
        // reports only the rule that kill advanced.
        assertEquals(List.of("[to Alex] §7The End requires Enderman (1/2)", "[to Alex] §7The End requires Ender Dragon (1/1)"),
                run("Alex kill minecraft:enderman", "Alex kill minecraft:cow", "Alex kill minecraft:ender_dragon"));
        // The second enderman completes the last unmet rule, so it gives the unlock line instead
        // of a 2/2 line.
        assertEquals(List.of("[to Alex] §aYou unlocked access to The End!"), run("Alex kill minecraft:enderman"));
    }

    @Test
    void listAndToggle() {
        // Toggle output shows an arrow and the new state, while list output uses '=' and orders
        // the dimensions Overworld, Nether, End.
        assertEquals(List.of("§fNether §8(minecraft:the_nether) §7→ §cDISABLED"), run("/dimensions toggle minecraft:the_nether"));
        assertEquals(List.of("§6--- Loaded Dimensions ---",
                "§eOverworld §8(minecraft:overworld) §7= §aENABLED",
                "§eNether §8(minecraft:the_nether) §7= §cDISABLED",
                "§eThe End §8(minecraft:the_end) §7= §aENABLED"), run("/dimensions list"));
        // A second toggle restores the enabled state. RulesTest shows this differs when the
        // disable-nether flag is set.
        assertEquals(List.of("§fNether §8(minecraft:the_nether) §7→ §aENABLED"), run("/dimensions toggle minecraft:the_nether"));
    }

    @Test
    void messagesOnOffListSetClear() {
        run("/dimensions toggle minecraft:the_nether");
        // The %dim% placeholder is replaced by the display name when the message is sent, as the
        // next assertion shows.
        assertEquals(List.of("§aMessage set for Nether §8(minecraft:the_nether)"), run("/dimensions messages set minecraft:the_nether Keep out of %dim%, please"));
        assertEquals("[to Alex] Keep out of Nether, please", run("Alex travel minecraft:the_nether").get(0));
        // The list prints the custom text with %dim% unexpanded, The End keeps its default text,
        // and no line exists for the Overworld.
        assertEquals(List.of("§6--- Dimension Messages ---", "§7generic §8= §f§cThis dimension is disabled.",
                "§eThe End §8(minecraft:the_end) §8= §f§cThe End is disabled on this server.",
                "§eNether §8(minecraft:the_nether) §8= §fKeep out of %dim%, please"), run("/dimensions messages list"));

        assertEquals(List.of("§aCustom message removed for Nether §8(minecraft:the_nether)"), run("/dimensions messages clear minecraft:the_nether"));
        // After clear, the generic text is used, not the Nether's own default seen in the travel
        // test.
        assertEquals("[to Alex] §cThis dimension is disabled.", run("Alex travel minecraft:the_nether").get(0));

        assertEquals(List.of("§cMessages disabled."), run("/dimensions messages off"));
        // With messages off, travel is still blocked, but the player is told nothing.
        assertEquals(List.of("Alex was stopped from entering minecraft:the_nether"), run("Alex travel minecraft:the_nether"));
        run("/dimensions trigger add minecraft:the_nether block minecraft:stone[count=2]");
        // Messages off also silences progress and unlock lines, while the unlock itself still
        // happens, as the next line checks.
        assertEquals(List.of(), run("Alex break minecraft:stone", "Alex break minecraft:stone"));
        assertTrue(DimConfig.isWhitelisted(NETHER, UUID.fromString(ALEX_ID)));

        assertEquals(List.of("§aMessages enabled."), run("/dimensions messages on"));
        // Ops is used because Alex was whitelisted just above and would pass without any message.
        assertEquals("[to Ops] §cThis dimension is disabled.", run("Ops travel minecraft:the_nether").get(0));
    }

    @Test
    void eventsOnOff() {
        // Each of break, click and kill gets a rule it could match: Stone for the first two, Blaze
        // for kill.
        run("/dimensions trigger add minecraft:the_nether block minecraft:stone[count=2]",
                "/dimensions trigger add minecraft:the_end entity minecraft:blaze[count=2]");
        assertEquals(List.of("§cEvent unlocks disabled."), run("/dimensions events off"));
        assertEquals(List.of(), run("Alex break minecraft:stone", "Alex click minecraft:stone", "Alex kill minecraft:blaze"));
        // An empty progress map shows that events off stops the counting itself, not just the
        // messages.
        assertTrue(DimConfig.progress.isEmpty());

        assertEquals(List.of("§aEvent unlocks enabled."), run("/dimensions events on"));
        // Counting starts from zero once events are back on, because nothing was stored while they
        // were off.
        assertEquals(List.of("[to Alex] §7Nether requires Stone (1/2)"), run("Alex break minecraft:stone"));
    }

    @Test
    void triggerAddListRemove() {
        // The space after ';' is accepted. Typed as count=3,axis=y, the properties come back as
        // axis=y,count=3.
        assertEquals(List.of("§aAdded 2 block trigger(s) to Nether §8(minecraft:the_nether)", "§7- block:Oak Log[axis=y,count=3]", "§7- block:Stone"),
                run("/dimensions trigger add minecraft:the_nether block minecraft:oak_log[count=3,axis=y]; minecraft:stone"));
        // Entity labels put a space before the bracket, unlike block labels; remove needs this
        // exact text.
        assertEquals(List.of("§aAdded 2 entity trigger(s) to Nether §8(minecraft:the_nether)", "§7- entity:Zombie [count=2]", "§7- entity:Blaze"),
                run("/dimensions trigger add minecraft:the_nether entity minecraft:zombie[count=2];minecraft:blaze"));

        assertEquals(List.of("§6Triggers for Nether §8(minecraft:the_nether)§6:", "§7block:Oak Log[axis=y,count=3]", "§7block:Stone",
                "§7entity:Zombie [count=2]", "§7entity:Blaze"), run("/dimensions trigger list minecraft:the_nether"));
        // The type word limits the list to entity triggers.
        assertEquals(List.of("§6Triggers for Nether §8(minecraft:the_nether)§6:", "§7entity:Zombie [count=2]", "§7entity:Blaze"),
                run("/dimensions trigger list minecraft:the_nether entity"));
        // A dimension with no triggers at all gives this message.
        assertEquals(List.of("§eNo triggers for The End §8(minecraft:the_end)"), run("/dimensions trigger list minecraft:the_end block"));

        assertEquals(List.of("§aRemoved trigger from Nether §8(minecraft:the_nether) §7= §fentity:Zombie [count=2]"),
                run("/dimensions trigger remove minecraft:the_nether entity:Zombie [count=2]"));
        run("/dimensions trigger remove minecraft:the_nether entity:Blaze");
        // Block triggers remain here, so the message differs from the "No triggers" case when only
        // the asked type is absent.
        assertEquals(List.of("§eNo matching triggers for Nether §8(minecraft:the_nether)"), run("/dimensions trigger list minecraft:the_nether entity"));
    }

    @Test
    void whitelistAddRemoveListClear() {
        assertEquals(List.of("§eWhitelist is empty for Nether §8(minecraft:the_nether)"), run("/dimensions whitelist list minecraft:the_nether"));
        assertEquals(List.of("§aWhitelisted: Alex -> Nether §8(minecraft:the_nether)"), run("/dimensions whitelist add minecraft:the_nether Alex"));
        // A repeated add is reported as a notice, not a failure.
        assertEquals(List.of("§eAlready whitelisted: Alex -> Nether §8(minecraft:the_nether)"), run("/dimensions whitelist add minecraft:the_nether Alex"));
        // The list prints the stored UUID, not the name.
        assertEquals(List.of("§6Whitelist for Nether §8(minecraft:the_nether)§6:", "§7" + ALEX_ID), run("/dimensions whitelist list minecraft:the_nether"));

        assertEquals(List.of("§aRemoved from whitelist: Alex -> Nether §8(minecraft:the_nether)"), run("/dimensions whitelist remove minecraft:the_nether Alex"));
        // Removing a player who is not listed is likewise a notice.
        assertEquals(List.of("§ePlayer was not whitelisted: Alex -> Nether §8(minecraft:the_nether)"), run("/dimensions whitelist remove minecraft:the_nether Alex"));

        run("/dimensions whitelist add minecraft:the_nether Alex", "/dimensions whitelist add minecraft:the_nether Ops");
        assertEquals(List.of("§aWhitelist cleared for Nether §8(minecraft:the_nether)"), run("/dimensions whitelist clear minecraft:the_nether"));
        // The Nether was the only key, and the whole map is empty, so clear removes the
        // dimension's entry, not just its players.
        assertTrue(DimConfig.dimensionWhitelist.isEmpty());
        // An unknown name fails in the player lookup before the whitelist is touched.
        assertEquals(List.of("[failed] No player was found"), run("/dimensions whitelist add minecraft:the_nether Nobody"));
    }

    @Test
    void resetRestoresDefaults() throws Exception {
        // Every kind of setting is changed, and one Stone break leaves stored progress.
        run("/dimensions toggle minecraft:the_end", "/dimensions messages off", "/dimensions events off",
                "/dimensions messages set minecraft:the_end Closed", "/dimensions trigger add minecraft:the_end block minecraft:stone[count=2]",
                "Alex break minecraft:stone", "/dimensions whitelist add minecraft:the_nether Alex");
        assertEquals(List.of("§aAll settings reset to default."), run("/dimensions reset"));

        assertTrue(DimConfig.disabledDims.isEmpty() && DimConfig.unlockRules.isEmpty() && DimConfig.dimensionWhitelist.isEmpty());
        assertTrue(DimConfig.showMessages && DimConfig.enableEventUnlocks);
        // The custom End message is replaced by its default, so reset restores default messages
        // rather than emptying them.
        assertEquals("§cThe End is disabled on this server.", DimConfig.getDisabledMessage(END));
        DisableDimensions.reloadConfig();
        // A reload after reset still shows defaults, so the reset was written to the file too.
        assertTrue(DimConfig.disabledDims.isEmpty() && DimConfig.showMessages);
    }

    @Test
    void completionSuggestions() {
        // 'the_' matches by id path without the namespace; the Overworld's path does not start
        // with it.
        assertEquals(List.of("minecraft:the_nether", "minecraft:the_end"), run("tab /dimensions toggle the_"));
        run("/dimensions messages set minecraft:overworld Hi");
        // The Overworld gets a message entry only through this set, and it then appears as a
        // completion for clear.
        assertEquals(List.of("minecraft:overworld"), run("tab /dimensions messages clear minecraft:o"));

        run("/dimensions trigger add minecraft:the_nether block minecraft:oak_log[axis=y]");
        // The whole existing label is offered after the trailing space, which leaves an empty last
        // word to complete.
        assertEquals(List.of("block:Oak Log[axis=y]"), run("tab /dimensions trigger remove minecraft:the_nether "));

        // Ids are matched by path prefix 'o'. The expected order puts obsidian before oak_log, so
        // the list is not alphabetical.
        assertEquals(List.of("minecraft:obsidian", "minecraft:oak_log"), run("tab /dimensions trigger add minecraft:the_end block o"));
        // After '[', the offers are a count, each state name with '=' left open, and a full
        // example with a count. An oak log offers only axis.
        assertEquals(List.of("minecraft:oak_log[count=1]", "minecraft:oak_log[axis=", "minecraft:oak_log[axis=x,count=1]"),
                run("tab /dimensions trigger add minecraft:the_end block minecraft:oak_log["));
        // With count already typed, only the state property age is offered.
        assertEquals(List.of("minecraft:wheat[age="), run("tab /dimensions trigger add minecraft:the_end block minecraft:wheat[count=2,"));

        assertEquals(List.of("minecraft:ender_dragon"), run("tab /dimensions trigger add minecraft:the_end entity ender_d"));
        // Entities have no block states, so '[' offers only count.
        assertEquals(List.of("minecraft:blaze[count=1]"), run("tab /dimensions trigger add minecraft:the_end entity minecraft:blaze["));
    }

    @Test
    void commandChangesAreSavedAndComeBackOnLoad() throws Exception {
        // Messages and events are switched off and on again, and one log break leaves progress at
        // 1/3.
        run("/dimensions toggle minecraft:the_end", "/dimensions messages off", "/dimensions events off",
                "/dimensions messages set minecraft:the_end Closed for now",
                "/dimensions whitelist add minecraft:the_end Ops",
                "/dimensions trigger add minecraft:the_nether block minecraft:oak_log[axis=y,count=3];minecraft:stone",
                "/dimensions trigger add minecraft:the_nether entity minecraft:zombie[count=2]",
                "/dimensions events on", "/dimensions messages on", "Alex break minecraft:oak_log[axis=y]");
        String file = Files.readString(CONFIG);
        // The file stores raw ids such as block:minecraft:oak_log[...], while the lists show
        // display names.
        assertTrue(file.contains("block:minecraft:oak_log[axis=y,count=3]") && file.contains("Closed for now"), file);

        DisableDimensions.reloadConfig();
        assertTrue(DimConfig.isDisabled(END));
        assertEquals("Closed for now", DimConfig.messages.get("minecraft:the_end"));
        // This UUID is Ops's; Alex's id differs, and only Ops was added for The End.
        assertEquals(List.of("§6Whitelist for The End §8(minecraft:the_end)§6:", "§7cef8f451-9495-32af-907c-9ce7fcf71487"),
                run("/dimensions whitelist list minecraft:the_end"));
        assertEquals(List.of("§6Triggers for Nether §8(minecraft:the_nether)§6:", "§7block:Oak Log[axis=y,count=3]", "§7block:Stone",
                "§7entity:Zombie [count=2]"), run("/dimensions trigger list minecraft:the_nether"));
        // Progress survives the reload: the earlier break still counts, so this break shows 2/3.
        assertEquals(List.of("[to Alex] §7Nether requires Oak Log (2/3)"), run("Alex break minecraft:oak_log[axis=y]"));

        run("/dimensions messages off", "/dimensions events off");
        DisableDimensions.reloadConfig();
        // Switches turned off are also saved, since they stay off after a reload.
        assertFalse(DimConfig.showMessages || DimConfig.enableEventUnlocks);
    }
}
