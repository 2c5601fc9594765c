/*
 * Checks StringFunc's number formatting, parsing, arithmetic and comparison against fixed inputs,
 * each assertion giving the exact text or value expected.
 */
package com.norritec.myutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringFuncTest {

    @Test
    public void formatsRupiahAndDollar() {
        // Rupiah text groups thousands with dots and puts cents after a comma, so 1500000 becomes
        // 1.500.000.
        assertEquals("1.500.000", StringFunc.toRupiah(1500000));
        assertEquals("1.234.567,50", StringFunc.toRupiah(1234567.5));
        // The sign of a value between -1 and 0 is kept.
        assertEquals("-0,50", StringFunc.toRupiah(-0.5));
        assertEquals("-1.234,50", StringFunc.toRupiah(-1234.5));
        // Cents are cut to two places, not rounded, and zero cents are dropped.
        assertEquals("1,234.56", StringFunc.toDollar(1234.567));
        assertEquals("1,234", StringFunc.toDollar(1234.0));
        // toStr keeps two decimals unless they are zero, so 12.5 gives 12.50 and 3.0 gives 3.
        assertEquals("12.50", StringFunc.toStr(12.5));
        assertEquals("3", StringFunc.toStr(3.0));
    }

    @Test
    public void parsesTypedNumbersAndGuardsBadInput() {
        assertEquals(1234.56, StringFunc.dollarToDouble("1,234.56"), 0);
        // The dollar sign and grouping commas are ignored, and the cents are dropped rather than
        // rounded, so $1,234.99 reads as 1234.
        assertEquals(1234, StringFunc.dollarToInt("$1,234.99"));
        assertEquals(7, StringFunc.toInt("007"));
        // Text with no number, or nothing typed, reads as 0 instead of throwing.
        assertEquals(0.0, StringFunc.dollarToDouble("abc"), 0);
        assertEquals(0.0, StringFunc.dollarToDouble(""), 0);
        assertEquals(0, StringFunc.toInt(""));
        // A malformed escape is returned as it was.
        assertEquals("100%", StringFunc.decodeString("100%"));
    }

    @Test
    public void calculatesAndComparesAsShown() {
        assertEquals(0.15, StringFunc.diBagi(15, 100.0), 0);
        // A delta of 0 means the quotient must come back already cut to eight decimals: 1 / 3
        // gives exactly 0.33333333.
        assertEquals(0.33333333, StringFunc.diBagi(1, 3), 0);
        assertEquals(6.0, StringFunc.diKali(1.5, 4), 0);
        // Together with the next line, this shows that exactly .5 goes down (12.5 gives 12) while
        // anything above it goes up (12.51 gives 13).
        assertEquals(12, StringFunc.toInt(12.5));
        assertEquals(13, StringFunc.toInt(12.51));
        // Equal when both show the same dollar text.
        assertTrue(StringFunc.diCompare(1.004, 1.009));
        // 1.01 and 1.02 show as different cents, so they compare unequal.
        assertFalse(StringFunc.diCompare(1.01, 1.02));
    }
}
