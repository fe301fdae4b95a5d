package dev.solroto.integration;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.solroto.ui.SettingsScreen;

/** Exposes the in-game settings screen through Mod Menu. */
public final class ItemEditModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu calls this with the parent screen, which SettingsScreen's constructor receives.
        return SettingsScreen::new;
    }
}
