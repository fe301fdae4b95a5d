/*
 * Shows a modal window for choosing player inventory slots and one batch action, then hands both
 * to BatchService. Each frame, extractBackground records the mouse position, clears the hotspot
 * list and tooltip, and redraws everything. While drawing, every clickable region registers a
 * Hotspot, so mouseClicked always tests the layout of the last frame drawn. The selection set and
 * chosen action persist between frames. apply passes the selected slots in the order they were
 * picked.
 */
package dev.solroto.ui;

import dev.solroto.edit.BatchService;
import dev.solroto.edit.EditSession;
import dev.solroto.text.RichText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Batch editor: pick items from the player inventory and an action to apply to them. */
public final class BatchScreen extends Screen {
    private final Screen parent;
    /**
     * Insertion order is kept so the batch runs in the order slots were clicked; holds raw
     * inventory indices.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    /**
     * Rebuilt from scratch on every frame; never holds stale regions from an earlier layout.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    private BatchService.Action action = BatchService.Action.NAME;
    /**
     * Cleared each frame; the last hovered element that sets it wins.
     */
    private String tip;
    /**
     * Mouse position captured at the start of each frame so inside() can test hover while drawing.
     */
    private double mx, my;
    private int x, y, w, h, gx, gy, px;

    public BatchScreen(Screen parent) { super(Component.literal("Item Edit Studio — инвентарь")); this.parent = parent; }

    @Override protected void init() {
        // The window is capped at 820x480 with an 8 px margin per side, e.g. screen width 900
        // gives w 820 and x 40.
        w = Math.min(820, width - 16);
        h = Math.min(480, height - 16);
        x = (width - w) / 2;
        y = (height - h) / 2;
        gx = x + 18;
        gy = y + 64;
        // The grid is nine cells at a 36 px stride (324 px), so the action panel starts 14 px to
        // its right.
        px = gx + 324 + 14;
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // This reset must come first: drawGrid and drawPanel add hotspots and may set tip during
        // this same pass.
        mx = mouseX; my = mouseY; hotspots.clear(); tip = null;
        g.fill(0, 0, width, height, Ui.BACKDROP);
        g.fillGradient(0, 0, width, height, 0x14000000, 0x60000000);
        Ui.roundRect(g, x + 3, y + 5, w, h, 12, 0x60000000);
        Ui.roundRect(g, x, y, w, h, 12, Ui.WINDOW);
        Ui.roundBorder(g, x, y, w, h, 12, Ui.BORDER);

        Ui.text(g, "Инвентарь", x + 18, y + 14, 0xFFEDEDF6);
        Ui.text(g, "Выберите предметы слева и действие справа", x + 18, y + 28, 0xFF6C6C84);
        int cx = x + w - 30, cy = y + 13; boolean ch = inside(cx, cy, 18, 18);
        Ui.roundRect(g, cx, cy, 18, 18, 5, ch ? 0xFF3A2028 : 0x00000000);
        g.centeredText(font, Component.literal("✕"), cx + 9, cy + 5, ch ? 0xFFE05A6A : 0xFFA2A2B8);
        // Registered before the grid and panel, so it sits at the bottom of the hotspot list.
        addHotspot(cx, cy, 18, 18, this::onClose, "Назад");

        drawGrid(g);
        drawPanel(g);
        // Shown only after every element has had a chance to set tip.
        if (tip != null) g.setTooltipForNextFrame(font, Component.literal(tip), mouseX, mouseY);
    }

    private void drawGrid(GuiGraphicsExtractor g) {
        LocalPlayer p = Minecraft.getInstance().player;
        int s = 34, gap = 2;
        Ui.text(g, "ИНВЕНТАРЬ", gx, gy - 12, 0xFF6C6C84);
        // Rows of the main inventory map to indices 9 to 35, e.g. row 1, col 2 gives 9 + 9 + 2 =
        // 20.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
            int inv = 9 + row * 9 + col;
            drawCell(g, p, inv, gx + col * (s + gap), gy + row * (s + gap), s);
        }
        int hy = gy + 3 * (s + gap) + 14;
        Ui.text(g, "ХОТБАР", gx, hy - 12, 0xFF6C6C84);
        for (int col = 0; col < 9; col++) drawCell(g, p, col, gx + col * (s + gap), hy, s);
        int ey = hy + s + 18;
        Ui.text(g, "БРОНЯ И ЛЕВАЯ РУКА", gx, ey - 12, 0xFF6C6C84);
        int ix = 0;
        // Indices 36 to 40 are drawn in one row under the armour and off-hand heading.
        for (int inv = 36; inv <= 40; inv++) { drawCell(g, p, inv, gx + ix * (s + gap), ey, s); ix++; }
    }

    private void drawCell(GuiGraphicsExtractor g, LocalPlayer p, int inv, int cx, int cy, int s) {
        // A missing player leaves every cell empty but still clickable.
        ItemStack stack = p == null ? ItemStack.EMPTY : p.getInventory().getItem(inv);
        boolean sel = selected.contains(inv);
        boolean hover = inside(cx, cy, s, s);
        Ui.roundRect(g, cx, cy, s, s, 5, sel ? 0xE623384A : hover ? 0xDC1E1E2C : 0xDC14141E);
        Ui.roundBorder(g, cx, cy, s, s, 5, sel ? Ui.ACCENT : Ui.BORDER_SOFT);
        if (!stack.isEmpty()) {
            g.item(stack, cx + (s - 16) / 2, cy + (s - 16) / 2);
            g.itemDecorations(font, stack, cx + (s - 16) / 2, cy + (s - 16) / 2);
        }
        if (sel) {
            g.fill(cx + s - 10, cy + 2, cx + s - 2, cy + 10, Ui.ACCENT);
            g.centeredText(font, Component.literal("✓"), cx + s - 6, cy + 3, 0xFF0B0B12);
        }
        if (hover) tip = stack.isEmpty() ? "Пустой слот" : stack.getHoverName().getString() + (sel ? "\nвыбран" : "\nнажмите, чтобы выбрать");
        // inv is boxed here, so remove targets the element, not a position; clicking toggles
        // membership.
        addHotspot(cx, cy, s, s, () -> { if (selected.contains(inv)) selected.remove(inv); else selected.add(inv); }, null);
    }

    private void drawPanel(GuiGraphicsExtractor g) {
        int cardX = px, cardY = gy - 14, cardW = x + w - 18 - cardX, cardH = h - 100;
        Ui.card(g, cardX, cardY, cardW, cardH);
        Ui.text(g, "ДЕЙСТВИЕ", cardX + 12, cardY + 10, 0xFF6C6C84);

        BatchService.Action[] actions = BatchService.Action.values();
        // Top of the preview area: 34 px for the apply button plus 42 px reserved for preview
        // text.
        int preview = cardY + cardH - 34 - 42;
        int listTop = cardY + 24;
        // Row height is split evenly but clamped to 18..30 px, e.g. 274 px of space for five
        // actions gives 54, clamped to 30.
        int step = Math.max(18, Math.min(30, (preview - listTop - 6) / actions.length));
        int bh = step - 4;
        int by = listTop;
        for (BatchService.Action a : actions) {
            boolean active = action == a;
            boolean hover = inside(cardX + 12, by, cardW - 24, bh);
            Ui.roundRect(g, cardX + 12, by, cardW - 24, bh, 6, active ? 0xE623384A : hover ? 0xDC20202E : 0xDC15151F);
            Ui.roundBorder(g, cardX + 12, by, cardW - 24, bh, 6, active ? Ui.ACCENT : Ui.BORDER_SOFT);
            g.fill(cardX + 18, by + bh / 2 - 2, cardX + 22, by + bh / 2 + 2, active ? Ui.ACCENT : 0xFF6C6C84);
            Ui.text(g, a.label, cardX + 30, by + (bh - 8) / 2, active ? 0xFFEDEDF6 : 0xFFA2A2B8);
            // Captures this loop's constant, so clicking selects exactly that action.
            addHotspot(cardX + 12, by, cardW - 24, bh, () -> action = a, null);
            by += step;
        }

        // Keeps the preview heading from starting below its reserved area when the action list
        // runs long.
        int pvy = Math.min(by + 4, preview);
        Ui.text(g, "БУДЕТ ПРИМЕНЕНО", cardX + 12, pvy, 0xFF6C6C84);
        EditSession s = EditSession.get();
        // Clips preview text so long names or lore cannot draw over the apply button.
        g.enableScissor(cardX + 12, pvy + 12, cardX + cardW - 12, cardY + cardH - 34 - 4);
        int ly = pvy + 16;
        if (action == BatchService.Action.NAME) {
            g.text(font, TextRender.name(s.name()), cardX + 14, ly, 0xFFFFFFFF, false);
        } else if (action == BatchService.Action.LORE || action == BatchService.Action.ADD_LORE) {
            for (RichText t : s.lore()) {
                // Blank lore lines are skipped rather than drawn as empty rows.
                if (t.text().isBlank()) continue;
                int bottom = g.textWithWordWrap(font, TextRender.lore(t), cardX + 14, ly, cardW - 30, 0xFFAAAAAA);
                // Advances at least 10 px even if wrapping reports a smaller bottom.
                ly = Math.max(ly + 10, bottom + 2);
                // Stops once the next line would fall near the button area.
                if (ly > cardY + cardH - 66) break;
            }
        } else {
            Ui.text(g, action == BatchService.Action.CLEAR_NAME ? "Название станет ванильным" : "Все строки описания будут удалены",
                    cardX + 14, ly, 0xFFA2A2B8);
        }
        g.disableScissor();

        boolean ready = !selected.isEmpty();
        String lbl = selected.isEmpty() ? "Выберите предметы" : "Применить к " + selected.size();
        Ui.button(g, cardX + 12, cardY + cardH - 34, cardW - 24, 24, lbl,
                inside(cardX + 12, cardY + cardH - 34, cardW - 24, 24) && ready, ready ? 0xFF54E08A : 0xFF6C6C84, ready);
        // With nothing selected the button is drawn disabled and gets no hotspot, so it cannot be
        // clicked.
        if (ready) addHotspot(cardX + 12, cardY + cardH - 34, cardW - 24, 24, this::apply, "Отправить команды для выбранных предметов");
    }

    private void apply() {
        if (selected.isEmpty()) return;
        List<Integer> order = new ArrayList<>(selected);
        // The screen closes only when the service reports it started; otherwise it stays open with
        // the selection intact.
        if (BatchService.start(order, action)) Minecraft.getInstance().gui.setScreen(null);
    }

    private void addHotspot(int hx, int hy, int hw, int hh, Runnable action, String t) {
        hotspots.add(new Hotspot(hx, hy, hw, hh, action));
        if (t != null && inside(hx, hy, hw, hh)) tip = t;
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (e.button() == 1) {
            // Walks backwards so regions added later in the frame take priority over earlier
            // overlapping ones.
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot hotspot = hotspots.get(i);
                if (e.x() >= hotspot.x && e.x() < hotspot.x + hotspot.w && e.y() >= hotspot.y && e.y() < hotspot.y + hotspot.h) {
                    hotspot.action.run(); return true;
                }
            }
        }
        return super.mouseClicked(e, doubleClick);
    }

    /**
     * Upper edges are exclusive, matching the hit test in mouseClicked.
     */
    private boolean inside(int hx, int hy, int hw, int hh) { return mx >= hx && mx < hx + hw && my >= hy && my < hy + hh; }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }

    private record Hotspot(int x, int y, int w, int h, Runnable action) {}
}
