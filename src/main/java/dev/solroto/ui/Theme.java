/*
 * Keeps the UI palette in step with the local player's name while themeFromNickname is on, and
 * resets it once when the option is turned off. applied and appliedName remember the last applied
 * state, so applyTheme runs only when the name changes or no theme is applied yet.
 */
package dev.solroto.ui;

import dev.solroto.SolroToClient;
import dev.solroto.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class Theme {

	private static String appliedName;
	private static boolean applied;

	private Theme() {
	}

	public static void tick(Minecraft client) {
		// Тема из ника — настройка: при выключении палитра возвращается к дефолту.
		if (!ModConfig.get().themeFromNickname) {
			if (applied) {
				Ui.resetTheme();
				applied = false;
				appliedName = null;
			}
			return;
		}
		LocalPlayer player = client.player;
		if (player == null) return;
		String name = player.getName().getString();
		if (!applied || !name.equals(appliedName)) {
			Ui.applyTheme(name);
			applied = true;
			appliedName = name;
			SolroToClient.LOGGER.info("ItemEdit theme generated from nickname: {}", name);
		}
	}
}
