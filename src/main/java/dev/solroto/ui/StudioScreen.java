/*
 * Draws an item name and lore editor, with cards for style, palette, quick styles, commands,
 * preview and gradient, and turns the edited session into commands. init lays out the geometry
 * through updateLayout and creates one RichTextEditor bound to either the session name or the
 * selected lore line. extractBackground redraws every card each frame and rebuilds the list of
 * click rectangles (hotspots) as it draws; mouseClicked tests them from last to first, so a
 * rectangle added later wins over one below it. Editor changes mark the cached command list dirty,
 * and drawCommandCard rebuilds it on the next frame. apply and fullReset queue commands on the
 * Scheduler and then close the screen.
 */
package dev.solroto.ui;

import dev.solroto.SolroToClient;
import dev.solroto.ModConfig;
import dev.solroto.OverlayGuard;
import dev.solroto.edit.CommandBuilder;
import dev.solroto.edit.EditSession;
import dev.solroto.edit.ItemImporter;
import dev.solroto.edit.Scheduler;
import dev.solroto.text.ColorUtil;
import dev.solroto.text.Gradient;
import dev.solroto.text.GradientDetector;
import dev.solroto.text.GradientSpec;
import dev.solroto.text.RichText;
import dev.solroto.util.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/** Главный экран Item Edit Studio. */
public final class StudioScreen extends Screen {

    /**
     * 24 RGB colours without alpha, laid out by drawStyleCard as far as space allows; a clicked
     * swatch passes its value to applyColor.
     */
    private static final int[] PALETTE = {
            0xFFFFFF, 0xE6E6E6, 0xAAAAAA, 0x7A7A7A, 0x4A4A4A, 0x1A1A1A,
            0x000000, 0x3B2A20, 0xFF5555, 0xC41E1E, 0xFF9A3D, 0xFFC94A,
            0xFFF36B, 0x54E08A, 0x1FA35A, 0x54FFF0, 0x5AC8FA, 0x3A6BFF,
            0x8A7BFF, 0xC46BFF, 0xFF6BD6, 0xFF5E81, 0xB0A08A, 0x7BD1C4
    };

    /**
     * Static, so all StudioScreen instances share one budget: logInput decrements it and stops
     * logging after 40 messages for the life of the class.
     */
    private static int inputLogBudget = 40;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Also picks the layout branch in updateLayout and the text the editor is bound to, so a
     * change must be followed by rebuildWidgets so that init re-runs.
     */
    private int tab = 0; // 0 = название, 1 = описание
    /**
     * Zero-based index into the session lore; init, selectLoreLine and refreshEditor clamp it to
     * [0, lineCount-1], which gives 0 when there are no lines because Math.max(0, -1) is 0.
     */
    private int selectedLine = 0;

    /**
     * Recreated on every init; the draw methods use it without null checks, so they rely on init
     * having run first.
     */
    private RichTextEditor editor;

    /** Цвета точек текущего градиента. */
    private final List<Integer> stops = new ArrayList<>();
    /**
     * Per-stop positions for the gradient; whenever its size differs from stops, init,
     * currentGradient and openGradientEditor fall back to evenly spaced stops.
     */
    private GradientSpec gradientSpec;

    // прямоугольники зон для кликов (заполняются при рендере)
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Set by addHotspot when the mouse is inside a hotspot that has a tooltip, so the last
     * matching hotspot added wins; cleared at the start of each frame.
     */
    private String tooltip;

    /**
     * Mouse position cached once per frame in extractBackground; inside() and all hover states
     * read this copy, not the event coordinates.
     */
    private double mouseX;
    private double mouseY;

    // geometry
    private int winX, winY, winW, winH;
    /**
     * Left column holds tabs, lore list, editor, style, quick styles and command cards; right
     * column holds preview and gradient cards; updateLayout fills all of these.
     */
    private int leftX, leftW, rightX, rightW;
    private int contentTop, contentBottom;
    private int editorY, editorH;
    private int styleY, styleH;
    private int commandY, commandH;
    private int previewH;
    private int gradientY, gradientH;
    private int listY, listH;

    // layout metrics
    private boolean compact;
    private int headerH;
    private int footerH;
    private int tabH;
    /**
     * Y of the first gradient stop row, which stopRowY offsets from.
     */
    private int gradientRowsTop;

    public StudioScreen(Screen parent) {
        super(Component.literal("Item Edit Studio"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        EditSession session = EditSession.get();
        // Lines may have been removed while a child screen was open; for example 3 lines with
        // selectedLine 5 clamps to 2.
        selectedLine = Math.max(0, Math.min(selectedLine, session.lineCount() - 1));
        // Settings may have changed in a child screen, so the command card is rebuilt.
        previewDirty = true;

        // Defaults are seeded only when empty, so the user's stops survive rebuildWidgets, which
        // calls init again on the same instance.
        if (stops.isEmpty()) {
            stops.add(0x54DAF4);
            stops.add(0x545EB6);
        }
        // A spec with custom positions is kept only while its stop count still matches stops.
        if (gradientSpec == null || gradientSpec.size() != stops.size()) {
            gradientSpec = GradientSpec.even(stops);
        }
        // Must run before the editor is created, because the editor's bounds come from editorY and
        // editorH.
        updateLayout();
        // The editor is handed the session's own RichText, so typing edits the session object
        // directly.
        RichText target = tab == 0 ? session.name() : session.line(selectedLine);

        editor = new RichTextEditor(leftX + 10, editorY, leftW - 20, editorH,
                target, tab == 0 ? 0xFFFFFFFF : 0xFFAAAAAA);
        editor.setPlaceholder(tab == 0 ? "Введите название предмета…" : "Введите строку описания…");
        editor.setMaxLength(tab == 0 ? ModConfig.get().nameLimit : ModConfig.get().loreLineLimit);
        // The snapshot is pushed before each change, so undo returns to the text as it was before
        // that edit.
        editor.onBeforeChange(session::pushUndo);
        // Marking the preview dirty makes drawCommandCard rebuild its command list on the next
        // frame.
        editor.onAfterChange(() -> {
            previewDirty = true;
            ModConfig.get().markDirty();
        });
        addRenderableWidget(editor);
        setFocused(editor);
        SolroToClient.LOGGER.info("ItemEdit: editor opened {}x{} focus={} overlay={}",
                width, height, editor.getClass().getSimpleName(), OverlayGuard.describeOverlay(Minecraft.getInstance()));
    }

    private void updateLayout() {
        // The window is capped at 1040x670 with an 8 px margin on each side; for example a 854x480
        // screen gives winW 838 and winH 464.
        winW = Math.min(1040, width - 16);
        winH = Math.min(670, height - 16);
        winX = (width - winW) / 2;
        winY = (height - winH) / 2;
        // Compact mode shrinks every spacing below; 838x464 is not compact, while a height of 420
        // would be.
        compact = winH < 430 || winW < 700;
        headerH = compact ? 38 : 48;
        footerH = compact ? 34 : 46;
        tabH = compact ? 20 : 24;
        int pad = compact ? 10 : 14;
        int gap = compact ? 8 : 12;
        leftX = winX + pad;
        // Right column takes 34% of the width, clamped to 236..318 (196..318 compact); for winW
        // 838 that is 284, leaving leftW = 838 - 28 - 284 - 12 = 514.
        rightW = Math.min(318, Math.max(compact ? 196 : 236, winW * 34 / 100));
        leftW = winW - pad * 2 - rightW - gap;
        rightX = leftX + leftW + gap;
        contentTop = winY + headerH + (compact ? 6 : 10);
        contentBottom = winY + winH - footerH - (compact ? 6 : 10);

        // Non-compact height is a fifth of the content height, clamped to 58..92; for a content
        // height of 350 that gives 70.
        commandH = compact ? 42 : Math.min(92, Math.max(58, (contentBottom - contentTop) / 5));
        commandY = contentBottom - commandH;

        int belowTabs = contentTop + tabH;
        if (tab == 0) {
            editorY = belowTabs + (compact ? 4 : 8);
            editorH = compact ? 32 : 46;
        } else {
            listY = belowTabs + (compact ? 4 : 8);
            int listToEditor = compact ? 16 : 26;
            int lineEditorH = compact ? 28 : 44;
            int styleAndGap = compact ? 54 : 64;
            // Everything that must fit between the list and the command card is subtracted: the
            // gap to the editor, the editor, the style gap and a reserve for the style card.
            int maxList = commandY - (compact ? 4 : 8) - listY - listToEditor - lineEditorH - (compact ? 4 : 10) - styleAndGap - 4;
            // Height is clamped to 72..180 (38..180 compact); the lower bound applies even when
            // maxList is smaller.
            listH = Math.max(compact ? 38 : 72, Math.min(180, maxList));
            editorY = listY + listH + listToEditor;
            editorH = lineEditorH;
        }
        styleY = editorY + editorH + (compact ? 4 : 10);
        int styleBottom = commandY - (compact ? 4 : 8);
        // Style card fills down to the command card, clamped to 64..118 (48..118 compact).
        styleH = Math.max(compact ? 48 : 64, Math.min(118, styleBottom - styleY));

        int contentH = contentBottom - contentTop;
        // Non-compact preview takes 38% of the content height, clamped to 120..214; for 350 that
        // is (int) 133.0 = 133.
        previewH = compact ? 96 : Math.max(120, Math.min(214, (int) (contentH * 0.38)));
        gradientY = contentTop + previewH + (compact ? 6 : 10);
        // Gradient card runs to the content bottom but is at least 120 (90 compact) tall.
        gradientH = Math.max(compact ? 90 : 120, contentBottom - gradientY);
        // Leaves room above the stop rows for the title, the gradient bar and the "points" label.
        gradientRowsTop = gradientY + (compact ? 46 : 58);
    }

    private int stopRowY(int index) {
        // Rows are 18 px apart in compact mode and 20 px otherwise, so index 3 sits 60 px below
        // gradientRowsTop when not compact.
        return gradientRowsTop + index * (compact ? 18 : 20);
    }

    private int stopBoxX() {
        return rightX + 34;
    }

    /**
     * Drawing order sets hotspot order: cards drawn later get priority on click because
     * mouseClicked scans from the end.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // Cleared every frame so rectangles from an earlier layout or tab can never fire.
        hotspots.clear();
        tooltip = null;

        // затенение фона мира
        g.fill(0, 0, width, height, Ui.BACKDROP);
        g.fillGradient(0, 0, width, height, 0x14000000, 0x60000000);

        // окно
        Ui.roundRect(g, winX + 3, winY + 5, winW, winH, 12, 0x60000000);
        Ui.roundRect(g, winX, winY, winW, winH, 12, Ui.WINDOW);
        Ui.roundBorder(g, winX, winY, winW, winH, 12, Ui.BORDER);

        drawHeader(g);
        drawTabs(g);
        if (tab == 1) drawLoreList(g);
        drawStyleCard(g);
        drawQuickStyles(g);
        drawCommandCard(g);
        drawPreviewCard(g);
        drawGradientCard(g);
        drawFooter(g);

        if (tooltip != null) {
            g.setTooltipForNextFrame(font, Component.literal(tooltip), mouseX, mouseY);
        }
    }

    // ---------- шапка ----------

    private void drawHeader(GuiGraphicsExtractor g) {
        // логотип
        int ls = compact ? 24 : 30, lx = winX + (compact ? 10 : 16), ly = winY + (compact ? 7 : 13);
        Ui.roundRect(g, lx, ly, ls, ls, compact ? 6 : 8, 0xFF1B1B28);
        // Paints ls-2 one-pixel columns inside a 1 px inset, with t from 0 up to (ls-3)/(ls-1);
        // for ls 30 that is 28 columns ending at t = 27/29.
        for (int i = 0; i < ls - 2; i++) {
            double t = i / (double) (ls - 1);
            int c = ColorUtil.lerp(0x5AC8FA, 0x8A7BFF, t);
            g.fill(lx + 1 + i, ly + 1, lx + 2 + i, ly + ls - 1, c);
        }
        Ui.roundBorder(g, lx, ly, ls, ls, compact ? 6 : 8, 0x40FFFFFF);
        g.centeredText(font, Component.literal("IE"), lx + ls / 2, ly + (ls - 8) / 2, 0xFF0B0B12);

        Ui.text(g, "Item Edit Studio", lx + ls + (compact ? 8 : 10), ly + (compact ? 1 : 2), 0xFFEDEDF6);
        if (!compact) Ui.text(g, "PepeLand · MiniMessage", lx + ls + 10, ly + 15, 0xFF6C6C84);

        boolean busy = Scheduler.busy();
        // While the Scheduler is busy the pill shows its status text in yellow; otherwise a fixed
        // ready label with a green border.
        String status = busy ? Scheduler.status() : "Готово к работе";
        status = Ui.truncate(status, compact ? 128 : 200);
        int pillW = font.width(status) + (compact ? 14 : 18);
        // Leaves room on the right for the close button, the settings button and the gaps between
        // them.
        int rightEdge = winX + winW - (compact ? 26 : 34) - (compact ? 18 : 22) - 8;
        int pillX = rightEdge - 8 - pillW;
        int pillY = ly + (compact ? 4 : 6);
        int pillH = compact ? 16 : 18;
        Ui.roundRect(g, pillX, pillY, pillW, pillH, pillH / 2, 0xFF151521);
        Ui.roundBorder(g, pillX, pillY, pillW, pillH, pillH / 2, busy ? 0xFFFFC94A : 0xFF54E08A);
        g.fill(pillX + 7, pillY + pillH / 2 - 2, pillX + 11, pillY + pillH / 2 + 2,
                busy ? 0xFFFFC94A : 0xFF54E08A);
        Ui.text(g, status, pillX + (compact ? 14 : 16), pillY + (pillH - 8) / 2, busy ? 0xFFFFC94A : 0xFFA2A2B8);

        // закрыть
        int xs = compact ? 18 : 22, xx = winX + winW - (compact ? 26 : 34), xy = ly + (compact ? 3 : 2);
        boolean xh = inside(xx, xy, xs, xs);
        Ui.roundRect(g, xx, xy, xs, xs, 5, xh ? 0xFF3A2028 : 0x00000000);
        g.centeredText(font, Component.literal("✕"), xx + xs / 2, xy + (xs - 8) / 2, xh ? 0xFFE05A6A : 0xFFA2A2B8);
        // The click area extends 10 px beyond the glyph box on each side.
        addHotspot(xx - 10, xy - 10, xs + 20, xs + 20, this::onClose, "Закрыть (Esc)");

        // настройки
        int gs = xs, gx = xx - gs - 8, gy = xy;
        boolean gh = inside(gx, gy, gs, gs);
        Ui.roundRect(g, gx, gy, gs, gs, 5, gh ? 0xFF262636 : 0x00000000);
        g.centeredText(font, Component.literal("⚙"), gx + gs / 2, gy + (gs - 8) / 2, gh ? Ui.ACCENT : 0xFFA2A2B8);
        // SettingsScreen gets this screen as its parent.
        addHotspot(gx - 6, gy - 6, gs + 12, gs + 12, () -> Minecraft.getInstance().gui.setScreen(new SettingsScreen(this)),
                "Настройки");
    }

    // ---------- вкладки ----------

    private void drawTabs(GuiGraphicsExtractor g) {
        int x = leftX, y = contentTop, h = tabH;
        boolean nameTab = tab == 0;
        int tabNameW = compact ? 96 : 118;
        int tabLoreW = compact ? 108 : 130;
        Ui.tab(g, x, y, tabNameW, h, "Название", nameTab, inside(x, y, tabNameW, h));
        // A null tooltip means no tooltip and logs as "(row)" in mouseClicked.
        addHotspot(x, y, tabNameW, h, () -> switchTab(0), null);
        int tx = x + tabNameW + 6;
        String loreTitle = "Описание · " + EditSession.get().lineCount();
        Ui.tab(g, tx, y, tabLoreW, h, loreTitle, !nameTab, inside(tx, y, tabLoreW, h));
        addHotspot(tx, y, tabLoreW, h, () -> switchTab(1), null);

        // счётчик символов
        String counter = editor.text().length() + " / "
                + (nameTab ? ModConfig.get().nameLimit : ModConfig.get().loreLineLimit);
        int rightEdge = leftX + leftW;
        int counterX = rightEdge - font.width(counter);
        // Drawn only when it clears the lore tab by at least 8 px.
        if (counterX > tx + tabLoreW + 8) {
            Ui.text(g, counter, counterX, y + (h - 8) / 2, 0xFF6C6C84);
        }
        int hintX = tx + tabLoreW + 12;
        String hint = nameTab
                ? "Ctrl+B / I / U — стиль"
                : "Строка " + (selectedLine + 1) + " из " + EditSession.get().lineCount();
        // The hint is skipped in compact mode and whenever it would run into the counter.
        if (!compact && hintX + font.width(hint) < counterX - 8) {
            Ui.text(g, hint, hintX, y + (h - 8) / 2, 0xFF6C6C84);
        }
    }

    // ---------- список строк описания ----------

    private void drawLoreList(GuiGraphicsExtractor g) {
        EditSession session = EditSession.get();
        Ui.sunken(g, leftX, listY, leftW, listH, 6);
        int rowH = compact ? 17 : 20;
        // At least one row, even when the list is shorter than one row height.
        int rows = Math.max(1, (listH - 4) / rowH);
        int start = Math.max(0, Math.min(selectedLine - rows / 2, session.lineCount() - rows));
        // Clips row text and highlights to the list's inner area.
        g.enableScissor(leftX + 1, listY + 1, leftX + leftW - 1, listY + listH - 1);
        for (int i = 0; i < rows; i++) {
            int index = start + i;
            if (index >= session.lineCount()) break;
            int ry = listY + 3 + i * rowH;
            boolean selected = index == selectedLine;
            boolean hovered = inside(leftX + 4, ry, leftW - 8, rowH - 2);
            if (selected || hovered) {
                Ui.roundRect(g, leftX + 4, ry, leftW - 8, rowH - 2, 4, selected ? 0xFF2A2A4A : 0xFF1A1A26);
                if (selected) g.fill(leftX + 4, ry, leftX + 6, ry + rowH - 2, Ui.ACCENT);
            }
            // Shows index plus the configured base, while index itself stays zero-based for all
            // session calls.
            Ui.text(g, String.valueOf(index + ModConfig.get().loreIndexBase), leftX + (compact ? 7 : 9), ry + (rowH - 9) / 2,
                    selected ? Ui.ACCENT : 0xFF6C6C84);

            RichText line = session.line(index);
            Component preview = TextRender.lore(line);
            g.text(font, preview, leftX + (compact ? 19 : 26), ry + (rowH - 9) / 2, 0xFFAAAAAA, false);

            // кнопки порядка/удаления справа строки
            int bx = leftX + leftW - (compact ? 62 : 70), by = ry + (rowH - 15) / 2;
            // hovered() tests a 15x14 box, one pixel smaller each way than the 16x15 button.
            drawMini(g, bx, by, "▲", hovered(bx, by), 16, 15);
            drawMini(g, bx + 19, by, "▼", hovered(bx + 19, by), 16, 15);
            drawMini(g, bx + 38, by, "✕", hovered(bx + 38, by), 16, 15);

            // Copied to a final local so each row's lambdas keep their own index.
            final int idx = index;
            // The row's select area ends before the buttons: it stops at leftX + leftW - 80
            // (non-compact), while the buttons start at leftX + leftW - 70.
            addHotspot(leftX + 4, ry, leftW - (compact ? 76 : 84), rowH - 2, () -> selectLoreLine(idx), null);
            addHotspot(bx, by, 16, 15, () -> {
                session.moveLine(idx, -1);
                // The selection and the editor follow the moved line; selectLoreLine keeps it at 0
                // when the top line is moved up.
                selectLoreLine(idx - 1);
                previewDirty = true;
            }, "Выше");
            addHotspot(bx + 19, by, 16, 15, () -> {
                session.moveLine(idx, 1);
                // selectLoreLine clamps this to the last line, so moving the bottom line down still
                // leaves a valid selection.
                selectLoreLine(idx + 1);
                previewDirty = true;
            }, "Ниже");
            addHotspot(bx + 38, by, 16, 15, () -> {
                // previewDirty is set before the reselect; the reselect clamps the index, so
                // removing the last line selects the new last line.
                session.removeLine(idx);
                previewDirty = true;
                selectLoreLine(Math.min(session.lineCount() - 1, Math.max(0, idx)));
            }, "Удалить строку");
        }
        g.disableScissor();

        // скроллбар
        if (session.lineCount() > rows) {
            int barX = leftX + leftW - 5, barY = listY + 4, barH = listH - 8;
            // Thumb height is proportional to the visible share with a 12 px minimum; with barH
            // 64, 3 rows and 12 lines it is max(12, 16) = 16.
            int thumbH = Math.max(12, barH * rows / session.lineCount());
            // At least 1 so the division below never divides by zero.
            int maxStart = Math.max(1, session.lineCount() - rows);
            // With 12 lines, 3 rows and start 9 the thumb sits at barY + 48 * 9 / 9, the bottom of
            // the track.
            int thumbY = barY + (barH - thumbH) * Math.min(start, maxStart) / maxStart;
            g.fill(barX, barY, barX + 2, barY + barH, 0x30FFFFFF);
            g.fill(barX, thumbY, barX + 2, thumbY + thumbH, Ui.ACCENT);
        }

        // добавить строку
        int addW = compact ? 74 : 92;
        // The add button sits right-aligned just below the list.
        int addX = leftX + leftW - addW, addY = listY + listH + (compact ? 2 : 4);
        int addH = compact ? 16 : 18;
        Ui.button(g, addX, addY, addW, addH, "+ строка", inside(addX, addY, addW, addH), Ui.ACCENT, false);
        addHotspot(addX, addY, addW, addH, () -> {
            // The new line is appended and then selected, which rebinds the editor to it.
            session.addLine();
            previewDirty = true;
            selectLoreLine(session.lineCount() - 1);
        }, "Добавить строку описания");

        if (!compact) Ui.text(g, "Клик — выбрать · колесо — прокрутка", leftX + 8, addY + 5, 0xFF6C6C84);
    }

    private void drawMini(GuiGraphicsExtractor g, int x, int y, String glyph, boolean hovered, int w, int h) {
        Ui.roundRect(g, x, y, w, h, 3, hovered ? 0xFF33334A : 0x00000000);
        g.centeredText(font, Component.literal(glyph), x + w / 2, y + (h - 8) / 2,
                hovered ? 0xFFEDEDF6 : 0xFF6C6C84);
    }

    // ---------- редактор (низ левой колонки) ----------

    private void drawStyleCard(GuiGraphicsExtractor g) {
        Ui.card(g, leftX, styleY, leftW, styleH);
        Ui.text(g, "СТИЛЬ", leftX + 10, styleY + (compact ? 6 : 10), 0xFF6C6C84);
        // Shows the selection length when there is one, otherwise the shortcut hint.
        String hint = editor.hasSelection()
                ? "выделено " + (editor.selectionEnd() - editor.selectionStart())
                : "Ctrl+B / I / U";
        // The hint is drawn when there is a selection or when the non-compact left column is wider
        // than 420.
        if (editor.hasSelection() || (!compact && leftW > 420)) {
            Ui.text(g, hint, leftX + leftW - font.width(hint) - 10, styleY + (compact ? 6 : 10), 0xFF6C6C84);
        }

        // флаги: 1 — жирный, 2 — курсив, 4 — подчёркнутый, 8 — зачёркнутый, 16 — обфусцированный
        int fx = leftX + (compact ? 10 : 12), fy = styleY + (compact ? 17 : 24);
        // toggle returns its right edge, so each button is placed 3 or 4 px after the previous
        // one.
        fx = toggle(g, fx, fy, "B", RichText.BOLD, "Жирный (Ctrl+B)") + (compact ? 3 : 4);
        fx = toggle(g, fx, fy, "I", RichText.ITALIC, "Курсив (Ctrl+I)") + (compact ? 3 : 4);
        fx = toggle(g, fx, fy, "U", RichText.UNDERLINE, "Подчёркнутый (Ctrl+U)") + (compact ? 3 : 4);
        fx = toggle(g, fx, fy, "S", RichText.STRIKE, "Зачёркнутый") + (compact ? 3 : 4);
        fx = toggle(g, fx, fy, "✦", RichText.OBFUSCATED, "Обфусцированный (случайные символы)");

        // The reset button appears only in non-compact mode when the left column is wider than
        // 470.
        if (!compact && leftW > 470) {
            int rx = leftX + leftW - 108;
            Ui.button(g, rx, fy, 96, 20, "Сбросить стиль", inside(rx, fy, 96, 20), 0xFFE05A6A, false);
            addHotspot(rx, fy, 96, 20, () -> {
                // With blank text there is no range to clear, so the pending style for the next
                // typed text is cleared instead.
                if (editor.text().isBlank()) editor.clearPending();
                else editor.editSelection((a, b) -> editor.text().clearStyle(a, b));
            }, "Убрать цвет и форматирование со всего текста или выделения");
        }

        // Too short for the palette: only the flag toggles are drawn.
        if (styleH < (compact ? 34 : 62)) return;

        // Swatch is (leftW-40)/13 clamped to 10..14; for leftW 514 that is 36, so 14, and perRow
        // below is (514-24)/17 = 28, capped at 12.
        int swatchY = fy + (compact ? 21 : 27), swatch = Math.max(10, Math.min(14, (leftW - 40) / 13));
        int gap = 3;
        int perRow = Math.max(6, Math.min(12, (leftW - 24) / (swatch + gap)));
        // Rows are the fewer of those the palette needs (ceil(24/12) = 2 for 12 per row) and those
        // the card height allows.
        int rows = Math.max(1, Math.min((PALETTE.length + perRow - 1) / perRow,
                (styleH - (compact ? 40 : 52)) / (swatch + gap)));
        int paletteBottom = swatchY;
        // One cell is kept back for the custom-colour swatch: 12 per row times 2 rows shows 23
        // colours and puts the custom swatch in cell 23, leaving the 24th colour out.
        int visibleColors = Math.min(PALETTE.length, Math.max(1, perRow * rows - 1));
        for (int i = 0; i < visibleColors; i++) {
            int row = i / perRow;
            int col = i % perRow;
            int sx = leftX + (compact ? 10 : 12) + col * (swatch + gap), sy = swatchY + row * (swatch + gap);
            Ui.swatch(g, sx, sy, swatch, PALETTE[i], inside(sx, sy, swatch, swatch), false);
            paletteBottom = Math.max(paletteBottom, sy + swatch);
            int color = PALETTE[i];
            // The click area starts 1 px up and left and covers the 3 px gap, so there is no dead
            // gap between swatches.
            addHotspot(sx - 1, sy - 1, swatch + gap, swatch + gap, () -> applyColor(color), ColorUtil.hex(color));
        }
        if (visibleColors < perRow * rows) {
            // The custom swatch takes the cell right after the last colour, for example index 23
            // lands in column 11 of row 1.
            int lastIndex = visibleColors;
            int col = lastIndex % perRow;
            int row = lastIndex / perRow;
            int sx = leftX + (compact ? 10 : 12) + col * (swatch + gap), sy = swatchY + row * (swatch + gap);
            for (int i = 0; i < swatch; i++) {
                // Math.max(1, ...) keeps the divisor positive for any swatch size.
                double t = i / (double) Math.max(1, swatch - 1);
                g.fill(sx + i, sy, sx + i + 1, sy + swatch, 0xFF000000 | ColorUtil.lerp(0x54DAF4, 0xFF5E81, t));
            }
            Ui.roundBorder(g, sx, sy, swatch, swatch, 3, inside(sx, sy, swatch, swatch) ? 0xFFFFFFFF : Ui.BORDER_SOFT);
            g.centeredText(font, Component.literal("+"), sx + swatch / 2, sy + (swatch - 8) / 2, 0xFF101018);
            paletteBottom = Math.max(paletteBottom, sy + swatch);
            addHotspot(sx - 1, sy - 1, swatch + gap, swatch + gap,
                    () -> openColorPicker(0xFF5AC8FA, this::applyColorLive), "Свой цвет — RGB-пикер");
        }

        // The colour row is drawn only when its 18 px height still fits inside the card.
        int colorRowY = paletteBottom + 4;
        if (colorRowY + 18 <= styleY + styleH) {
            Ui.text(g, "ЦВЕТ", leftX + 10, colorRowY + 5, 0xFF6C6C84);
            // A pending colour is the one set while the text was blank; it is shown as hex on the
            // button and tints it.
            Integer pending = editor.pendingColor();
            String label = pending != null ? ColorUtil.hex(pending) : "RGB-пикер…";
            int accent = pending != null ? 0xFF000000 | pending : Ui.ACCENT_2;
            // The picker button is leftW - 150 wide, clamped to 76..98.
            int pickW = Math.min(98, Math.max(76, leftW - 150));
            int rx = leftX + 40;
            Ui.button(g, rx, colorRowY, pickW, 18, label, inside(rx, colorRowY, pickW, 18), accent, false);
            addHotspot(rx, colorRowY, pickW, 18, () -> openColorPicker(0xFF5AC8FA, this::applyColorLive),
                    "Свой цвет: HSV/RGB, HEX и палитра");
            int px = rx + pickW + 5;
            int pasteW = 76;
            // The paste button is added only if it fits 8 px before the card edge.
            if (px + pasteW <= leftX + leftW - 8) {
                Ui.button(g, px, colorRowY, pasteW, 18, "Вставить", inside(px, colorRowY, pasteW, 18), 0xFFA2A2B8, false);
                addHotspot(px, colorRowY, pasteW, 18, () -> {
                    String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                    // A null or blank clipboard is ignored.
                    if (clipboard != null && !clipboard.isBlank()) editor.insertPasted(clipboard);
                }, "Вставить текст из буфера (работает и как Ctrl+V)");
            }
        }
    }

    /**
     * Each entry is a label and colon-separated hex stops, read through parsePreset.
     */
    private static final String[][] QUICK_STYLES = {
            {"Лёд", "#54DAF4:#545EB6"}, {"Закат", "#FF7A18:#FFD200"},
            {"Огонь", "#FF2E2E:#FF9A3D"}, {"Неон", "#00F5A0:#00D9F5"},
            {"Роза", "#FF3CAC:#2B86C5"}, {"Сталь", "#C8D2E3:#6C7A96"},
            {"Золото", "#FFF1A8:#E0A100"}, {"Изумруд", "#8CFFC1:#1FA35A"},
    };

    private void drawQuickStyles(GuiGraphicsExtractor g) {
        // The card fills the space between the style card and the command card.
        int y = styleY + styleH + (compact ? 4 : 8);
        int h = (commandY - (compact ? 4 : 8)) - y;
        // Skipped when less than 54 px (40 compact) is left.
        if (h < (compact ? 40 : 54)) return;
        Ui.card(g, leftX, y, leftW, h);
        Ui.text(g, "БЫСТРЫЕ СТИЛИ", leftX + 10, y + (compact ? 5 : 10), 0xFF6C6C84);
        if (!compact && leftW > 400) {
            Ui.text(g, "жирный + градиент", leftX + leftW - font.width("жирный + градиент") - 10, y + 10, 0xFF6C6C84);
        }

        // 4, 3 or 2 columns depending on width; for leftW 514 that is 3 columns of (514-20-12)/3 =
        // 160 px.
        int cols = leftW > 560 ? 4 : (leftW > 380 ? 3 : 2);
        int gap = compact ? 4 : 6;
        int chipW = Math.max(50, (leftW - 20 - gap * (cols - 1)) / cols), chipH = compact ? 15 : 20;
        int gridY = y + (compact ? 15 : 24);
        // Rows that would overflow the card are cut off by the break in the loop.
        int maxRows = Math.max(1, (h - (compact ? 17 : 52)) / (chipH + 4));

        for (int i = 0; i < QUICK_STYLES.length; i++) {
            int col = i % cols;
            int row = i / cols;
            if (row >= maxRows) break;
            int cx = leftX + 10 + col * (chipW + gap), cy = gridY + row * (chipH + 4);
            // parsePreset caches the parsed gradient, so this per-frame call does not reparse.
            Gradient gradient = parsePreset(QUICK_STYLES[i][1]);
            for (int p = 0; p < chipW; p++) {
                // chipW is at least 50, so chipW - 1 is never zero.
                int color = gradient.colorAt(p / (double) (chipW - 1));
                g.fill(cx + p, cy, cx + p + 1, cy + chipH, color | 0xFF000000);
            }
            Ui.roundBorder(g, cx, cy, chipW, chipH, 4, inside(cx, cy, chipW, chipH) ? 0xFFFFFFFF : Ui.BORDER_SOFT);
            // бейдж: выбираем контраст под яркую середину градиента
            int mid = gradient.colorAt(0.5);
            int lum = ColorUtil.luminance(mid);
            // A mid colour with luminance over 150 gets dark text; anything else gets white.
            int badgeText = lum > 150 ? 0xFF11111A : 0xFFFFFFFF;
            g.centeredText(font, Component.literal(QUICK_STYLES[i][0]), cx + chipW / 2, cy + (chipH - 8) / 2, badgeText);

            // Captured for the click lambda so the action uses the stops drawn in this frame.
            final int[] stopsCopy = gradient.stops();
            final String presetCopy = QUICK_STYLES[i][1];
            addHotspot(cx, cy, chipW, chipH, () -> {
                // Blank text gets a pending gradient and pending bold for text yet to be typed;
                // otherwise both are applied to the selection range.
                if (editor.text().isBlank()) {
                    editor.setPendingGradient(new Gradient(stopsCopy));
                    editor.setPendingFlag(RichText.BOLD, true);
                } else {
                    editor.editSelection((a, b) -> {
                        editor.text().setGradientRange(a, b, stopsCopy);
                        editor.text().setFlag(a, b, RichText.BOLD, true);
                    });
                }
                // The preset also replaces the gradient card's stops, with positions reset to even
                // spacing.
                stops.clear();
                for (int value : stopsCopy) stops.add(value);
                syncSpecEven();
                // The preset string is added to the config's preset list.
                ModConfig.get().addPreset(presetCopy);
            }, presetCopy);
        }

        // недавние цвета — маленькими чипами ниже, если влезают
        List<String> recent = ModConfig.get().recentColors;
        // Recent colours need a non-compact layout and a card at least 120 px tall.
        if (!compact && !recent.isEmpty() && h >= 120) {
            int ry = y + h - 20;
            Ui.text(g, "НЕДАВНИЕ", leftX + 12, ry + 3, 0xFF6C6C84);
            int rx = leftX + 82;
            // At most 12 chips; entries whose parseHex result is negative are skipped, and the
            // loop stops at the right edge.
            for (int i = 0; i < Math.min(recent.size(), 12); i++) {
                int c = ColorUtil.parseHex(recent.get(i));
                if (c < 0) continue;
                if (rx + 14 > leftX + leftW - 12) break;
                Ui.swatch(g, rx, ry, 14, c, inside(rx, ry, 14, 14), false);
                addHotspot(rx, ry, 14, 14, () -> applyColor(c), recent.get(i));
                rx += 17;
            }
        }
    }

    private int toggle(GuiGraphicsExtractor g, int x, int y, String label, int flag, String tooltip) {
        // With no selection the state is judged over the whole text.
        int start = editor.hasSelection() ? editor.selectionStart() : 0;
        int end = editor.hasSelection() ? editor.selectionEnd() : editor.text().length();
        boolean blank = editor.text().isBlank();
        // For blank text the button reflects the pending flag bits; otherwise it is active only if
        // every character in a non-empty range has the flag.
        boolean active = blank
                ? (editor.pendingFlags() & flag) != 0
                : (end > start && editor.text().allHaveFlag(start, end, flag));
        int tw = compact ? 22 : 24;
        int th = compact ? 18 : 20;
        Ui.toggle(g, x, y, tw, th, label, active, inside(x, y, tw, th));
        // blank is captured when the frame is drawn, so the click acts on the state that was
        // shown.
        addHotspot(x, y, tw, th, () -> {
            if (blank) editor.togglePendingFlag(flag);
            else editor.editSelection((a, b) -> editor.text().toggleFlag(a, b, flag));
        }, tooltip);
        // Returns the right edge so callers can chain buttons.
        return x + tw;
    }

    // ---------- команды ----------

    private List<String> previewCommands = List.of();
    private int previewLongest;
    private boolean previewDirty = true;

    private void drawCommandCard(GuiGraphicsExtractor g) {
        Ui.card(g, leftX, commandY, leftW, commandH);
        // команды пересчитываем только когда текст изменился
        if (previewDirty) {
            previewDirty = false;
            // CommandBuilder reads the session, so this list reflects the text at the moment of
            // rebuild.
            previewCommands = CommandBuilder.all();
            previewLongest = CommandBuilder.longestLength(previewCommands);
        }
        // The copy hotspot captures this cached list rather than rebuilding it.
        List<String> commands = previewCommands;
        int longest = previewLongest;
        int limit = ModConfig.get().maxCommandLength;

        Ui.text(g, "КОМАНДЫ", leftX + 10, commandY + (compact ? 6 : 9), 0xFF6C6C84);
        String counter = longest + " / " + limit;
        int copyW = compact ? 68 : 78;
        int copyH = compact ? 13 : 16;
        int copyX = leftX + leftW - copyW - (compact ? 6 : 10);
        int counterX = copyX - font.width(counter) - 8;
        // The counter turns red once the longest command exceeds the configured limit.
        Ui.text(g, counter, counterX, commandY + (compact ? 6 : 9), longest > limit ? 0xFFE05A6A : 0xFF6C6C84);
        Ui.button(g, copyX, commandY + (compact ? 2 : 4), copyW, copyH, "Копировать",
                inside(copyX, commandY + (compact ? 2 : 4), copyW, copyH), Ui.ACCENT, false);
        addHotspot(copyX, commandY + (compact ? 2 : 4), copyW, copyH,
                () -> copyCommands(commands), "Скопировать команды в буфер");

        // 1 line in compact mode, 3 when commandH is at least 82, otherwise 2; for commandH 70
        // that is 2.
        int lines = compact ? 1 : (commandH >= 82 ? 3 : 2);
        int ty = commandY + (compact ? 19 : 25);
        int lineStep = compact ? 10 : 11;
        int shown = 0;
        for (String command : commands) {
            if (shown >= lines) break;
            Ui.text(g, Ui.truncate(command, leftW - 20), leftX + 10, ty, 0xFFA2A2B8);
            ty += lineStep;
            shown++;
        }
        // Remaining commands are summarised as "+N"; the length warning appears only when
        // everything fitted and the card is at least 78 px tall.
        if (commands.size() > shown) {
            Ui.text(g, "+" + (commands.size() - shown) + " ещё", leftX + 10, ty, 0xFF6C6C84);
        } else if (longest > limit && commandH >= 78) {
            Ui.text(g, "Слишком длинная команда — сократите текст", leftX + 10, ty + 1, 0xFFE05A6A);
        }
    }

    // ---------- предпросмотр + градиент (правая колонка) ----------

    private void drawPreviewCard(GuiGraphicsExtractor g) {
        int x = rightX, y = contentTop, w = rightW, h = previewH;
        Ui.card(g, x, y, w, h);
        Ui.text(g, "ПРЕДПРОСМОТР", x + 10, y + (compact ? 6 : 10), 0xFF6C6C84);

        int boxY = y + (compact ? 18 : 24);
        int boxH = h - (compact ? 24 : 34);
        Ui.roundRect(g, x + 8, boxY, w - 16, boxH, 6, 0xFF0B0B10);
        Ui.roundBorder(g, x + 8, boxY, w - 16, boxH, 6, 0xFF3A2E52);
        g.fillGradient(x + 8, boxY, x + w - 8, boxY + 1, 0x405AC8FA, 0x208A7BFF);

        // тултип предмета: иконка предмета в руке + имя + лор
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player an empty stack is used, which draws the placeholder square.
        ItemStack held = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        int iconX = x + (compact ? 12 : 18), iconY = boxY + (compact ? 6 : 10);
        if (!held.isEmpty()) {
            g.item(held, iconX, iconY);
        } else {
            Ui.roundRect(g, iconX, iconY, 16, 16, 3, 0xFF20202C);
            Ui.roundBorder(g, iconX, iconY, 16, 16, 3, Ui.BORDER);
        }

        EditSession session = EditSession.get();
        RichText name = session.name();
        int tx = iconX + (compact ? 20 : 24), ty = iconY + 4;
        int loreW = w - (compact ? 28 : 40);
        // Reserves 16 px at the bottom for the caption when the box is taller than 60.
        int bottomSpace = boxH > 60 ? 16 : 2;
        // Clips name and lore to the box above the caption area.
        g.enableScissor(x + 8, boxY + 1, x + w - 8, boxY + boxH - bottomSpace);
        int nameEnd;
        if (name.isBlank()) {
            Ui.text(g, "Название предмета", tx, ty, 0xFF6C6C84);
            nameEnd = ty + 10;
        } else {
            // The value returned from the wrap call is used as the Y where the name ends, and is
            // at least one text line below ty.
            nameEnd = Math.max(ty + 10,
                    g.textWithWordWrap(font, TextRender.name(name), tx, ty, w - (compact ? 44 : 56), 0xFFFFFFFF));
        }
        // Clicking the name switches to the name tab by setting tab directly and rebuilding, which
        // re-runs init.
        if (!name.isBlank()) addHotspot(tx - 2, ty - 2, Math.max(12, x + w - tx - 8), Math.max(10, nameEnd - ty + 2), () -> {
            tab = 0;
            rebuildWidgets();
            setFocused(editor);
        }, "Редактировать название");
        // Lore starts below whichever is lower: the icon or the wrapped name.
        int loreY = Math.max(iconY + (compact ? 22 : 26), nameEnd + (compact ? 3 : 6));
        boolean anyLore = false;
        int lineIndex = 0;
        for (RichText line : session.lore()) {
            // Counts every line, including skipped blank ones, so index matches the session's line
            // index.
            int index = lineIndex++;
            if (line == null || line.text().isBlank()) continue;
            anyLore = true;
            int lineStart = loreY;
            int lineEnd = g.textWithWordWrap(font, TextRender.lore(line), x + (compact ? 12 : 18), loreY, loreW, 0xFFAAAAAA);
            // Each drawn line advances at least 10 px.
            loreY = Math.max(loreY + 10, lineEnd + 2);
            addHotspot(x + 10, lineStart - 1, w - 20, Math.max(10, lineEnd - lineStart + 1), () -> {
                tab = 1;
                selectedLine = index;
                rebuildWidgets();
                setFocused(editor);
            }, "Редактировать эту строку");
            // Stops once the next line would start below the visible part of the box.
            if (loreY > boxY + boxH - bottomSpace - 2) break;
        }
        if (!anyLore) Ui.text(g, "Описание не задано", x + (compact ? 12 : 18), loreY, 0xFF5A5A70);
        g.disableScissor();
        if (boxH > 60) {
            Ui.text(g, "так предмет увидят другие", x + w - font.width("так предмет увидят другие") - 10, boxY + boxH - 10, 0xFF6C6C84);
        }
    }

    /** Сколько точек градиента показать в карточке. */
    private int visibleStops() {
        // Example: gradientH 200 non-compact gives (200-128)/20 = 3 rows; the result is clamped to
        // 2..5.
        int rowH = compact ? 18 : 20;
        int needed = compact ? 108 : 128;
        return Math.max(2, Math.min(5, (gradientH - needed) / rowH));
    }

    private void drawGradientCard(GuiGraphicsExtractor g) {
        int x = rightX, y = gradientY, w = rightW, h = gradientH;
        Ui.card(g, x, y, w, h);
        Ui.text(g, "ГРАДИЕНТ", x + 10, y + (compact ? 6 : 10), 0xFF6C6C84);
        String stopInfo = stops.size() + " точек";
        Ui.text(g, stopInfo, x + w - font.width(stopInfo) - 10, y + (compact ? 6 : 10), 0xFF6C6C84);

        // полоса градиента
        int barX = x + 10, barY = y + (compact ? 18 : 24), barW = w - 20, barH = compact ? 10 : 14;
        // Built from the spec when its size matches stops, otherwise from evenly spaced stops.
        Gradient gradient = currentGradient();
        for (int i = 0; i < barW; i++) {
            double t = i / (double) Math.max(1, barW - 1);
            // Any alpha from colorAt is stripped and then forced opaque.
            int color = gradient.colorAt(t) & 0x00FFFFFF;
            g.fill(barX + i, barY, barX + i + 1, barY + barH, 0xFF000000 | color);
        }
        Ui.roundBorder(g, barX, barY, barW, barH, 4, Ui.BORDER_SOFT);

        // список точек
        int labelY = barY + barH + (compact ? 4 : 8);
        Ui.text(g, "ТОЧКИ", x + 10, labelY, 0xFF6C6C84);

        // Stops beyond the visible row count are not listed but still shape the gradient.
        int rows = Math.min(stops.size(), visibleStops());
        // Covers the bar plus 10 px below it.
        addHotspot(barX, barY - 2, barW, barH + 12, this::openGradientEditor, "Открыть редактор градиента");
        for (int i = 0; i < rows; i++) {
            int ry = stopRowY(i);
            boolean hoverRow = inside(x + 8, ry - 1, w - 36, compact ? 18 : 20);
            Ui.roundRect(g, x + 8, ry - 1, w - 36, compact ? 18 : 20, 4, hoverRow ? 0xFF20203A : 0x00000000);
            Ui.swatch(g, x + 10, ry + 1, 14, stops.get(i), false, false);
            Ui.text(g, ColorUtil.hex(stops.get(i)), x + 30, ry + 4, 0xFFEDEDF6);
            // удалить
            int remX = x + w - 28;
            boolean remHover = inside(remX, ry - 1, 18, compact ? 18 : 20);
            Ui.roundRect(g, remX, ry - 1, 18, compact ? 18 : 20, 4, remHover ? 0xFF3A2028 : 0x00000000);
            g.centeredText(font, Component.literal("✕"), remX + 9, ry + 3, remHover ? 0xFFE05A6A : 0xFF6C6C84);
            final int idx = i;
            // The edit area ends before the remove button, so the two click areas do not overlap.
            addHotspot(x + 8, ry - 1, w - 40, compact ? 18 : 20,
                    () -> openColorPicker(stops.get(idx), c -> {
                        // Both stops and the matching spec entry are updated so they stay the same
                        // size and colour.
                        stops.set(idx, c);
                        if (gradientSpec != null && idx < gradientSpec.size()) gradientSpec.setColor(idx, c);
                    }), "Изменить цвет точки");
            addHotspot(remX, ry - 1, 18, compact ? 18 : 20, () -> {
                // Removal is ignored when only two stops remain.
                if (stops.size() > 2) {
                    stops.remove(idx);
                    if (gradientSpec != null && idx < gradientSpec.size()) gradientSpec.remove(idx);
                }
            }, "Удалить точку");
        }

        // кнопки редактора
        int btnY = stopRowY(rows) + (compact ? 2 : 4);
        int btnH = compact ? 16 : 18;
        int btnW = Math.max(64, (w - 26) / 2);
        Ui.button(g, x + 10, btnY, btnW, btnH, "Редактор", inside(x + 10, btnY, btnW, btnH), Ui.ACCENT, false);
        addHotspot(x + 10, btnY, btnW, btnH, this::openGradientEditor, "Точки, позиции и свои цвета");

        int applyBtnX = x + 10 + btnW + 6;
        int applyBtnW = w - 20 - btnW - 6;
        Ui.button(g, applyBtnX, btnY, applyBtnW, btnH, "Применить",
                inside(applyBtnX, btnY, applyBtnW, btnH), 0xFF54E08A, true);
        addHotspot(applyBtnX, btnY, applyBtnW, btnH, this::applyGradient, "Применить градиент к выделению");

        // пресеты
        int presetY = btnY + btnH + (compact ? 4 : 6);
        int chipW = compact ? 24 : 30, chipH = compact ? 10 : 12;
        // At least 3 chips per row.
        int perRow = Math.max(3, (w - 30) / (chipW + 5));
        // Presets are drawn only when a title and two chip rows fit in the card.
        boolean showPresets = presetY + chipH * 2 + 8 <= y + h;
        if (!showPresets) return;
        Ui.text(g, "ПРЕСЕТЫ", x + 10, presetY, 0xFF6C6C84);
        int presetTop = presetY + 11;
        List<String> presets = ModConfig.get().gradientPresets;
        // At most 2 rows of presets.
        int preRows = Math.min(2, (y + h - presetTop) / (chipH + 4));
        for (int i = 0; i < Math.min(presets.size(), perRow * preRows); i++) {
            int px = x + 10 + (i % perRow) * (chipW + 5);
            int py = presetTop + (i / perRow) * (chipH + 4);
            Gradient chipGradient = parsePreset(presets.get(i));
            for (int p = 0; p < chipW; p++) {
                int c = chipGradient.colorAt(p / (double) (chipW - 1));
                g.fill(px + p, py, px + p + 1, py + chipH, c);
            }
            Ui.roundBorder(g, px, py, chipW, chipH, 3, inside(px, py, chipW, chipH) ? 0xFFFFFFFF : Ui.BORDER_SOFT);
            String preset = presets.get(i);
            addHotspot(px, py, chipW, chipH, () -> {
                // A preset replaces all stops with even positions; rebuildWidgets then re-runs
                // init.
                stops.clear();
                for (int value : parsePreset(preset).stops()) stops.add(value);
                syncSpecEven();
                rebuildWidgets();
            }, preset);
        }

        // найденные градиенты
        int detectedY = presetTop + 2 * (chipH + 4) + 2;
        if (detectedY + 30 > y + h) return;
        Ui.text(g, "НАЙДЕНО НА ПРЕДМЕТЕ", x + 10, detectedY, 0xFF6C6C84);
        List<GradientDetector.Detection> detections = EditSession.get().detections();
        int dx = x + 10, dy = detectedY + 11;
        if (detections.isEmpty()) {
            Ui.text(g, "нажмите «Считать»", dx, dy, 0xFF6C6C84);
        } else {
            // Up to 3 detections, stopping early at the card's right edge.
            for (int i = 0; i < Math.min(3, detections.size()); i++) {
                GradientDetector.Detection detection = detections.get(i);
                Gradient det = detection.gradient();
                int tw = compact ? 50 : 62;
                if (dx + tw > x + w - 10) break;
                for (int p = 0; p < tw; p++) {
                    int c = det.colorAt(p / (double) (tw - 1));
                    g.fill(dx + p, dy, dx + p + 1, dy + 12, 0xFF000000 | c);
                }
                Ui.roundBorder(g, dx, dy, tw, 12, 3, Ui.BORDER_SOFT);
                addHotspot(dx, dy, tw, 12, () -> {
                    stops.clear();
                    // A detection's stops replace the card's stops, with even positions.
                    for (int s : det.stops()) stops.add(s);
                    syncSpecEven();
                    rebuildWidgets();
                }, det.toString());
                dx += tw + 5;
            }
        }
    }

    // ---------- нижняя панель ----------

    private void drawFooter(GuiGraphicsExtractor g) {
        // The button is vertically centred in the footer.
        int bh = compact ? 20 : 24, by = winY + winH - footerH + (footerH - bh) / 2;
        int x = leftX;
        int smallW = compact ? 84 : 104;
        Ui.button(g, x, by, smallW, bh, compact ? "Считать" : "Считать с руки", inside(x, by, smallW, bh), Ui.ACCENT, false);
        addHotspot(x, by, smallW, bh, this::importHeld, "Прочитать название и описание предмета в руке");
        x += smallW + 6;
        Ui.button(g, x, by, smallW, bh, "Инвентарь", inside(x, by, smallW, bh), Ui.ACCENT_2, false);
        addHotspot(x, by, smallW, bh, () -> Minecraft.getInstance().gui.setScreen(new BatchScreen(this)),
                "Применить к нескольким предметам");
        if (!compact && winW >= 620) {
            x += smallW + 6;
            Ui.button(g, x, by, smallW, bh, "Настройки", inside(x, by, smallW, bh), 0xFFA2A2B8, false);
            addHotspot(x, by, smallW, bh, () -> Minecraft.getInstance().gui.setScreen(new SettingsScreen(this)),
                    "Темп команд и защита от спама");
        }

        // Right-side buttons are placed from the right edge leftward: apply, then reset, then
        // optional copy.
        int applyW = compact ? 104 : (winW >= 620 ? 138 : 118);
        int applyX = winX + winW - 14 - applyW;
        int resetW = compact ? 52 : 64;
        int resetX = applyX - resetW - 6;
        int colorW = compact ? 58 : 72;
        int guideW = compact ? 54 : 64;
        int pasteW = compact ? 72 : 86;
        int cw = 96;
        int cx = resetX - cw - 8;
        // The copy button appears only in non-compact mode with a window at least 900 wide.
        boolean copyShown = !compact && winW >= 900;
        int actionsRight = (copyShown ? cx : resetX) - 8;
        int actionsStart = x + smallW + 10;
        // Colour, guide and paste are added left to right only while each one fits before the
        // copy button, or the reset button where copy is not shown. Once one does not fit, the
        // ones after it are skipped as well.
        if (actionsStart + colorW <= actionsRight) {
            Ui.button(g, actionsStart, by, colorW, bh, "Цвет", inside(actionsStart, by, colorW, bh), Ui.ACCENT_2, false);
            addHotspot(actionsStart, by, colorW, bh, () -> openColorPicker(0xFF5AC8FA, this::applyColorLive),
                    "RGB-пикер и палитра");
            int gx = actionsStart + colorW + 5;
            if (gx + guideW <= actionsRight) {
                Ui.button(g, gx, by, guideW, bh, "Гайд", inside(gx, by, guideW, bh), 0xFFFFC94A, false);
                addHotspot(gx, by, guideW, bh, () -> Minecraft.getInstance().gui.setScreen(new GuideScreen(this)),
                        "Короткая инструкция");
                int pgx = gx + guideW + 5;
                if (pgx + pasteW <= actionsRight) {
                    Ui.button(g, pgx, by, pasteW, bh, "Вставить", inside(pgx, by, pasteW, bh), 0xFFA2A2B8, false);
                    addHotspot(pgx, by, pasteW, bh, () -> {
                        String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                        if (clipboard != null && !clipboard.isBlank()) editor.insertPasted(clipboard);
                    }, "Вставить текст из буфера обмена");
                }
            }
        }

        // True while within 3 seconds of the first reset click; the label switches to a
        // confirmation.
        boolean armed = System.currentTimeMillis() < resetArmedUntil;
        Ui.button(g, resetX, by, resetW, bh, armed ? "Точно?" : "Сброс", inside(resetX, by, resetW, bh), 0xFFE05A6A, false);
        addHotspot(resetX, by, resetW, bh, () -> {
            long now = System.currentTimeMillis();
            // A second click before resetArmedUntil disarms and resets; otherwise the first click
            // arms it for 3000 ms, e.g. a click at time t arms until t + 3000.
            if (now < resetArmedUntil) {
                resetArmedUntil = 0L;
                fullReset();
            } else {
                resetArmedUntil = now + 3000L;
                Chat.warn("Нажмите «Сброс» ещё раз в течение 3 секунд, чтобы очистить название и описание.");
            }
        }, "Полный сброс: нажать дважды");

        // Apply is drawn with the last flag set to true, unlike the other footer buttons.
        Ui.button(g, applyX, by, applyW, bh, "Применить", inside(applyX, by, applyW, bh), 0xFF54E08A, true);
        addHotspot(applyX, by, applyW, bh, this::apply, "Отправить название и описание на сервер");
        if (copyShown) {
            Ui.button(g, cx, by, cw, bh, "В буфер", inside(cx, by, cw, bh), Ui.ACCENT, false);
            // Copies a freshly built list, not the cached preview.
            addHotspot(cx, by, cw, bh, () -> copyCommands(CommandBuilder.all()), "Скопировать команды");
        }
    }

    // ---------- градиент ----------

    /** Текущий градиент из редактора точек. */
    private Gradient currentGradient() {
        // A mismatched spec is replaced only locally; the field stays as it is.
        GradientSpec spec = gradientSpec;
        if (spec == null || spec.size() != stops.size()) spec = GradientSpec.even(stops);
        return spec.toGradient(ModConfig.get().maxGradientStops + 3);
    }

    private void syncSpecEven() {
        // Discards any custom stop positions in favour of even spacing.
        gradientSpec = GradientSpec.even(stops);
    }

    // ---------- действия ----------

    private void selectLoreLine(int index) {
        EditSession session = EditSession.get();
        // Clamps both ends, so -1 becomes 0 and lineCount becomes lineCount-1.
        selectedLine = Math.max(0, Math.min(index, session.lineCount() - 1));
        RichText line = session.line(selectedLine);
        // The editor is rebound to the session's RichText for that line, so later typing edits the
        // line itself.
        if (editor != null && line != null) {
            editor.setText(line);
            editor.refresh();
            setFocused(editor);
        }
    }

    private void switchTab(int newTab) {
        // Nothing happens for the current tab; otherwise rebuildWidgets re-runs init, which binds
        // a new editor to the other target.
        if (tab == newTab) return;
        tab = newTab;
        rebuildWidgets();
        setFocused(editor);
    }

    private void applyColor(int color) {
        // Blank text keeps the colour pending for text yet to be typed; otherwise it colours the
        // selection range.
        if (editor.text().isBlank()) editor.setPendingColor(color);
        else editor.editSelection((a, b) -> editor.text().setColor(a, b, color));
        // Every applied colour is also remembered in the config's recent list.
        ModConfig.get().rememberColor(color);
    }

    private void applyGradient() {
        // Uses the stops of the sampled gradient from currentGradient, while the preset saved
        // below is built from the raw stops list.
        int[] target = currentGradient().stops();
        if (editor.text().isBlank()) editor.setPendingGradient(new Gradient(target));
        else editor.editSelection((a, b) -> editor.text().setGradientRange(a, b, target));
        ModConfig.get().addPreset(presetString());
    }

    private void openColorPicker(int seed, IntConsumer onPick) {
        // пикер открывается поверх экрана — снимок перед возможным применением
        EditSession.get().pushUndo();
        // The editor's plain text is passed as the picker's sample; the config is marked dirty
        // after each pick.
        Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, seed, editor.text().text(), c -> {
            onPick.accept(c);
            ModConfig.get().markDirty();
        }));
    }

    /** Живой предпросмотр цвета в пикере — сразу под курсором/выделением. */
    private void applyColorLive(int color) {
        // Edits the text directly without another undo snapshot; openColorPicker has already
        // pushed one.
        previewDirty = true;
        int a = editor.hasSelection() ? editor.selectionStart() : 0;
        int b = editor.hasSelection() ? editor.selectionEnd() : editor.text().length();
        // With blank text or an empty range, the colour becomes pending instead.
        if (!editor.text().isBlank() && a < b) editor.text().setColor(a, b, color);
        else editor.setPendingColor(color);
    }

    private void openGradientEditor() {
        EditSession session = EditSession.get();
        // In the name tab the sample is the session name; in the lore tab it is the line bound to
        // the editor.
        String sample = tab == 0 ? session.name().text() : editor.text().text();
        List<Integer> seed = new ArrayList<>();
        GradientSpec spec = gradientSpec;
        if (spec == null || spec.size() != stops.size()) spec = GradientSpec.even(stops);
        // The editor is seeded with the spec's colours, falling back to even spacing when sizes
        // differ.
        for (GradientSpec.Stop stop : spec.stops()) seed.add(stop.color());
        Minecraft.getInstance().gui.setScreen(new GradientScreen(this, seed, sample, result -> {
            // The result replaces both the spec and the stops, so they match in size again.
            gradientSpec = result;
            stops.clear();
            for (GradientSpec.Stop stop : result.stops()) stops.add(stop.color());
            Gradient gradient = result.toGradient(ModConfig.get().maxGradientStops + 3);
            // Blank text gets the gradient as pending; otherwise it is applied to the selection
            // range.
            if (editor.text().isBlank()) editor.setPendingGradient(gradient);
            else editor.editSelection((a, b) -> editor.text().setGradientRange(a, b, gradient.stops()));
            previewDirty = true;
            ModConfig.get().addPreset(presetString());
        }));
    }

    private String presetString() {
        StringBuilder sb = new StringBuilder();
        // Hex values joined with ':', the separator buildPreset splits on.
        for (int i = 0; i < stops.size(); i++) {
            if (i > 0) sb.append(':');
            sb.append(ColorUtil.hex(stops.get(i)));
        }
        return sb.toString();
    }

    private int interpolateStops(double t) {
        if (stops.isEmpty()) return 0xFFFFFF;
        return new Gradient(toArray()).colorAt(t) & 0x00FFFFFF;
    }

    private int[] toArray() {
        int[] array = new int[stops.size()];
        for (int i = 0; i < array.length; i++) array[i] = stops.get(i);
        return array;
    }

    /**
     * Static cache shared by all instances; cleared entirely once it holds more than 64 entries,
     * so its size stays bounded.
     */
    private static final Map<String, Gradient> PRESET_CACHE = new HashMap<>();

    private static Gradient parsePreset(String s) {
        if (PRESET_CACHE.size() > 64) PRESET_CACHE.clear();
        // A null string is cached under the empty key and gets the default gradient.
        return PRESET_CACHE.computeIfAbsent(s == null ? "" : s, StudioScreen::buildPreset);
    }

    private static Gradient buildPreset(String s) {
        List<Integer> colors = new ArrayList<>();
        // Parts that parseHex rejects with a negative value are skipped.
        for (String part : s.split(":")) {
            int color = ColorUtil.parseHex(part.trim());
            if (color >= 0) colors.add(color);
        }
        // Fewer than two valid colours falls back to the same two defaults init uses; for example
        // a string with one valid colour and one invalid part yields the default pair.
        if (colors.size() < 2) {
            colors.clear();
            colors.add(0x54DAF4);
            colors.add(0x545EB6);
        }
        int[] out = new int[colors.size()];
        for (int i = 0; i < out.length; i++) out[i] = colors.get(i);
        return new Gradient(out);
    }

    private void importHeld() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player this returns without any message.
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            Chat.error("Возьмите предмет в руку и повторите.");
            return;
        }
        ItemImporter.Imported imported = ItemImporter.read(held);
        EditSession session = EditSession.get();
        // The session is replaced with the item's name and lore, and its detections are stored for
        // the gradient card.
        session.loadFrom(imported.name(), imported.lore());
        session.setDetections(imported.detections());
        // The first detected gradient becomes the card's stops with even spacing.
        if (!imported.detections().isEmpty()) {
            stops.clear();
            for (int stop : imported.detections().get(0).gradient().stops()) stops.add(stop);
            syncSpecEven();
        }
        previewDirty = true;
        playClickSound();
        int found = imported.detections().size();
        Chat.success("Считано с предмета: " + (imported.customName() ? "название" : "без названия")
                + ", строк: " + imported.lore().size()
                + (found > 0 ? ", градиентов: " + found : ""));
        // rebuildWidgets re-runs init, which binds the editor to the newly loaded RichText
        // objects.
        rebuildWidgets();
        setFocused(editor);
    }

    /** Полный сброс по двойному клику: очистить название и описание. */
    private long resetArmedUntil;

    private void fullReset() {
        // The cleared state is saved before the commands are queued.
        EditSession.get().clearAll();
        EditSession.get().saveToConfig();
        List<String> commands = new ArrayList<>();
        commands.add(CommandBuilder.clearName());
        commands.addAll(CommandBuilder.resetLore());
        List<Scheduler.Step> steps = new ArrayList<>();
        int base = Scheduler.delayTicks();
        // Each command is its own step with the same configured delay.
        for (String command : commands) steps.add(new Scheduler.Step(() -> Scheduler.sendCommand(command), base));
        Scheduler.start("Сброс названия и описания", steps);
        Chat.success("Название и описание очищены.");
        // Closes to the game, not to the parent screen.
        Minecraft.getInstance().gui.setScreen(null);
    }

    private void apply() {
        // проверяем длину команд перед отправкой
        List<String> commands = CommandBuilder.all();
        int limit = ModConfig.get().maxCommandLength;
        // One command over the limit cancels the whole batch, and nothing is sent.
        for (String command : commands) {
            if (command.length() > limit) {
                Chat.error("Команда длиннее " + limit + " символов. Сократите текст или повысьте лимит в настройках.");
                return;
            }
        }
        List<Scheduler.Step> steps = new ArrayList<>();
        int delay = Scheduler.delayTicks();
        for (String command : commands) steps.add(new Scheduler.Step(() -> Scheduler.sendCommand(command), delay));
        // The session is saved before the Scheduler starts, then the screen closes to the game.
        EditSession.get().saveToConfig();
        Scheduler.start("Название и описание", steps);
        Chat.info("Отправляю " + commands.size() + " команд с паузой " + ModConfig.get().delayMs + " мс.");
        Minecraft.getInstance().gui.setScreen(null);
    }

    private void copyCommands(List<String> commands) {
        // Commands are joined with newlines, one per line.
        String text = String.join("\n", commands);
        Minecraft.getInstance().keyboardHandler.setClipboard(text);
        playClickSound();
        Chat.success("Команды скопированы в буфер (" + commands.size() + ").");
    }

    private void playClickSound() {
        Minecraft client = Minecraft.getInstance();
        // The sound plays only while a player exists.
        if (client.player != null) {
            client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 1.4f);
        }
    }

    // ---------- ввод ----------

    @Override
    public boolean charTyped(CharacterEvent event) {
        logInput("char {} focus={}", event.codepoint(), getFocused() == null ? "null" : getFocused().getClass().getSimpleName());
        // If focus was lost, it is given back to the editor before dispatch, so typing still
        // reaches it.
        if (getFocused() == null && editor != null) setFocused(editor);
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (getFocused() == null && editor != null) setFocused(editor);
        int key = event.key();
        boolean ctrl = event.hasControlDown();
        logInput("key {} ctrl={}", key, ctrl);

        // во вкладке описания эта клавиша добавляет строку
        if (tab == 1 && key == 40) {
            // Checked before super.keyPressed, so the editor never receives this key in the lore
            // tab.
            EditSession.get().addLine();
            selectedLine = EditSession.get().lineCount() - 1;
            rebuildWidgets();
            setFocused(editor);
            return true;
        }
        // стандартные клавиши (Backspace, стрелки, Home/End, выделение Shift…) сначала получает редактор
        if (super.keyPressed(event)) return true;

        // отмена
        if (ctrl && key == 29) {
            EditSession.get().undo();
            // After undo the session may hold different objects, so the editor is rebound.
            refreshEditor();
            return true;
        }
        // повтор
        if (ctrl && key == 28) {
            EditSession.get().redo();
            refreshEditor();
            return true;
        }
        // жирный
        if (ctrl && key == 5) {
            // Applied through editSelection, so the toggle covers the editor's current selection
            // range.
            editor.editSelection((a, b) -> editor.text().toggleFlag(a, b, RichText.BOLD));
            return true;
        }
        // курсив
        if (ctrl && key == 12) {
            editor.editSelection((a, b) -> editor.text().toggleFlag(a, b, RichText.ITALIC));
            return true;
        }
        // подчёркнутый
        if (ctrl && key == 24) {
            editor.editSelection((a, b) -> editor.text().toggleFlag(a, b, RichText.UNDERLINE));
            return true;
        }
        // Unhandled keys return false so the caller can still process them.
        return false;
    }

    private void refreshEditor() {
        previewDirty = true;
        EditSession session = EditSession.get();
        selectedLine = Math.max(0, Math.min(selectedLine, session.lineCount() - 1));
        // Rebinds to the name or to the clamped selected line, since undo or redo may have changed
        // the line count.
        RichText target = tab == 0 ? session.name() : session.line(selectedLine);
        editor.setText(target);
        editor.refresh();
        // не вливать следующую быструю печать в только что сделанный снимок undo
        editor.resetUndoTimer();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // While the editor drags a selection it gets every drag event, even outside its bounds.
        if (editor != null && editor.isDraggingSelection()) return editor.mouseDragged(event, dx, dy);
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // колесо в списке описания крутит выбор строки, а не окружающий экран
        if (tab == 1 && sy != 0 && mx >= leftX && mx < leftX + leftW && my >= listY && my < listY + listH) {
            EditSession session = EditSession.get();
            if (session.lineCount() > 0) {
                // Positive sy moves up a line and negative moves down; selectLoreLine clamps at
                // both ends.
                int step = sy > 0 ? -1 : 1;
                selectLoreLine(selectedLine + step);
            }
            // The event is consumed even when there are no lines.
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The editor sees the release first so its drag ends even when the pointer is elsewhere.
        boolean handled = editor != null && editor.mouseReleased(event);
        return handled || super.mouseReleased(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        logInput("click {} {} (size {}x{}, hotspots {})", event.x(), event.y(), width, height, hotspots.size());
        // клик вне поля — прекращаем перетаскивание
        if (editor != null && !editor.isMouseOver(event.x(), event.y())) editor.cancelDrag();
        // Hotspots are only matched for button 1; any other button goes straight to super.
        if (event.button() == 1) {
            // Scans from the last hotspot added, so the one drawn latest takes the click, and only
            // the first hit runs.
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot hotspot = hotspots.get(i);
                if (event.x() >= hotspot.x && event.x() < hotspot.x + hotspot.w
                        && event.y() >= hotspot.y && event.y() < hotspot.y + hotspot.h) {
                    logInput("hit {}", hotspot.tooltip == null ? "(row)" : hotspot.tooltip);
                    hotspot.action.run();
                    return true;
                }
            }
        }
        // Clicks on no hotspot go to the screen's widgets, including the editor.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        logInput("studio closed");
        // Both the session and the config are saved before the parent screen is restored.
        EditSession.get().saveToConfig();
        ModConfig.get().save();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public void removed() {
        // Runs whenever the screen is removed, including when a child screen replaces it, so the
        // session is saved then too.
        EditSession.get().saveToConfig();
        super.removed();
    }

    private static void logInput(String msg, Object... args) {
        if (inputLogBudget > 0) {
            inputLogBudget--;
            // The message is prefixed and logged with its arguments while the shared budget lasts.
            SolroToClient.LOGGER.info("ItemEdit input: " + msg, args);
        }
    }

    // ---------- утилиты ----------

    private boolean inside(int x, int y, int w, int h) {
        // Half-open on both axes: the right and bottom edges are outside.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private boolean hovered(int x, int y) {
        // Fixed 15x14 box used for the lore row mini buttons.
        return inside(x, y, 15, 14);
    }

    private void addHotspot(int x, int y, int w, int h, Runnable action, String tooltip) {
        // Order matters: mouseClicked gives priority to later entries.
        hotspots.add(new Hotspot(x, y, w, h, action, tooltip));
        // A later hotspot under the mouse overrides the tooltip set by an earlier one.
        if (tooltip != null && inside(x, y, w, h)) this.tooltip = tooltip;
    }

    /**
     * Click rectangle with its action and optional tooltip; rebuilt every frame.
     */
    private record Hotspot(int x, int y, int w, int h, Runnable action, String tooltip) {
    }
}
