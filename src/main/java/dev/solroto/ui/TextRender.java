/*
 * Converts RichText into Minecraft chat components, merging runs of equally styled glyphs, and
 * caches the result per RichText object. name and lore go through cached, which rebuilds only when
 * the object's version differs from the stored one. component does the actual conversion and can
 * be called directly without caching.
 */
package dev.solroto.ui;

import dev.solroto.text.RichText;

import java.util.IdentityHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Кеш Component для {@link RichText}: пока {@code version} не изменился,
 * возвращается тот же Component. Мутация текста бампает version,
 * следующий показ пересоберёт его.
 */
public final class TextRender {

	private record Cached(int version, Component component) {}

	/**
	 * Keys are compared by identity, so two RichText objects with equal content get separate
	 * entries. Names and lore keep separate maps because they use different default colours.
	 */
	private static final IdentityHashMap<RichText, Cached> NAME_CACHE = new IdentityHashMap<>();
	private static final IdentityHashMap<RichText, Cached> LORE_CACHE = new IdentityHashMap<>();

	private TextRender() {
	}

	private static Component cached(IdentityHashMap<RichText, Cached> cache, RichText text, int defaultColor, boolean italic) {
		if (text == null) return Component.empty();
		Cached entry = cache.get(text);
		if (entry != null && entry.version() == text.version()) return entry.component();
		// Flushes the whole map rather than evicting single entries, so a map never holds more
		// than 257 entries.
		if (cache.size() > 256) cache.clear();
		Component built = component(text, defaultColor, italic);
		cache.put(text, new Cached(text.version(), built));
		return built;
	}

	public static Component component(RichText text, int defaultColor, boolean forceItalic) {
		MutableComponent built = Component.empty();
		if (text == null) return built;
		int index = 0;
		while (index < text.length()) {
			// Masks off alpha, so colours that differ only in alpha fall into one run.
			int rgb = text.colorAt(index, defaultColor) & 0xFFFFFF;
			// флаги глифа: 1 — жирный, 2 — курсив, 4 — подчёркнутый, 8 — зачёркнутый, 0x10 — обфусцированный
			int flags = text.glyph(index).flags | (forceItalic ? RichText.ITALIC : 0);
			int start = index;
			// Extends the run while colour and effective flags stay equal. For "ab" in bold red
			// followed by plain "c", one bold red literal and one plain literal are appended.
			while (index < text.length()
					&& (text.colorAt(index, defaultColor) & 0xFFFFFF) == rgb
					&& (text.glyph(index).flags | (forceItalic ? RichText.ITALIC : 0)) == flags) {
				index++;
			}
			Style style = Style.EMPTY.withColor(TextColor.fromRgb(rgb));
			if ((flags & RichText.BOLD) != 0) style = style.withBold(true);
			if ((flags & RichText.ITALIC) != 0) style = style.withItalic(true);
			if ((flags & RichText.UNDERLINE) != 0) style = style.withUnderlined(true);
			if ((flags & RichText.STRIKE) != 0) style = style.withStrikethrough(true);
			if ((flags & RichText.OBFUSCATED) != 0) style = style.withObfuscated(true);
			built.append(Component.literal(text.text(start, index)).withStyle(style));
		}
		return built;
	}

	/** Название: italic=false, белый по умолчанию. С кешированием. */
	public static Component name(RichText text) {
		return cached(NAME_CACHE, text, 0xFFFFFF, false);
	}

	/** Описание: italic=false, светло-серый по умолчанию. С кешированием. */
	public static Component lore(RichText text) {
		return cached(LORE_CACHE, text, 0xAAAAAA, false);
	}
}
