package dev.solroto.text;

import java.util.Arrays;

/**
 * A multi-stop color gradient.
 *
 * <p>A gradient is just an immutable list of RGB colors, spread evenly over
 * {@code [0, 1]}; colors in between are found by sampling it with
 * {@link #colorAt(double)}.
 */
public final class Gradient {
    private final int[] stops;

    public Gradient(int... stops) {
        if (stops.length == 0) throw new IllegalArgumentException("gradient needs at least one stop");
        this.stops = new int[stops.length];
        // Alpha bits are dropped so equals and hashCode compare RGB only; colorAt adds opaque
        // alpha back.
        for (int i = 0; i < stops.length; i++) this.stops[i] = stops[i] & 0xFFFFFF;
    }

    public static Gradient of(int... stops) { return new Gradient(stops); }

    /**
     * Hands out a clone so callers can't change this gradient's stops.
     */
    public int[] stops() { return stops.clone(); }

    public int stopCount() { return stops.length; }

    /**
     * Out-of-range indices clamp to the first or last stop instead of throwing.
     */
    public int stop(int index) { return stops[Math.max(0, Math.min(stops.length - 1, index))]; }

    public boolean isSolid() {
        for (int color : stops) if (color != stops[0]) return false;
        return true;
    }

    /**
     * Sample the gradient at {@code t} in {@code [0, 1]}, spreading the stops
     * evenly and interpolating linearly (in RGB) between neighboring stops.
     */
    public int colorAt(double t) {
        if (stops.length == 1) return 0xFF000000 | stops[0];
        // Example with three stops: t = 0.75 gives position 1.5, index 1 and frac 0.5, halfway
        // between stops 1 and 2.
        double position = Math.max(0.0, Math.min(1.0, t)) * (stops.length - 1);
        int index = (int) Math.floor(position);
        double frac = position - index;
        int a = stops[Math.min(index, stops.length - 1)];
        // At t = 1 the index is already the last stop, so the min keeps index + 1 in bounds.
        int b = stops[Math.min(index + 1, stops.length - 1)];
        return 0xFF000000 | mix(a, b, frac);
    }

    /** Returns a new gradient made of the given stops. */
    public Gradient withStops(int... newStops) { return new Gradient(newStops); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Gradient g && Arrays.equals(stops, g.stops);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(stops); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stops.length; i++) {
            if (i > 0) sb.append(" -> ");
            sb.append(ColorUtil.hex(stops[i]));
        }
        return sb.toString();
    }

    /**
     * Reads only the low 24 bits and returns RGB without alpha. t is expected in [0, 1].
     */
    public static int mix(int a, int b, double t) {
        int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
        int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
        int r = (int) Math.round(ar + (br - ar) * t);
        int g = (int) Math.round(ag + (bg - ag) * t);
        int bl = (int) Math.round(ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
