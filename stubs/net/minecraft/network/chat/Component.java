// Stand-in for Minecraft's text component (stubs/, see README): literal text with a style and
// siblings.
package net.minecraft.network.chat;

import java.util.Optional;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /**
     * Walks this part and then its siblings, each with its style merged over its parent's; the
     * walk stops at the first non-empty answer.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    /** The plain text of the whole tree. */
    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, part) -> {
            text.append(part);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
