package dev.solroto.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An ordered list of color/position stops that describes a gradient's shape,
 * richer than the evenly spaced palette a {@link Gradient} holds.
 *
 * <p>{@link #toGradient(int)} turns it back into a {@link Gradient}: stops that
 * sit (nearly) evenly spaced are kept as they are, otherwise the curve is
 * resampled into an evenly spaced palette.
 */
public final class GradientSpec {
    /**
     * Applies to parse and add; the even factories don't enforce it.
     */
    private static final int MAX_STOPS = 32;

    public record Stop(double position, int color) {}

    private final List<Stop> stops = new ArrayList<>();

    public static GradientSpec even(Gradient gradient) {
        GradientSpec spec = new GradientSpec();
        int[] colors = gradient.stops();
        for (int i = 0; i < colors.length; i++) {
            spec.stops.add(new Stop(colors.length == 1 ? 0.0 : (double) i / (colors.length - 1), colors[i]));
        }
        spec.sort();
        return spec;
    }

    public static GradientSpec even(List<Integer> colors) {
        GradientSpec spec = new GradientSpec();
        for (int i = 0; i < colors.size(); i++) {
            spec.stops.add(new Stop(colors.size() == 1 ? 0.0 : (double) i / (colors.size() - 1), colors.get(i)));
        }
        spec.sort();
        return spec;
    }

    /** Parse a stock preset ({@code "#rrggbb:#rrggbb:..."}) into an evenly-spaced spec. */
    public static GradientSpec parse(String preset) {
        List<Integer> colors = new ArrayList<>();
        for (String part : preset.split(":")) {
            if (colors.size() >= MAX_STOPS) break;
            int value = ColorUtil.parseHex(part.trim());
            // Negative results from parseHex count as unparsable and are skipped.
            if (value >= 0) colors.add(value);
        }
        // Fall back to two colors so a parsed spec always has at least two stops.
        if (colors.isEmpty()) {
            colors.add(0x54DAF4);
            colors.add(0x545EB6);
        }
        return even(colors);
    }

    /**
     * Returns the live list: edits through it skip the clamping, masking and sorting done by add,
     * setColor and move.
     */
    public List<Stop> stops() { return stops; }

    public Stop stop(int i) { return stops.get(i); }

    public int size() { return stops.size(); }

    public GradientSpec copy() {
        GradientSpec copy = new GradientSpec();
        // Stop is a record with final fields, so copying the references is enough.
        copy.stops.addAll(stops);
        return copy;
    }

    public void sort() { stops.sort(Comparator.comparingDouble(Stop::position)); }

    /** Add a stop at a given position; returns without doing anything once {@link #MAX_STOPS} is reached. */
    public void add(double position, int color) {
        if (stops.size() >= MAX_STOPS) return;
        stops.add(new Stop(clamp01(position), color & 0xFFFFFF));
        // Sorting after the insert can shift the indices of existing stops.
        sort();
    }

    public void remove(int i) {
        // Never drops below two stops; out-of-range indices are ignored.
        if (stops.size() <= 2) return;
        if (i < 0 || i >= stops.size()) return;
        stops.remove(i);
    }

    public void setColor(int i, int color) {
        if (i < 0 || i >= stops.size()) return;
        stops.set(i, new Stop(stops.get(i).position(), color & 0xFFFFFF));
    }

    /** Move one stop to a new position and keep the list strictly ordered around it. */
    public void move(int i, double position) {
        if (i < 0 || i >= stops.size()) return;
        // Keeps a 0.01 gap to each neighbor; with neighbors at 0.3 and 0.5, asking for 0.9 gives
        // 0.49.
        double lowerBound = i > 0 ? stops.get(i - 1).position() + 0.01 : 0.0;
        double upperBound = i < stops.size() - 1 ? stops.get(i + 1).position() - 0.01 : 1.0;
        double value = Math.max(lowerBound, Math.min(upperBound, clamp01(position)));
        stops.set(i, new Stop(value, stops.get(i).color()));
    }

    /** Sample the curve at {@code t} in {@code [0, 1]}, interpolating between the two surrounding stops in RGB. */
    public int colorAt(double t) {
        // An empty spec samples as white, RGB without alpha.
        if (stops.isEmpty()) return 0xFFFFFF;
        double position = clamp01(t);
        for (int i = 0; i < stops.size() - 1; i++) {
            Stop a = stops.get(i), b = stops.get(i + 1);
            if (position >= a.position() && position <= b.position()) {
                // The floor avoids dividing by zero when two stops share a position.
                double span = Math.max(1.0e-6, b.position() - a.position());
                return Gradient.mix(a.color(), b.color(), (position - a.position()) / span);
            }
        }
        // Reached only when t lies outside the stops; with the first stop at 0.2, t = 0.1 returns
        // that stop's color.
        return stops.get(position <= stops.get(0).position() ? 0 : stops.size() - 1).color();
    }

    public int colorAtPercent(double percent) { return colorAt(percent / 100.0); }

    /**
     * Resolve to a {@link Gradient}.
     * A spec whose stops are already (nearly) evenly spaced keeps its colors
     * as they are; an unevenly-spaced spec gets resampled into an even palette
     * of at most {@code maxStops} colors (at least two) sampled along this curve.
     */
    public Gradient toGradient(int maxStops) {
        List<Stop> sorted = new ArrayList<>(stops);
        sorted.sort(Comparator.comparingDouble(Stop::position));
        if (sorted.size() <= 1) return new Gradient(sorted.isEmpty() ? 0xFFFFFF : sorted.get(0).color());
        boolean evenlySpaced = true;
        for (int i = 0; i < sorted.size(); i++) {
            double expected = (double) i / (sorted.size() - 1);
            // Each stop must lie within 0.02 of i / (n - 1) to count as evenly spaced.
            if (Math.abs(sorted.get(i).position() - expected) > 0.02) {
                evenlySpaced = false;
                break;
            }
        }
        int[] sampled;
        if (evenlySpaced) {
            sampled = new int[sorted.size()];
            for (int i = 0; i < sampled.length; i++) sampled[i] = sorted.get(i).color();
        } else {
            // Example: 3 stops with maxStops 16 give max(4, 6) = 6 samples; maxStops below 2 still
            // gives 2.
            int count = Math.max(2, Math.min(maxStops, Math.max(4, sorted.size() * 2)));
            sampled = new int[count];
            for (int i = 0; i < count; i++) sampled[i] = colorAt((double) i / (count - 1));
        }
        return new Gradient(sampled);
    }

    private static double clamp01(double value) { return Math.max(0.0, Math.min(1.0, value)); }
}
