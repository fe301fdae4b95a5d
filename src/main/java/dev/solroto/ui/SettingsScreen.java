/*
 * Draws a settings window over the parent screen and edits the shared ModConfig object in place.
 * init sizes the window from the screen. Every frame, extractBackground repaints the window and
 * rebuilds the clickable hotspots and the hover tooltip. mouseClicked then matches clicks against
 * the hotspots from the latest frame. The root-command field is the only real widget, so its
 * position is computed from the same offsets the painter uses. Closing saves the config and
 * returns to the parent screen.
 */
package dev.solroto.ui;

import dev.solroto.ModConfig;
import dev.solroto.text.MiniMessage;
import dev.solroto.util.Chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Экран настроек мода. */
public final class SettingsScreen extends Screen {

	private final Screen parent;
	/**
	 * Rebuilt while painting each frame, so click targets always match what was last drawn. Each
	 * entry carries its own action closure.
	 */
	private final List<Hotspot> hotspots = new ArrayList<>();
	/**
	 * Set by addHotspot when the mouse is over a hotspot that has tooltip text. It is reset to
	 * null at the start of each frame.
	 */
	private String tooltip;
	private double mouseX;
	private double mouseY;
	private EditBox rootBox;

	private static final int WIN_W = 560;
	private static final int WIN_H = 430;
	private boolean compact;

	/**
	 * Window rectangle in screen pixels, set in init. The row metrics below are also overwritten
	 * there, depending on compact mode.
	 */
	private int winX, winY, winW, winH;
	private int rowHeight = 22;
	private int rowGap = 22;
	private int toggleHeight = 18;

	public SettingsScreen(Screen parent) {
		super(Component.literal("Item Edit Studio — настройки"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Keeps an 8 px margin on each side. On a 400x380 screen, winW is 384, winH is 364 and
		// winX is 8; since 364 is below 400, the compact metrics are chosen.
		winW = Math.min(WIN_W, width - 16);
		winH = Math.min(WIN_H, height - 16);
		winX = (width - winW) / 2;
		winY = (height - winH) / 2;
		compact = winH < 400;
		rowHeight = compact ? 17 : 18;
		rowGap = compact ? 19 : 22;
		toggleHeight = compact ? 16 : 18;

		// Placed inside the sunken frame drawn at winX + 244 with width 96, just right of the
		// painted slash, and drawn without its own border.
		rootBox = new EditBox(font, winX + 250, rootY() + 1, 84, 16, Component.literal("root"));
		rootBox.setBordered(false);
		rootBox.setTextColor(0xFFEDEDF6);
		rootBox.setMaxLength(24);
		rootBox.setValue(ModConfig.get().commandRoot);
		// Edits apply at once. Blank input is ignored, so the stored root keeps its previous
		// value; any other input is stored trimmed.
		rootBox.setResponder(value -> {
			if (value != null && !value.isBlank()) {
				ModConfig.get().commandRoot = value.trim();
			}
		});
		addRenderableWidget(rootBox);
	}

	/** Единая разметка: считается и для виджетов, и для отрисовки. */
	private int startY() { return winY + (compact ? 38 : 56); }
	/**
	 * Must replay the vertical steps extractBackground takes before the root row: section header,
	 * two number rows, then a 3 px gap. Changing a row above it without updating this leaves the
	 * edit box out of line with its frame.
	 */
	private int rootY() {
		int y = startY();
		y += compact ? 13 : 16;          // заголовок «КОМАНДЫ»
		y += rowGap * 2;                  // два счётчика
		y += 3;
		return y;                         // строка root-команды
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		// Both are rebuilt from scratch each frame, so every addHotspot call below registers a
		// click target and may also claim the tooltip.
		hotspots.clear();
		tooltip = null;

		graphics.fill(0, 0, width, height, Ui.BACKDROP);
		graphics.fillGradient(0, 0, width, height, 0x14000000, 0x60000000);
		Ui.roundRect(graphics, winX + 3, winY + 5, winW, winH, 12, 0x60000000);
		Ui.roundRect(graphics, winX, winY, winW, winH, 12, Ui.WINDOW);
		Ui.roundBorder(graphics, winX, winY, winW, winH, 12, Ui.BORDER);

		Ui.text(graphics, "Настройки", winX + 16, winY + (compact ? 10 : 14), 0xFFEDEDF6);
		if (!compact) {
			Ui.text(graphics, "Темп команд подобран так, чтобы сервер не считал их спамом",
					winX + 16, winY + 28, 0xFF6C6C84);
		}

		int closeSize = compact ? 16 : 18;
		int closeX = winX + winW - 14 - closeSize;
		int closeY = winY + (compact ? 9 : 13);
		boolean overClose = inside(closeX, closeY, closeSize, closeSize);
		Ui.roundRect(graphics, closeX, closeY, closeSize, closeSize, 5,
				overClose ? 0xFF3A2028 : 0x00000000);
		graphics.centeredText(font, Component.literal("✕"), closeX + closeSize / 2,
				closeY + (closeSize - 8) / 2, overClose ? 0xFFE05A6A : 0xFFA2A2B8);
		// The close button runs onClose, so closing this way also saves.
		addHotspot(closeX, closeY, closeSize, closeSize, this::onClose, null);

		ModConfig config = ModConfig.get();
		int y = startY();

		Ui.text(graphics, "КОМАНДЫ", winX + 16, y, 0xFF6C6C84);
		y += compact ? 13 : 16;
		// Each numberRow paints one stepper and returns y advanced by rowGap. The lambda writes
		// straight into the config object.
		y = numberRow(graphics, y, "Пауза между командами", config.delayMs, " мс", 150, 4000, 50,
				value -> config.delayMs = value, "Чем больше пауза, тем безопаснее");
		y = numberRow(graphics, y, "Лимит длины команды", config.maxCommandLength, " симв.", 100, 1000, 25,
				value -> config.maxCommandLength = value, "Сколько символов сервер принимает в одной команде");
		y += 3;
		int rootLabelY = y + (rowHeight - 8) / 2;
		Ui.text(graphics, compact ? "Root-команда:" : "Для Item Edit используйте root-команду:",
				winX + 16, rootLabelY, 0xFFA2A2B8);
		Ui.sunken(graphics, winX + 244, y, 96, rowHeight, 4);
		Ui.text(graphics, "/", winX + 248, rootLabelY, 0xFF6C6C84);
		if (!compact) {
			Ui.text(graphics, "rename / lore", winX + 344, rootLabelY, 0xFF6C6C84);
		}
		y += rowHeight + (compact ? 12 : 16);

		Ui.text(graphics, "ТЕКСТ", winX + 16, y, 0xFF6C6C84);
		y += compact ? 13 : 16;
		y = numberRow(graphics, y, "Лимит названия", config.nameLimit, " симв.", 16, 200, 4,
				value -> config.nameLimit = value, null);
		y += compact ? 2 : 6;

		Ui.text(graphics, "БЕЗОПАСНОСТЬ", winX + 16, y, 0xFF6C6C84);
		y += compact ? 12 : 14;
		y = toggleRow(graphics, y, "Сбрасывать описание перед применением", config.resetLoreBeforeApply,
				() -> config.resetLoreBeforeApply = !config.resetLoreBeforeApply);
		y = toggleRow(graphics, y, "Слушать чат и делать паузу при предупреждениях", config.chatGuard,
				() -> config.chatGuard = !config.chatGuard);
		y = toggleRow(graphics, y, "Переставлять предметы из инвентаря", config.batchSwapItems,
				() -> config.batchSwapItems = !config.batchSwapItems);
		y = toggleRow(graphics, y, "Показывать прогресс на экране", config.showHud,
				() -> config.showHud = !config.showHud);
		// Also copies the flag into MiniMessage's static switch, so text conversion uses the new
		// setting at once.
		y = toggleRow(graphics, y, "Сплошной цвет слать градиентом", config.solidColorAsGradient, () -> {
			config.solidColorAsGradient = !config.solidColorAsGradient;
			MiniMessage.solidAsGradient = config.solidColorAsGradient;
		});
		// Shown as on when the base is 0. A click maps 0 to 1 and any other value to 0.
		y = toggleRow(graphics, y, "Нумерация строк описания с 0", config.loreIndexBase == 0,
				() -> config.loreIndexBase = config.loreIndexBase == 0 ? 1 : 0);
		// Applies at once: turning it off restores the default palette, and turning it on builds
		// the palette from the current player's name through Theme.tick.
		y = toggleRow(graphics, y, "Цвета интерфейса по нику игрока", config.themeFromNickname, () -> {
			config.themeFromNickname = !config.themeFromNickname;
			config.markDirty();
			if (!config.themeFromNickname) {
				Ui.resetTheme();
			} else {
				Theme.tick(Minecraft.getInstance());
			}
		});

		int applyX = winX + winW - 16 - 112;
		int applyY = winY + winH - (compact ? 30 : 38);
		Ui.button(graphics, applyX, applyY, 112, 22, "Сохранить", inside(applyX, applyY, 112, 22), 0xFF54E08A, true);
		// Saves, reports in chat, then closes; onClose saves once more before switching screens.
		addHotspot(applyX, applyY, 112, 22, () -> { config.save(); Chat.success("Настройки сохранены."); onClose(); }, null);

		if (tooltip != null) {
			graphics.setTooltipForNextFrame(font, Component.literal(tooltip), mouseX, mouseY);
		}
	}

	/**
	 * Value field spans from minusX + 24 to 4 px before plusX, which is 60 px. The value is
	 * captured at draw time, so each click steps from the number painted in that frame.
	 */
	private int numberRow(GuiGraphicsExtractor graphics, int y, String label, int value, String suffix,
	                      int min, int max, int step, IntConsumer setter, String tooltipText) {
		Ui.text(graphics, label, winX + 16, y + (rowHeight - 8) / 2, 0xFFA2A2B8);
		int minusX = winX + winW - 124;
		int plusX = winX + winW - 16 - 20;
		int valueX = minusX + 24;
		boolean hoverMinus = inside(minusX, y, 20, rowHeight);
		boolean hoverPlus = inside(plusX, y, 20, rowHeight);
		Ui.button(graphics, minusX, y, 20, rowHeight, "−", hoverMinus, Ui.ACCENT, false);
		Ui.button(graphics, plusX, y, 20, rowHeight, "+", hoverPlus, Ui.ACCENT, false);
		Ui.sunken(graphics, valueX, y, plusX - valueX - 4, rowHeight, 4);
		String text = value + suffix;
		Ui.centered(graphics, text, (valueX + plusX - 4) / 2, y + (rowHeight - 8) / 2, 0xFFEDEDF6);

		// Clamped to the range. With delayMs at 150 and step 50, minus gives max(150, 100) = 150;
		// plus at 3950 gives min(4000, 4000) = 4000.
		addHotspot(minusX, y, 20, rowHeight, () -> { setter.accept(Math.max(min, value - step)); ModConfig.get().markDirty(); }, tooltipText);
		addHotspot(plusX,  y, 20, rowHeight, () -> { setter.accept(Math.min(max, value + step)); ModConfig.get().markDirty(); }, tooltipText);
		return y + rowGap;
	}

	/**
	 * The whole row width is one click target. Returns y past the row plus 3 px of spacing.
	 */
	private int toggleRow(GuiGraphicsExtractor graphics, int y, String label, boolean on, Runnable toggle) {
		int boxX = winX + 16;
		int boxWidth = winW - 32;
		Ui.roundRect(graphics, boxX, y, boxWidth, toggleHeight, 5, 0xDC15151F);
		Ui.roundRect(graphics, boxX + 4, y + (toggleHeight - 10) / 2, 10, 10, 3, on ? 0xFF54E08A : 0xFF6C6C84);
		Ui.text(graphics, label, boxX + 20, y + (toggleHeight - 8) / 2, on ? 0xFFEDEDF6 : 0xFFA2A2B8);
		boolean hovered = inside(boxX, y, boxWidth, toggleHeight);
		if (hovered) Ui.roundBorder(graphics, boxX, y, boxWidth, toggleHeight, 5, Ui.ACCENT);
		addHotspot(boxX, y, boxWidth, toggleHeight, toggle, null);
		return y + toggleHeight + 3;
	}

	private record Hotspot(int x, int y, int w, int h, Runnable action) {}

	private void addHotspot(int x, int y, int w, int h, Runnable action, String tooltipText) {
		hotspots.add(new Hotspot(x, y, w, h, action));
		if (tooltipText != null && inside(x, y, w, h)) tooltip = tooltipText;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() == 1) {
			// Searches from the last-added hotspot backwards, so later areas win where they
			// overlap. The first hit runs its action and consumes the click. Otherwise the event
			// goes to the superclass, which handles widgets such as the root edit box.
			for (int i = hotspots.size() - 1; i >= 0; i--) {
				Hotspot hotspot = hotspots.get(i);
				if (event.x() >= hotspot.x && event.x() < hotspot.x + hotspot.w
						&& event.y() >= hotspot.y && event.y() < hotspot.y + hotspot.h) {
					hotspot.action.run();
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	/**
	 * Half-open test that excludes the right and bottom edges, matching the click test in
	 * mouseClicked.
	 */
	private boolean inside(int x, int y, int w, int h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	@Override
	public void onClose() {
		// Saving here means every exit path keeps the edits made on this screen.
		ModConfig.get().save();
		Minecraft.getInstance().gui.setScreen(parent);
	}

	@Override public boolean isPauseScreen() { return false; }
}
