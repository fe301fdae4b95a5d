/*
 * Holds client settings and saved editor data in a lazily loaded singleton that Gson reads from
 * and writes to solroto/config.json in the loader's config directory. get loads it on first use.
 * init then clamps the numeric settings, replaces null lists, adds default gradient presets when
 * there are none and copies one flag into MiniMessage. Edits call markDirty, and tick writes the
 * file once more than 1200 ms have passed since the latest mark, so a burst of changes ends in one
 * write.
 */
package dev.solroto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.solroto.text.ColorUtil;
import dev.solroto.text.MiniMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Client config persisted as JSON in the config directory.
 */
public final class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig instance;

    /**
     * Transient, so Gson neither writes nor reads these, and file has to be set again after every
     * load.
     */
    private transient boolean dirty;
    private transient long dirtySince;
    private transient Path file;

    /**
     * Gson builds the object through the no-args constructor, so these initial values act as
     * defaults for any key missing from the JSON.
     */
    public String commandRoot = "ie";
    public int delayMs = 400;
    public int pauseMs = 2500;
    public int maxCommandLength = 250;
    public boolean resetLoreBeforeApply = true;
    public boolean chatGuard = true;
    public boolean themeFromNickname = false;
    public boolean solidColorAsGradient = false;
    public int loreIndexBase = 1;
    public int nameLimit = 96;
    public int loreLineLimit = 96;
    public int loreLines = 14;
    public int maxGradientStops = 6;
    public boolean batchIncludeOffhand = true;
    public boolean batchSwapItems = true;
    public boolean confirmBatch = true;
    public boolean showHud = true;
    public boolean italicLorePreview = false;
    public float uiScale = 1.0f;

    public String savedName = "";
    public List<String> savedLore = new ArrayList<>();
    public List<String> gradientPresets = new ArrayList<>();
    public List<String> recentColors = new ArrayList<>();

    private ModConfig() {
    }

    public static ModConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public static void init(Logger logger) {
        ModConfig config = get();
        // Ranges are enforced only here, once after load, and later writes to the public fields
        // are not re-clamped; for example, a stored delayMs of 50 becomes 150 and 9000 becomes
        // 5000.
        config.delayMs = clamp(config.delayMs, 150, 5000);
        config.pauseMs = clamp(config.pauseMs, 500, 20000);
        config.maxCommandLength = clamp(config.maxCommandLength, 64, 32000);
        config.nameLimit = clamp(config.nameLimit, 8, 200);
        config.loreLineLimit = clamp(config.loreLineLimit, 8, 200);
        config.loreLines = clamp(config.loreLines, 1, 30);
        config.maxGradientStops = clamp(config.maxGradientStops, 2, 10);
        config.loreIndexBase = clamp(config.loreIndexBase, 0, 1);
        if (config.savedLore == null) {
            config.savedLore = new ArrayList<>();
        }
        if (config.gradientPresets == null) {
            config.gradientPresets = new ArrayList<>();
        }
        if (config.recentColors == null) {
            config.recentColors = new ArrayList<>();
        }
        config.file = FabricLoader.getInstance().getConfigDir().resolve("solroto/config.json");
        // Presets are added only when the list is empty, so keeping even one preset stops the
        // defaults from coming back.
        if (config.gradientPresets.isEmpty()) {
            config.installDefaults();
        }

        // MiniMessage keeps its own static copy of this flag, and it is set only here.
        MiniMessage.solidAsGradient = config.solidColorAsGradient;
        logger.info("Item Edit Studio config: {}", config.file);
    }

    public Path directory() {
        return FabricLoader.getInstance().getConfigDir().resolve("solroto");
    }

    private void installDefaults() {
        if (gradientPresets.isEmpty()) {
            gradientPresets.add("#54DAF4:#545EB6");
            gradientPresets.add("#FF7A18:#FFD200");
            gradientPresets.add("#00F5A0:#00D9F5");
            gradientPresets.add("#FF3CAC:#784BA0:#2B86C5");
            gradientPresets.add("#F7971E:#FFD200");
            gradientPresets.add("#B721FF:#21D4FD");
        }
    }

    /**
     * A missing file, a read or parse error, or a JSON null all give a fresh default instance. The
     * exception is swallowed, so a broken file is replaced at the next save.
     */
    private static ModConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("solroto/config.json");
        if (Files.isRegularFile(path)) {
            try {
                ModConfig loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ModConfig.class);
                if (loaded != null) {
                    loaded.file = path;
                    return loaded;
                }
            } catch (Exception ignored) {
            }
        }
        ModConfig config = new ModConfig();
        config.file = path;
        return config;
    }

    public void markDirty() {
        dirty = true;
        dirtySince = System.currentTimeMillis();
    }

    public void tick() {
        // Each markDirty moves dirtySince forward; marks at t=0 and t=1000 delay the write until
        // after t=2200.
        if (dirty && System.currentTimeMillis() - dirtySince > 1200L) {
            dirty = false;
            save();
        }
    }

    /**
     * Writes on the calling thread. IO errors are swallowed, and tick has already cleared dirty,
     * so a failed write is not retried until the next markDirty.
     */
    public void save() {
        if (file == null) {
            file = FabricLoader.getInstance().getConfigDir().resolve("solroto/config.json");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Keeps a most-recent-first list: the existing equal hex string is removed, the new one goes
     * to index 0, and the list is cut to ten.
     */
    public void rememberColor(int rgb) {
        String hex = ColorUtil.hex(rgb);
        recentColors.remove(hex);
        recentColors.add(0, hex);
        while (recentColors.size() > 10) {
            recentColors.remove(recentColors.size() - 1);
        }
        markDirty();
    }

    /**
     * Same most-recent-first scheme capped at twelve, ignoring blank input. Duplicates are found
     * with String.equals, so the same stops in different letter case count as different presets.
     */
    public void addPreset(String preset) {
        if (preset == null || preset.isBlank()) {
            return;
        }
        gradientPresets.remove(preset);
        gradientPresets.add(0, preset);
        while (gradientPresets.size() > 12) {
            gradientPresets.remove(gradientPresets.size() - 1);
        }
        markDirty();
    }

    /**
     * If min is greater than max, the result is always min.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
