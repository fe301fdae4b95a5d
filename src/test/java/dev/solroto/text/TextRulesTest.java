/*
 * Checks the text model the editor, import and commands rest on: MiniMessage parsing and writing,
 * legacy & codes, gradients shared by the glyphs of one run, the gradient detector and
 * GradientSpec. Each test reads flags, color and gradient straight from glyphs addressed by index
 * into the plain text. assertSame and assertNotSame check which glyphs share one gradient
 * instance.
 */
package dev.solroto.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the text model that the editor, the import and the commands rest on. */
class TextRulesTest {

    private static RichText colored(int... colors) {
        RichText text = RichText.empty();
        for (int color : colors) {
            RichText.Glyph glyph = new RichText.Glyph('x');
            glyph.color = color;
            text.appendGlyph(glyph);
        }
        return text;
    }

    @Test
    void miniMessageNestsStylesAndRoundTrips() {
        RichText text = MiniMessage.parse("<b>Bo<i>th</i></b> <color:#FF5555>red</color>");
        assertEquals("Both red", text.text());
        // In "Both red", glyph 1 is the o inside <b> only, 2 the t inside <b><i>, 4 the space and
        // 5 the r.
        assertEquals(RichText.BOLD, text.glyph(1).flags);
        assertEquals(RichText.BOLD | RichText.ITALIC, text.glyph(2).flags);
        assertEquals(0, text.glyph(4).flags);
        assertEquals(0xFF5555, text.glyph(5).color);
        String written = MiniMessage.write(text);
        // Writing does not nest: each style run is closed, and the next reopens every tag it
        // needs, so <b> appears twice.
        assertEquals("<b>Bo</b><b><i>th</i></b> <color:#FF5555>red</color>", written);
        assertEquals(written, MiniMessage.write(MiniMessage.parse(written)));
        // Closing an outer tag closes what was opened inside it.
        assertEquals(0, MiniMessage.parse("<b><i>x</b>y").glyph(1).flags);
    }

    @Test
    void miniMessageEscapesMarkupCharacters() {
        RichText plain = RichText.plain("a<b>\\c");
        String written = MiniMessage.write(plain);
        // Only < and the backslash are escaped, each with a backslash; > is left as it is.
        assertEquals("a\\<b>\\\\c", written);
        assertEquals("a<b>\\c", MiniMessage.parse(written).text());
        assertEquals(0, MiniMessage.parse(written).glyph(1).flags);
        assertEquals("<nope>x", MiniMessage.parse("<nope>x").text());
        // Typed '&' before a code letter stays text when the saved session is read back.
        assertEquals("R&D & §lx", MiniMessage.parse(MiniMessage.write(RichText.plain("R&D & §lx"))).text());
    }

    @Test
    void miniMessageReadsLegacyAndHexColourCodes() {
        RichText text = MiniMessage.parse("&cR&lB&rp");
        assertEquals("RBp", text.text());
        // &c sets 0xFF5555 on R, &l adds bold while B keeps that color, and &r clears both, so p
        // has no color and no flags.
        assertEquals(0xFF5555, text.glyph(0).color);
        assertEquals(RichText.BOLD, text.glyph(1).flags);
        assertEquals(0xFF5555, text.glyph(1).color);
        assertEquals(RichText.NO_COLOR, text.glyph(2).color);
        assertEquals(0, text.glyph(2).flags);
        // The &# form and the &x form with six &-prefixed digits give the same colour, whatever
        // the case of the hex digits.
        assertEquals(0x12AB34, MiniMessage.parse("&#12ab34x").glyph(0).color);
        assertEquals(0x12AB34, MiniMessage.parse("&x&1&2&a&b&3&4x").glyph(0).color);
        assertEquals("<color:#12AB34>x</color>", MiniMessage.write(MiniMessage.parse("&x&1&2&a&b&3&4x")));
        assertEquals("<color:#FF5555>x</color>", MiniMessage.write(MiniMessage.parse("<color:#FF5555>x")));
        assertEquals("&#12ab3x", MiniMessage.parse("&#12ab3x").text());
    }

    @Test
    void anUnclosedGradientRunsToTheEnd() {
        RichText text = MiniMessage.parse("<gradient:#FF0000:#0000FF>abc");
        // The open tag covers every glyph to the end with one shared gradient; the first and last
        // glyphs take its end stops.
        assertSame(text.glyph(0).gradient, text.glyph(2).gradient);
        assertEquals(0xFFFF0000, text.colorAt(0, 0));
        assertEquals(0xFF0000FF, text.colorAt(2, 0));
        assertEquals("<gradient:#FF0000:#0000FF>abc</gradient>", MiniMessage.write(text));
        assertEquals(0x00FF00, MiniMessage.parse("<gradient:#00FF00>a").glyph(0).color);
    }

    @Test
    void detectorFitsRampsAndLeavesOtherRunsAlone() {
        RichText ramp = colored(0xFF0000, 0xBF0040, 0x800080, 0x4000BF, 0x0000FF);
        // Five even steps from red to blue fit one ramp over [0, 5), end exclusive, with only the
        // two end stops, and the gradient is set on the glyphs.
        List<GradientDetector.Detection> found = GradientDetector.detectAndApply(ramp);
        assertEquals(1, found.size());
        assertEquals(0, found.get(0).start());
        assertEquals(5, found.get(0).end());
        assertArrayEquals(new int[] {0xFF0000, 0x0000FF}, found.get(0).gradient().stops());
        assertSame(found.get(0).gradient(), ramp.glyph(4).gradient);

        RichText bend = colored(0xFF0000, 0x808000, 0x00FF00, 0x008080, 0x0000FF);
        assertEquals(3, GradientDetector.detectAndApply(bend).get(0).gradient().stopCount());

        // No ramp is reported for one repeated color, for only two glyphs, or for the faint
        // three-glyph ramp below.
        assertEquals(List.of(), GradientDetector.detectAndApply(colored(0x123456, 0x123456, 0x123456)));
        assertEquals(List.of(), GradientDetector.detectAndApply(colored(0xFF0000, 0x0000FF)));
        assertEquals(List.of(), GradientDetector.detectAndApply(colored(0x100000, 0x140000, 0x180000)));
        RichText split = colored(0xFF0000, 0xBF0040, 0x800080, 0x4000BF);
        // Bold on the middle glyph splits the run, no piece is fitted, and glyph 0 keeps no
        // gradient.
        split.glyph(2).flags = RichText.BOLD;
        assertEquals(List.of(), GradientDetector.detectAndApply(split));
        assertNull(split.glyph(0).gradient);
    }

    @Test
    void gradientSpecKeepsEvenStopsAndResamplesUnevenOnes() {
        GradientSpec even = GradientSpec.even(List.of(0xFF0000, 0x00FF00, 0x0000FF));
        assertArrayEquals(new int[] {0xFF0000, 0x00FF00, 0x0000FF}, even.toGradient(9).stops());

        GradientSpec uneven = even.copy();
        uneven.move(1, 0.2);
        // Moving stop 1 to 0.2 makes the spec uneven, so it is sampled into 6 stops: the ends stay
        // exact and sample 1 falls on the moved green stop.
        int[] sampled = uneven.toGradient(9).stops();
        assertEquals(6, sampled.length);
        assertEquals(0xFF0000, sampled[0]);
        assertEquals(0x00FF00, sampled[1]);
        assertEquals(0x0000FF, sampled[5]);
        assertEquals(2, uneven.toGradient(1).stopCount());
        assertEquals(0x00FF00, even.stop(1).color());

        // An entry that is no colour is dropped; input with none falls back to one stop of
        // 0x54DAF4.
        assertEquals(2, GradientSpec.parse("#FF0000:bad:#0000FF").size());
        assertEquals(0x54DAF4, GradientSpec.parse("nothing").stop(0).color());
    }

    @Test
    void richTextRunsFollowGradientInstancesAndInheritStyle() {
        RichText text = RichText.plain("abcdef");
        text.setGradientRange(0, 3, 0xFF0000, 0x0000FF);
        text.setGradientRange(3, 6, 0xFF0000, 0x0000FF);
        // Equal colors set by two calls stay two runs, since runs follow gradient instances: glyph
        // 2 ends the first in blue, and glyph 3 restarts red.
        assertEquals(2, text.gradientRuns().size());
        assertEquals(0xFF0000FF, text.colorAt(2, 0));
        assertEquals(0xFFFF0000, text.colorAt(3, 0));

        text.insertText(3, "X");
        // X, inserted at the boundary, takes the gradient of the glyph before it.
        assertSame(text.glyph(2).gradient, text.glyph(3).gradient);
        RichText copy = RichText.empty();
        copy.insertRich(0, text.slice(0, 2));
        // A pasted slice gets a new gradient instance, which the pasted glyphs still share.
        assertNotSame(text.glyph(0).gradient, copy.glyph(0).gradient);
        assertSame(copy.glyph(0).gradient, copy.glyph(1).gradient);

        text.setFlag(0, 2, RichText.BOLD, true);
        // Toggling a partly bold range sets bold on all four glyphs rather than flipping each;
        // toggling it again clears them all.
        text.toggleFlag(0, 4, RichText.BOLD);
        assertTrue(text.allHaveFlag(0, 4, RichText.BOLD));
        text.toggleFlag(0, 4, RichText.BOLD);
        assertEquals(0, text.glyph(0).flags);
    }
}
