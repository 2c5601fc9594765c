/*
 * Builds receipt lines as plain strings padded with spaces to a given width. Null text counts as
 * empty, and text longer than the line is never cut.
 */
package com.peldetor.id.staf.utils;

/**
 * Plain-text receipt helpers. Every line is laid out for a printer that prints charLength
 * characters a line (the "receiptPrintCharLength" setting, 32 by default).
 */
public class PrintUtils {

    /** A rule of '=' over the whole line. */
    public static String doubleLine(int charLength) {
        return repeat('=', charLength);
    }

    /**
     * The text centred in a line of charLength characters, padded with spaces on both sides. Text
     * as long as the line or longer is returned as it is.
     */
    public static String center(String text, int charLength) {
        if (text == null) text = "";
        // For example, center("TOTAL", 32) gives 27 spaces: 13 on the left and 14 on the right, so
        // an odd space goes to the right.
        int space = charLength - text.length();
        if (space <= 0) return text;
        int left = space / 2;
        return repeat(' ', left) + text + repeat(' ', space - left);
    }

    /**
     * left at the start and right at the end of a line of charLength characters. When both do not
     * fit on one line with a space between them, right goes on its own line, aligned right.
     */
    public static String leftRight(String left, String right, int charLength) {
        if (left == null) left = "";
        if (right == null) right = "";
        // For example, leftRight("Kopi", "15.000", 32) puts 32 - 4 - 6 = 22 spaces between the
        // two.
        int space = charLength - left.length() - right.length();
        if (space >= 1) {
            return left + repeat(' ', space) + right;
        }
        // If right is longer than the line, the count is negative, no spaces are added, and right
        // is printed as it is; left is never shortened.
        return left + "\n" + repeat(' ', charLength - right.length()) + right;
    }

    /**
     * A count of zero or less returns an empty string.
     */
    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
