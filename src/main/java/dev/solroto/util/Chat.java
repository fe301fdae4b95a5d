/*
 * Client-side helper that shows mod messages to the local player. Chat lines get a dark aqua
 * prefix and then the text in a per-level color, while overlay text has no prefix. Messages sent
 * while no player exists are dropped.
 */
package dev.solroto.util;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Chat {

    private static final String PREFIX = "[ItemEdit] ";

    private Chat() {}

    public static void info(String message) {
        send(message, ChatFormatting.GRAY);
    }

    public static void success(String message) {
        send(message, ChatFormatting.GREEN);
    }

    public static void warn(String message) {
        send(message, ChatFormatting.GOLD);
    }

    public static void error(String message) {
        send(message, ChatFormatting.RED);
    }

    public static void overlay(String message) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Overlay text skips the prefix and color and is used as given.
        player.sendOverlayMessage(Component.literal(message));
    }

    private static void send(String message, ChatFormatting color) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        // A null message becomes empty text, so only the prefix is shown.
        MutableComponent line = Component.literal(PREFIX)
            .withStyle(ChatFormatting.DARK_AQUA)
            .append(Component.literal(message == null ? "" : message).withStyle(color));

        player.sendSystemMessage(line);
    }
}
