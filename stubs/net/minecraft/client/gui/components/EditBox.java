// Stand-in for the game's text field (stubs/, see README): typing inserts at the caret, Backspace
// deletes, the length limit holds and the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder = text -> {
    };

    public EditBox(Font font, int x, int y, int width, int height, net.minecraft.network.chat.Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean value) {
        bordered = value;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) change(value.substring(0, length), length);
    }

    public void setResponder(Consumer<String> listener) {
        responder = listener;
    }

    public void setValue(String text) {
        String clipped = text.length() > maxLength ? text.substring(0, maxLength) : text;
        change(clipped, clipped.length());
    }

    private void change(String text, int caret) {
        value = text;
        cursor = caret;
        responder.accept(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !event.isAllowedChatCharacter()) return false;
        String typed = event.codepointAsString();
        if (value.length() + typed.length() <= maxLength) {
            change(value.substring(0, cursor) + typed + value.substring(cursor), cursor + typed.length());
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace (42) is handled here, one character at a time; the game's field also
        // moves the caret, deletes forward and by word, and selects, copies, cuts and pastes.
        if (!isFocused() || event.key() != 42) return false;
        if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x, y, x + getWidth(), y + getHeight(), 0xFF000000);
            graphics.outline(x, y, getWidth(), getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        int textX = x + (bordered ? 4 : 0);
        int textY = y + (getHeight() - 8) / 2;
        graphics.text(font, value, textX, textY, textColor, true);
        if (isFocused()) {
            int caretX = textX + font.width(value.substring(0, cursor));
            graphics.fill(caretX, textY - 1, caretX + 1, textY + 9, textColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
