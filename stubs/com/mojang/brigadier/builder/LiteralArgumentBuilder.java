// Stand-in for Brigadier (stubs/, see README): a fixed word of the command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's own builders only build nodes and have no parse; matching the literal happens in
     * the LiteralCommandNode they build.
     */
    @Override
    protected boolean parse(StringReader reader, CommandContext<S> context) {
        return reader.readWord().equals(literal);
    }
}
