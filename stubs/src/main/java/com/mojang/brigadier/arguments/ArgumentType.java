// Stand-in for brigadier's ArgumentType: turns the typed text of one argument into its value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /** Gets one word of the line, or all the rest of it when the type is greedy. */
    T parse(String text) throws CommandSyntaxException;

    /**
     * Brigadier has no such method; greedy text is a kind of StringArgumentType.
     */
    default boolean isGreedy() {
        return false;
    }
}
