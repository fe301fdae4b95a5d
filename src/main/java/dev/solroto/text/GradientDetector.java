package dev.solroto.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Best-effort recovery of a clean gradient from per-glyph colors that have no
 * {@link RichText.Glyph#gradient} assigned.
 *
 * <p>Runs of at least three colored glyphs with the same formatting flags are
 * checked for a linear gradient of up to {@link #MAX_STOPS} stops. A run that
 * holds a single color, or whose ends are too close in color, is left alone;
 * a run that fits is turned into a gradient via {@link RichText#setGradient}.
 */
public final class GradientDetector {

    /** Maximum number of stops a fitted gradient gets. */
    public static final int MAX_STOPS = 5;

    /** Per-channel deviation from the chord above which {@link #simplify} keeps a point. */
    private static final int TOLERANCE = 10;

    private GradientDetector() {}

    /** One detected run: the affected glyph range (half-open) and its fitted gradient. */
    public record Detection(int start, int end, Gradient gradient, int[] sampledColors) {}

    /**
     * Scan {@code text} for glyph ranges that look like a transcribed gradient
     * ramp and apply every fit via {@link RichText#setGradient}.
     * Glyphs already carrying a gradient are left alone. Returns one
     * {@link Detection} per range detected, in document order.
     */
    public static List<Detection> detectAndApply(RichText text) {
        List<Detection> results = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            RichText.Glyph glyph = text.glyph(i);
            // Glyphs with no color (-1) or that already have a gradient break runs and are skipped
            // one at a time.
            if (glyph.gradient != null || glyph.color == RichText.NO_COLOR) {
                i++;
                continue;
            }
            int flags = glyph.flags;
            int start = i;
            while (i < text.length()) {
                RichText.Glyph run = text.glyph(i);
                // A change of formatting flags also ends the run; the outer loop then starts a new
                // run at i.
                if (run.gradient != null || run.color == RichText.NO_COLOR || run.flags != flags) break;
                i++;
            }
            int end = i;
            // i already points past the run, so a short run is never scanned twice.
            if (end - start < 3) continue; // too short to be a gradient by definition
            int[] colors = new int[end - start];
            for (int k = 0; k < colors.length; k++) colors[k] = text.glyph(start + k).color & 0xFFFFFF;
            Detection detection = fit(start, colors);
            if (detection != null) {
                text.setGradient(detection.start(), detection.end(), detection.gradient());
                results.add(detection);
            }
        }
        return results;
    }

    /** {@code colors} holds one RGB entry per glyph of the run starting at {@code offset}. */
    private static Detection fit(int offset, int[] colors) {
        int n = colors.length;
        // A run of a single color is no gradient
        boolean varied = false;
        for (int i = 1; i < n && !varied; i++) if (colors[i] != colors[0]) varied = true;
        if (!varied) return null;

        // Keep the points where the colors leave a straight line
        List<Integer> kept = new ArrayList<>();
        // Endpoints bracket the interior breakpoints, so kept always runs from 0 to n - 1 and the
        // fit spans the whole run.
        kept.add(0);
        simplify(colors, 0, n - 1, kept);
        kept.add(n - 1);
        Collections.sort(kept);
        // too many turning points to be a gradient
        if (kept.size() - 2 > 8) return null;

        int first = kept.get(0), last = kept.get(kept.size() - 1);
        int len = last - first + 1;
        if (len < 3) return null;
        // Ends that differ by less than 12 in every channel are not treated as a gradient.
        if (channelDistance(colors[first], colors[last]) < TOLERANCE + 2) return null;

        // try if the gradient is some number of colors between 2-MAX_STOPS, verifying accuracy via error between prediction and actual
        int[] stops = null;
        // Fewest stops first: the first count whose worst channel error is at most 12 wins.
        for (int stopCount = 2; stopCount <= MAX_STOPS; stopCount++) {
            int[] candidate = resample(colors, first, last, stopCount);
            if (reconstructionError(colors, first, last, candidate) <= TOLERANCE + 2) {
                stops = candidate;
                break;
            }
        }
        // If no count fits, MAX_STOPS is used anyway, so a run that passed the checks above is
        // always converted.
        if (stops == null) stops = resample(colors, first, last, MAX_STOPS);
        // The detection end is exclusive, hence + 1.
        return new Detection(offset + first, offset + last + 1, new Gradient(stops), stops);
    }

    /* ---- internals ----------------------------------------------------- */

    private static int[] resample(int[] colors, int start, int end, int stopCount) {
        int[] stops = new int[stopCount];
        for (int j = 0; j < stopCount; j++) {
            // The stopCount == 1 branch avoids dividing by zero.
            double t = stopCount == 1 ? 0.0 : (double) j / (stopCount - 1);
            // Example: a run of 7 colors with 3 stops samples positions 0, 3 and 6.
            stops[j] = colorAt(colors, start, end, t) & 0xFFFFFF;
        }
        return stops;
    }

    private static int reconstructionError(int[] colors, int start, int end, int[] stops) {
        int worst = 0;
        for (int i = start; i <= end; i++) {
            // max(1, ...) avoids dividing by zero on a one-glyph range.
            double t = (double) (i - start) / Math.max(1, end - start);
            int expected;
            if (stops.length == 1) {
                expected = stops[0];
            } else {
                double position = t * (stops.length - 1);
                int index = (int) Math.floor(position);
                expected = Gradient.mix(stops[Math.min(index, stops.length - 1)], stops[Math.min(index + 1, stops.length - 1)], position - index);
            }
            worst = Math.max(worst, channelDistance(colors[i], expected));
        }
        return worst;
    }

    /** Recursively keep the point of greatest deviation from the chord whenever it exceeds {@link #TOLERANCE}. */
    private static void simplify(int[] colors, int start, int end, List<Integer> kept) {
        if (end <= start + 1) return;
        // Starting at TOLERANCE means only deviations strictly above 10 become breakpoints.
        int worstIndex = -1, worstError = TOLERANCE;
        for (int i = start + 1; i < end; i++) {
            double t = (double) (i - start) / (end - start);
            int expected = Gradient.mix(colors[start], colors[end], t);
            int error = channelDistance(colors[i], expected);
            if (error > worstError) {
                worstError = error;
                worstIndex = i;
            }
        }
        if (worstIndex >= 0) {
            // Left half, then the split point, then right half: indices are added in ascending
            // order.
            simplify(colors, start, worstIndex, kept);
            kept.add(worstIndex);
            simplify(colors, worstIndex, end, kept);
        }
    }

    private static int colorAt(int[] colors, int start, int end, double t) {
        // Example: start 0, end 6, t = 0.5 gives position 3 and frac 0, so colors[3] exactly.
        double position = start + t * (end - start);
        int index = (int) Math.floor(position);
        double frac = position - index;
        int a = colors[Math.max(start, Math.min(end, index))];
        int b = colors[Math.max(start, Math.min(end, index + 1))];
        return Gradient.mix(a, b, frac);
    }

    /**
     * Largest single-channel difference; 0x102030 against 0x152030 gives 5.
     */
    private static int channelDistance(int a, int b) {
        int dr = Math.abs(((a >> 16) & 255) - ((b >> 16) & 255));
        int dg = Math.abs(((a >> 8) & 255) - ((b >> 8) & 255));
        int db = Math.abs((a & 255) - (b & 255));
        return Math.max(dr, Math.max(dg, db));
    }
}
