// Stand-in for Minecraft's mutable text component (stubs/, see README).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {

    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(Style value) {
        style = value.applyTo(style);
        return this;
    }

    /**
     * Only a colour is applied here, while the game's version also applies bold, italic and other
     * non-colour formatting codes.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return withStyle(Style.EMPTY.withColor(TextColor.fromRgb(formatting.getColor())));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(merged, text);
            if (result.isPresent()) return result;
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
