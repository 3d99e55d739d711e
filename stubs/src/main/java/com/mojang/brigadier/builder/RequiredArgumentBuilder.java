// Stand-in for brigadier's RequiredArgumentBuilder: a node holding a typed argument value.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public boolean isGreedy() {
        return type.isGreedy();
    }

    @Override
    public int parse(String input, int start, Map<String, Object> arguments) throws CommandSyntaxException {
        int end = wordEnd(input, start);
        // An argument is never empty.
        if (end == start) return -1;
        arguments.put(name, type.parse(input.substring(start, end)));
        return end;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        // With no provider this stub offers nothing, while brigadier falls back to the argument
        // type's own suggestions.
        if (suggestionsProvider == null) return builder.buildFuture();
        return suggestionsProvider.getSuggestions(context, builder);
    }
}
