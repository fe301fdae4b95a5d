package dev.solroto.text;

/** Colour helpers shared by the text model, the config and the screens. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** "#RRGGBB" of the low 24 bits, upper case. */
    public static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Six hex digits, with or without a leading '#', give the RGB value; anything else gives -1.
     */
    public static int parseHex(String text) {
        if (text == null) {
            return -1;
        }
        String value = text.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        if (value.length() != 6) {
            return -1;
        }
        for (int i = 0; i < 6; i++) {
            if (Character.digit(value.charAt(i), 16) < 0) {
                return -1;
            }
        }
        return Integer.parseInt(value, 16);
    }

    /** Mix of two colours at t in [0, 1], fully opaque. */
    public static int lerp(int a, int b, double t) {
        return 0xFF000000 | Gradient.mix(a, b, Math.max(0.0, Math.min(1.0, t)));
    }

    /** Perceived brightness, 0..255. */
    public static int luminance(int rgb) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        return (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
    }
}
