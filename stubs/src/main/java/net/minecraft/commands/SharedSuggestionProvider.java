// Stand-in for Minecraft's SharedSuggestionProvider: offers the candidates that match what is typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates.toList(), builder);
    }

    /** A candidate matches when it, or its part after the namespace, starts with the typed text. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            if (lower.startsWith(typed) || lower.substring(lower.indexOf(':') + 1).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }
}
