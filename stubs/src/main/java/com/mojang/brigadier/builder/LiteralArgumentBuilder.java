// Stand-in for brigadier's LiteralArgumentBuilder: a node matched by one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public int parse(String input, int start, Map<String, Object> arguments) {
        int end = wordEnd(input, start);
        return input.substring(start, end).equals(literal) ? end : -1;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // The prefix check is case-sensitive in this stub, unlike brigadier, which compares
        // lowercased forms.
        if (literal.startsWith(builder.getRemaining())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
