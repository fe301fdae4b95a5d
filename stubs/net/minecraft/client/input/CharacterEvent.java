// Stand-in for the game's typed-character event (stubs/, see README).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** The section sign, control characters and DEL never reach chat. */
    public boolean isAllowedChatCharacter() {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '§';
    }
}
