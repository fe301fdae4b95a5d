// Stand-in for Brigadier (stubs/, see README): a node of the command tree with its children and
// what it runs.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Reads this node's own part of the line; false when the line does not fit it. */
    protected abstract boolean parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    /**
     * Runs the command at the end of the line, or hands the rest of the line to the first child
     * that reads it. A child's own error is kept when no child fits.
     */
    public int execute(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
            return command.run(context);
        }
        int start = reader.getCursor();
        reader.setCursor(start + 1);
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : children) {
            try {
                if (child.parse(reader, context)) {
                    return child.execute(reader, context);
                }
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
            reader.setCursor(start + 1);
        }
        if (error != null) throw error;
        reader.setCursor(start);
        throw new CommandSyntaxException("Incorrect argument for command", reader);
    }
}
