// Stand-in for the game's start (stubs/, see README): loads the mod's entry points from
// fabric.mod.json, then acts on input lines as the game would. The design of the lines is in
// shared/STANDIN.md; the README lists them.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class Main {

    /** Every line printed so far, in order. */
    public static final List<String> OUTPUT = new ArrayList<>();

    private static final Minecraft MC = Minecraft.getInstance();
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static double mouseX;
    private static double mouseY;
    private static boolean started;

    static {
        // The mod's log lines go where the runner prints, in order with them.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    private Main() {
    }

    /** Arguments: [--gameDir DIR] [--width W] [--height H] [SCRIPT]; without a script, standard input. */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("");
        int width = 960;
        int height = 540;
        Path script = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--width" -> width = Integer.parseInt(args[++i]);
                case "--height" -> height = Integer.parseInt(args[++i]);
                // Any other argument becomes the script path, the last one winning; the game's
                // start skips arguments it does not know.
                default -> script = Path.of(args[i]);
            }
        }
        start(gameDir, width, height);
        try (BufferedReader in = script != null ? Files.newBufferedReader(script, StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) run(line);
        }
        stop();
    }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    /** Sizes the GUI and creates the mods' entry points, as the game's start does; once. */
    public static void start(Path gameDir, int width, int height) {
        if (started) return;
        started = true;
        FabricLoader.getInstance().setGameDir(gameDir);
        MC.gui.resize(width, height);
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
    }

    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(MC);
    }

    /** Acts on one input line; blank lines and lines starting with '#' are skipped. */
    public static void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        print("> " + trimmed);
        String[] words = trimmed.split("\\s+");
        try {
            act(trimmed, words);
        } catch (RuntimeException e) {
            print("[runner] bad line: " + e);
        }
        frame();
    }

    private static void act(String line, String[] words) {
        Screen screen = MC.gui.screen();
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "leave" -> {
                MC.player = null;
                MC.gameMode = null;
                dispatcher = null;
            }
            case "item" -> item(line, words);
            case "select" -> MC.player.getInventory().setSelectedSlot(Integer.parseInt(words[1]));
            case "container" -> MC.player.containerMenu = words[1].equals("open") ? chest() : MC.player.inventoryMenu;
            case "server" -> {
                Component message = Component.literal(line.substring(line.indexOf(' ') + 1));
                if (MC.player != null) MC.player.sendSystemMessage(message);
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
            }
            case "key" -> {
                int code = Integer.parseInt(words[1]);
                if (screen != null) screen.keyPressed(new KeyEvent(code, modifiers(words)));
                else KeyMapping.click(code);
            }
            case "type" -> line.substring(Math.min(line.length(), 5)).codePoints().forEach(cp -> {
                Screen current = MC.gui.screen();
                if (current != null) current.charTyped(new CharacterEvent(cp, 0));
            });
            case "click" -> click(words);
            case "drag" -> drag(words);
            case "scroll" -> {
                move(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                // Ticks run only when a tick line asks, as many as it names; the game ticks twenty
                // times a second on its own, and a wait line here sleeps without ticking.
                for (int i = 0; i < ticks; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
            }
            case "wait" -> {
                try {
                    Thread.sleep(Long.parseLong(words[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "clipboard" -> {
                if (words.length > 1) MC.keyboardHandler.setClipboard(line.substring(line.indexOf(' ') + 1));
                else print("[clipboard] " + MC.keyboardHandler.getClipboard());
            }
            case "overlay" -> MC.gui.setOverlay(switch (words[1]) {
                case "loading" -> new LoadingOverlay();
                case "other" -> new Overlay();
                default -> null;
            });
            case "size" -> MC.gui.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "shot" -> shot(Path.of(words[1]));
            case "screen" -> print("[screen] " + (screen == null ? "none" : screen.getClass().getName())
                    + " overlay=" + (MC.gui.overlay() == null ? "none" : MC.gui.overlay().getClass().getName()));
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    MC.gui.setScreen(api.getModConfigScreenFactory().create(screen));
                }
            }
            default -> {
                if (line.startsWith("/")) chatCommand(line.substring(1));
                else print("[runner] unknown line: " + line);
            }
        }
    }

    /** Joining a world: the player, the connection, the menus and the client commands. */
    private static void join(String name) {
        MC.player = new LocalPlayer(name, new ClientPacketListener());
        MC.gameMode = new MultiPlayerGameMode();
        dispatcher = new CommandDispatcher<>();
        // Client commands register once on joining here; Fabric API fires this callback each time
        // the server sends its command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
    }

    /** A chest (id 1): its 27 slots, then the player's main rows and hotbar. */
    private static AbstractContainerMenu chest() {
        AbstractContainerMenu menu = new AbstractContainerMenu(1);
        Container chest = new Container(27);
        for (int i = 0; i < 27; i++) menu.slots.add(new Slot(chest, i));
        for (int i = 9; i < 36; i++) menu.slots.add(new Slot(MC.player.getInventory(), i));
        for (int i = 0; i < 9; i++) menu.slots.add(new Slot(MC.player.getInventory(), i));
        return menu;
    }

    /** A client root runs here, with the game's red error line when it is bad; the rest goes to the server. */
    private static void chatCommand(String command) {
        if (MC.player == null) {
            print("[runner] not in a world");
            return;
        }
        String root = command.split(" ", 2)[0];
        if (!dispatcher.hasRoot(root)) {
            MC.getConnection().sendCommand(command);
            return;
        }
        try {
            dispatcher.execute(command, new FabricClientCommandSource());
        } catch (CommandSyntaxException e) {
            MC.player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    private static void item(String line, String[] words) {
        ItemStack stack = new ItemStack(Item.byId(words[2]), 1);
        int rest = line.indexOf(words[2], line.indexOf(words[1], 4) + words[1].length()) + words[2].length();
        String json = line.substring(rest);
        if (!json.isBlank()) {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            try {
                stack.set(DataComponents.CUSTOM_NAME, text(JsonParser.parseReader(reader)));
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    List<Component> lines = new ArrayList<>();
                    for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) lines.add(text(element));
                    stack.set(DataComponents.LORE, new ItemLore(lines));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        MC.player.getInventory().setItem(Integer.parseInt(words[1]), stack);
    }

    /** The game's JSON text: a string, an object with text, style and extra, or an array. */
    private static MutableComponent text(JsonElement json) {
        if (json.isJsonArray()) {
            MutableComponent first = null;
            for (JsonElement element : json.getAsJsonArray()) {
                if (first == null) first = text(element);
                else first.append(text(element));
            }
            // An empty array gives empty text here, while the game's text parser rejects an empty
            // array of components.
            return first == null ? Component.empty() : first;
        }
        if (!json.isJsonObject()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        // An object without text becomes an empty literal here, so translate, keybind, score and
        // selector objects show nothing, where the game resolves each kind.
        MutableComponent component = Component.literal(object.has("text") ? object.get("text").getAsString() : "");
        Style style = Style.EMPTY;
        if (object.has("color")) {
            String color = object.get("color").getAsString();
            style = style.withColor(TextColor.fromRgb(color.startsWith("#") ? Integer.parseInt(color.substring(1), 16)
                    : ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT)).getColor()));
        }
        if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
        if (object.has("italic")) style = style.withItalic(object.get("italic").getAsBoolean());
        if (object.has("underlined")) style = style.withUnderlined(object.get("underlined").getAsBoolean());
        if (object.has("strikethrough")) style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
        if (object.has("obfuscated")) style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
        component.withStyle(style);
        if (object.has("extra")) {
            for (JsonElement element : object.getAsJsonArray("extra")) component.append(text(element));
        }
        return component;
    }

    private static int modifiers(String[] words) {
        int modifiers = 0;
        for (String word : words) {
            if (word.equals("shift")) modifiers |= KeyEvent.SHIFT;
            if (word.equals("ctrl")) modifiers |= KeyEvent.CONTROL;
        }
        return modifiers;
    }

    private static boolean has(String[] words, String flag) {
        for (String word : words) if (word.equals(flag)) return true;
        return false;
    }

    /** The pointer moves there, and a frame is drawn so the screen sees it there. */
    private static void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        frame();
    }

    private static void click(String[] words) {
        move(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
        MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, has(words, "right") ? 3 : 1, modifiers(words));
        Screen screen = MC.gui.screen();
        if (screen == null) return;
        screen.mouseClicked(event, has(words, "double"));
        move(mouseX, mouseY);
        if (MC.gui.screen() != null) MC.gui.screen().mouseReleased(event);
    }

    private static void drag(String[] words) {
        move(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
        Screen screen = MC.gui.screen();
        if (screen == null) return;
        screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 1, 0), false);
        double fromX = mouseX, fromY = mouseY;
        move(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        MouseButtonEvent at = new MouseButtonEvent(mouseX, mouseY, 1, 0);
        screen.mouseDragged(at, mouseX - fromX, mouseY - fromY);
        move(mouseX, mouseY);
        screen.mouseReleased(at);
    }

    /** One frame: the HUD, the screen on top, then the screen's tooltip. */
    private static GuiGraphicsExtractor frame() {
        // HUD elements draw here even with no player, and an overlay set by an overlay line is
        // never drawn; the game draws its HUD only while a world is loaded and draws an overlay
        // over everything.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(MC.gui.width(), MC.gui.height());
        HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
        Screen screen = MC.gui.screen();
        if (screen != null) screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0f);
        graphics.extractTooltip();
        return graphics;
    }

    private static void shot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(frame().image(), "png", file.toFile());
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
