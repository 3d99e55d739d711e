// Stand-in for brigadier's CommandDispatcher: runs typed command lines through the registered tree
// of literals and arguments, and offers completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a command line given without its leading '/'. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int end = -1;
        do {
            int start = end + 1;
            ArgumentBuilder<S, ?> next = null;
            // The first child that parses wins, in registration order. Brigadier instead prefers a
            // literal that matches the word over argument nodes.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                // A node the source may not use is as good as absent.
                if (!child.getRequirement().test(source)) continue;
                end = child.parse(input, start, arguments);
                if (end >= 0) {
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        } while (end < input.length());
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last word of a partly typed line, or for the rest of it at a greedy argument. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> result = new ArrayList<>();
        ArgumentBuilder<S, ?> node = root;
        int start = 0;
        while (node != null) {
            boolean lastWord = input.indexOf(' ', start) < 0;
            ArgumentBuilder<S, ?> next = null;
            int nextStart = 0;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    if (lastWord || child.isGreedy()) {
                        result.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                    } else if (next == null) {
                        int end = child.parse(input, start, arguments);
                        if (end >= 0) {
                            next = child;
                            nextStart = end + 1;
                        }
                    }
                } catch (CommandSyntaxException e) {
                    // Text that does not parse has nothing to complete after it.
                }
            }
            node = next;
            start = nextStart;
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
