/*
 * Formats a text count of metres for display, and gives "" for null or non-numeric input.
 */
package cn.rentetix.client.common.util;

/**
 * A distance in metres as it shows: "850m" below a kilometre, else "1.2km".
 */
public class DistanceFormatter {

    public static String formatDistance(String distance) {
        double metres;
        try {
            metres = Double.parseDouble(distance);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        if (metres < 1000) {
            // Rounding can reach 1000: 999.6 gives "1000m", not "1.0km", while 1234 gives "1.2km".
            return Math.round(metres) + "m";
        }
        return String.format(java.util.Locale.CHINA, "%.1fkm", metres / 1000);
    }
}
