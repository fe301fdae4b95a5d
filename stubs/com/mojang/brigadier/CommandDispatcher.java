// Stand-in for Brigadier (stubs/, see README): the registered command roots and their execution.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandDispatcher<S> {

    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Registering the same root word again replaces the earlier tree in this stub; Brigadier
        // merges the two.
        roots.put(command.getLiteral(), command);
    }

    public boolean hasRoot(String name) {
        return roots.containsKey(name);
    }

    /** Runs a command line given without its slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        LiteralArgumentBuilder<S> root = roots.get(reader.readWord());
        if (root == null) {
            reader.setCursor(0);
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        return root.execute(reader, new CommandContext<>(source));
    }
}
