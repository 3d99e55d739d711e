// Stand-in for brigadier's StringArgumentType, greedy kind only: the rest of the line as typed.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String text) {
        return text;
    }

    @Override
    public boolean isGreedy() {
        return true;
    }
}
