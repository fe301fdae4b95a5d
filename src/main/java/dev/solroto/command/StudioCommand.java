/*
 * Registers the client-side itemedit command tree through Fabric's registration callback. The bare
 * command and open show StudioScreen, and batch, settings and guide open their own screens. import
 * reads the main-hand stack into the EditSession, and apply turns CommandBuilder's commands into
 * scheduled steps. cancel and undo go straight to Scheduler and EditSession. name and lore parse
 * MiniMessage text into the session, save it and reopen the studio.
 */
package dev.solroto.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.solroto.edit.CommandBuilder;
import dev.solroto.edit.EditSession;
import dev.solroto.edit.ItemImporter;
import dev.solroto.edit.Scheduler;
import dev.solroto.text.MiniMessage;
import dev.solroto.ui.BatchScreen;
import dev.solroto.ui.GuideScreen;
import dev.solroto.ui.SettingsScreen;
import dev.solroto.ui.StudioScreen;
import dev.solroto.util.Chat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/** Local {@code /itemedit} command: opens screens, imports the held item and edits name and lore. */
public final class StudioCommand {

    private StudioCommand() {
    }

    public static void register() {
        // Handlers return 1 for success; importHeld returns 0 when there is no player or nothing
        // in the main hand.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommands.literal("itemedit")
                        .executes(ctx -> open(ctx.getSource()))
                        .then(ClientCommands.literal("open").executes(ctx -> open(ctx.getSource())))
                        .then(ClientCommands.literal("batch").executes(ctx -> {
                            Minecraft.getInstance().gui.setScreen(new BatchScreen(null));
                            return 1;
                        }))
                        .then(ClientCommands.literal("settings").executes(ctx -> {
                            Minecraft.getInstance().gui.setScreen(new SettingsScreen(null));
                            return 1;
                        }))
                        .then(ClientCommands.literal("guide").executes(ctx -> {
                            Minecraft.getInstance().gui.setScreen(new GuideScreen(null));
                            return 1;
                        }))
                        .then(ClientCommands.literal("import").executes(ctx -> importHeld(ctx.getSource())))
                        .then(ClientCommands.literal("apply").executes(ctx -> {
                            apply();
                            return 1;
                        }))
                        .then(ClientCommands.literal("cancel").executes(ctx -> {
                            Scheduler.cancel();
                            return 1;
                        }))
                        .then(ClientCommands.literal("undo").executes(ctx -> {
                            EditSession.get().undo();
                            Chat.info("Отменено.");
                            return 1;
                        }))
                        .then(ClientCommands.literal("name").then(ClientCommands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    EditSession.get().setName(MiniMessage.parse(text));
                                    EditSession.get().saveToConfig();
                                    Chat.success("Название: " + text);
                                    Minecraft.getInstance().gui.setScreen(new StudioScreen(null));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("lore").then(ClientCommands.argument("line", IntegerArgumentType.integer(1, 30))
                                .then(ClientCommands.argument("text", StringArgumentType.greedyString()).executes(ctx -> {
                                    int line = IntegerArgumentType.getInteger(ctx, "line");
                                    String text = StringArgumentType.getString(ctx, "text");
                                    EditSession session = EditSession.get();
                                    // addLine is called until lineCount reaches line. If each call
                                    // adds one line, then on a two-line lore "lore 5 text" adds
                                    // three lines and fills the fifth, leaving the third and
                                    // fourth as added.
                                    while (session.lineCount() < line) {
                                        session.addLine();
                                    }
                                    // line - 1 converts the 1-based argument to the session's
                                    // zero-based index.
                                    session.setLine(line - 1, MiniMessage.parse(text));
                                    session.saveToConfig();
                                    Chat.success("Строка " + line + ": " + text);
                                    Minecraft.getInstance().gui.setScreen(new StudioScreen(null));
                                    return 1;
                                }))))
        ));
    }

    private static int open(FabricClientCommandSource source) {
        Minecraft.getInstance().gui.setScreen(new StudioScreen(null));
        return 1;
    }

    /**
     * Reads only the main-hand stack. On success it replaces the session's name and lore, then its
     * gradient detections, and reports how many lore lines and detections were found.
     */
    private static int importHeld(FabricClientCommandSource source) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0;
        }
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            Chat.error("Возьмите предмет в руку.");
            return 0;
        }
        ItemImporter.Imported imported = ItemImporter.read(stack);
        EditSession.get().loadFrom(imported.name(), imported.lore());
        EditSession.get().setDetections(imported.detections());
        Chat.success("Считано: строк " + imported.lore().size() + ", градиентов " + imported.detections().size());
        return 1;
    }

    /**
     * Every step gets the same delay value from Scheduler.delayTicks(). Each lambda captures its
     * own command, because the enhanced-for variable is a new effectively final variable on each
     * iteration.
     */
    private static void apply() {
        List<String> commands = CommandBuilder.all();
        List<Scheduler.Step> steps = new ArrayList<>();
        int tick = Scheduler.delayTicks();
        for (String command : commands) {
            steps.add(new Scheduler.Step(() -> Scheduler.sendCommand(command), tick));
        }
        // The session is saved before the run starts, so its current contents are kept however the
        // run ends.
        EditSession.get().saveToConfig();
        Scheduler.start("Название и описание", steps);
    }
}
