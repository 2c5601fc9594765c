/*
 * Checks PrintUtils' string helpers doubleLine, center and leftRight at 32 and 48 columns,
 * building each expected line with spaces(n) so every padding count is explicit.
 */
package com.peldetor.id.staf.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The receipt line helpers at the two common printer widths (32 and 48 characters a line). */
public class PrintUtilsTest {

    private static String spaces(int n) {
        // A new char array is zero-filled, and each '\0' becomes a space, so n gives n spaces and
        // 0 gives the empty string.
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void doubleLineAndCenterFillTheReceiptWidth() {
        for (int width : new int[]{32, 48}) {
            assertEquals(width, PrintUtils.doubleLine(width).length());
            // Removing every '=' must leave nothing, so the line is made only of '='.
            assertEquals("", PrintUtils.doubleLine(width).replace("=", ""));

            // Even spare room splits evenly; odd spare room puts the extra space on the right.
            assertEquals(spaces((width - 14) / 2) + "LAPORAN HARIAN" + spaces((width - 14) / 2),
                    PrintUtils.center("LAPORAN HARIAN", width));
            // "TOKO KU" is 7 characters: at 32 there are 25 spare, giving 12 left and 13 right; at
            // 48 there are 41, giving 20 and 21.
            assertEquals(spaces((width - 7) / 2) + "TOKO KU" + spaces((width - 7) / 2 + 1),
                    PrintUtils.center("TOKO KU", width));
            // The blank feed lines are a full line of spaces.
            assertEquals(spaces(width), PrintUtils.center(" ", width));
            // A null text gives the same full blank line as a single space.
            assertEquals(spaces(width), PrintUtils.center(null, width));
        }
        assertEquals(spaces(12) + "TOKO KU" + spaces(13), PrintUtils.center("TOKO KU", 32));

        // A header as long as the line, or longer, is printed as it is.
        String full = "Jl. Merdeka No. 17, Kota Bandung";
        assertEquals(32, full.length());
        // A text exactly 32 characters long has no spare room and comes back unchanged.
        assertEquals(full, PrintUtils.center(full, 32));
        String longer = full + " Jawa Barat 40111";
        assertEquals(longer, PrintUtils.center(longer, 32));
        assertEquals(longer, PrintUtils.center(longer, 48));
    }

    @Test
    public void leftRightPadsBetweenOrBreaksWhenTooLong() {
        // 15 + 9 characters leave 32 - 24 = 8 spaces, or 48 - 24 = 24.
        assertEquals("Total Transaksi" + spaces(8) + "1.250.000", PrintUtils.leftRight("Total Transaksi", "1.250.000", 32));
        assertEquals("Total Transaksi" + spaces(24) + "1.250.000", PrintUtils.leftRight("Total Transaksi", "1.250.000", 48));
        // One space between is still one line.
        assertEquals("Jumlah Transaksi" + spaces(1) + "123456789012345", PrintUtils.leftRight("Jumlah Transaksi", "123456789012345", 32));
        // A null right text pads the left text to the full width: 5 + 43 = 48.
        assertEquals("Saldo" + spaces(48 - 5), PrintUtils.leftRight("Saldo", null, 48));

        // No room for a space: the right text goes on its own line, ending at the right edge.
        String staf = "Staf";
        String name = "Muhammad Rizky Pratama Nugroho";
        // 4 + 1 + 30 = 35 characters exceed 32, so the name goes on the next line padded with 2
        // spaces; at 48 it fits with 14 spaces between.
        assertEquals(staf + "\n" + spaces(32 - name.length()) + name, PrintUtils.leftRight(staf, name, 32));
        assertEquals(staf + spaces(48 - staf.length() - name.length()) + name, PrintUtils.leftRight(staf, name, 48));
        String longLeft = "Tanggal transaksi penjualan offline";
        // A left text of 35 characters is already past 32, so the 10 character right text goes
        // below with 22 leading spaces.
        assertEquals(longLeft + "\n" + spaces(32 - 10) + "01-02-2024", PrintUtils.leftRight(longLeft, "01-02-2024", 32));
    }
}
