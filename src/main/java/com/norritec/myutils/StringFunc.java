package com.norritec.myutils;

import android.text.TextUtils;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public class StringFunc {
    public static String removeNonAlphanumeric(String strString) {
        // Keeps only ASCII letters, digits and spaces, so "Café-2!" becomes "Caf2".
        strString = strString.replaceAll("[^a-zA-Z0-9 ]","");
        return strString;
    }

    public static String generateId(String Node) {
        Time t = new Time();
        t.setToNow();

        StringBuilder id = new StringBuilder();
        // The random part is an int, so "007" adds just "7" and the id length varies with it; the
        // seconds come from getTimestampStr.
        id.append(Node)
            .append(String.valueOf(getRandomNumber(3)))
            .append(StringFunc.getTimestampStr());

        return id.toString();
    }

    public static String getTimestampStr() {
        return Long.toString(System.currentTimeMillis() / 1000L);
    }

    public static String formatNumber(double value, char sparator){
        // mengatur pola format desimal untuk lokasi 'US'
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(sparator);
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(value);
    }

    public static String formatNumber(int value, char sparator){
        // mengatur pola format desimal untuk lokasi 'US'
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(sparator);
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(value);
    }

    private static double strToDbl(String strValue) {
        String str = "";
        // Only the pieces around the first dot are used: "$1,234.56" gives "1234" and "56", so
        // 1234.56; "1.2.3" gives 1.2, and "5." splits to one piece.
        String[] arrStr = strValue.split("\\.");
        if (arrStr.length > 1) {
            String strA = arrStr[0];
            String strB = arrStr[1];

            strA = strA.replaceAll("[^0-9-]+", "");
            strB = strB.replaceAll("[^0-9]+", "");

            str = strA.trim() + "." + strB.trim();
        }
        else {
            str = strValue.replaceAll("[^0-9-]+", "").trim();
        }

        double val = 0.0;

        try {
            val = Double.parseDouble(str);
        } catch(NumberFormatException e) {
            // Empty or unparsable text such as "" or "--5" falls through to 0.0.
            e.printStackTrace();
        }

        return val;
    }

    private static BigDecimal strToBd(String strValue) {
        double value = strToDbl(strValue);
        // new BigDecimal(double) keeps the exact binary value, so callers that take intValue
        // truncate toward zero.
        BigDecimal bd = new BigDecimal(value);
        return bd;
    }

    private static int strToInt(String strValue) {
        String str = "";
        String[] arrStr = strValue.split("\\.");
        if (arrStr.length > 1) {
            String strA = arrStr[0];
            String strB = arrStr[1];

            // Only the integer part is kept: "1,999.99" gives 1999; a value beyond int range fails
            // to parse and yields 0.
            strA = strA.replaceAll("[^0-9-]+", "");
            strB = strB.replaceAll("[^0-9]+", "");

            str = strA.trim();
        }
        else {
            str = strValue.replaceAll("[^0-9-]+", "").trim();
        }
        str = str.replaceAll("[^0-9-]+", "");

        int val = 0;

        try {
            val = Integer.parseInt(str);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        return val;
    }


    private static String toStrUSD(int intValue) {
        // An int never prints a dot, so removeZeroDecimal leaves "1,234,567" as it is.
        String strValue = formatNumber(intValue, ',');
        strValue = removeZeroDecimal(strValue);

        return strValue;
    }

    private static String toStrUSD(String strValue) {
        String str = "";

        double val = strToDbl(strValue);
        // Truncate before formatting so the formatter's own rounding never applies: "1234.567"
        // becomes 1234.56, then "1,234.56".
        val = doubleSetTwoDecimal(val);
        strValue = formatNumber(val, ',');
        str = removeZeroDecimal(strValue);

        return str;
    }

    private static String toStrUSD(double val) {
        double dval = doubleSetTwoDecimal(val);
        String strValue = formatNumber(dval, ',');
        strValue = removeZeroDecimal(strValue);
        return strValue;
    }

    private static String toStrUSD(BigDecimal bValue) {
        double val = bValue.doubleValue();
        double dval = doubleSetTwoDecimal(val);
        String strValue = formatNumber(dval, ',');
        strValue = removeZeroDecimal(strValue);
        return strValue;
    }

    public static String toDollar(int value) {
        String str = toStrUSD(value);

        String[] arrStr = str.split("\\.");

        // A dot only appears when there is a fraction; removeZeroDecimal stripped the grouping
        // commas, so the integer part is reformatted through toStrUSD(String): 1234.5 becomes
        // "1234.50", then "1,234.50".
        int lastIndex = str.lastIndexOf('.');
        if (lastIndex > -1) {
            if (arrStr.length > 1) {
                String strA = arrStr[0];
                String strB = arrStr[1];

                strA = strA.replaceAll("[^0-9-]+", "");
                strB = strB.replaceAll("[^0-9]+", "");

                strA = toStrUSD(strA);

                str = strA + "." + strB;
            }
        }

        return str;
    }

    public static String toDollar(double strValue) {
        // A whole value such as 1234.0 prints as "1,234" with no dot and is returned unchanged.
        String str = toStrUSD(strValue);

        String[] arrStr = str.split("\\.");

        int lastIndex = str.lastIndexOf('.');
        if (lastIndex > -1) {
            if (arrStr.length > 1) {
                String strA = arrStr[0];
                String strB = arrStr[1];

                strA = strA.replaceAll("[^0-9-]+", "");
                strB = strB.replaceAll("[^0-9]+", "");

                strA = toStrUSD(strA);

                str = strA + "." + strB;
            }
        }

        return str;
    }

    public static String toDollar(String strValue) {
        String str = toStrUSD(strValue);

        String[] arrStr = str.split("\\.");

        int lastIndex = str.lastIndexOf('.');
        if (lastIndex > -1) {
            if (arrStr.length > 1) {
                String strA = arrStr[0];
                String strB = arrStr[1];

                strA = strA.replaceAll("[^0-9-]+", "");
                strB = strB.replaceAll("[^0-9]+", "");

                strA = toStrUSD(strA);

                str = strA + "." + strB;
            }
        }

        return str;
    }

    public static double dollarToDouble(String strValue) {
        // Expects a dot as decimal mark: "$1,234.56" gives 1234.56, but a rupiah string "1.234,50"
        // reads as 1.2345.
        String[] arrStr = strValue.split("\\.");
        String str = "";

        int lastIndex = strValue.lastIndexOf('.');
        if (lastIndex > -1) {
            if (arrStr.length > 1) {
                String strA = arrStr[0];
                String strB = arrStr[1];

                strA = strA.replaceAll("[^0-9-]+", "");
                strB = strB.replaceAll("[^0-9]+", "");

                str = strA + "." + strB;
            }
            else {
                // Reached when the dot is trailing or alone, such as "12." or ".", since split
                // drops trailing empty pieces.
                str = strValue.replaceAll("[^0-9-]+", "");
            }
        }
        else{
            str = strValue.replaceAll("[^0-9-]+", "");
        }

        double value = 0.0;
        value = strToDbl(str);
        return value;
    }

    public static int dollarToInt(String strValue) {
        int value = 0;
        // The cast truncates toward zero ("12.99" gives 12) and saturates at the int limits.
        value = (int) dollarToDouble(strValue);
        return value;
    }

    public static String toRupiah(double value)
    {
        // Records the sign up front because reformatting a "-0" integer part through toStrUSD
        // returns "0".
        boolean nilai = false;
        if(value < 0)
            nilai = true; // negatif

        String str = toStrUSD(value);

        String[] arrStr = str.split("\\.");
        int lastIndex = str.lastIndexOf('.');

        if(lastIndex > -1) {
            if(arrStr.length > 1) {
                String strA = arrStr[0];
                String strB = arrStr[1];

                strA = strA.replaceAll("[^0-9-]+", "");
                strB = strB.replaceAll("[^0-9]+", "");
                strA = toStrUSD(strA);

                // Restores the sign for values between -1 and 0: -0.5 goes "-0.50", integer part
                // "0", back to "-0", giving "-0,50".
                if(strA.equals("0") && nilai)
                {
                    strA = "-"+ strA;
                }
                str = strA + "." + strB;
            }
        }

        // Swaps the two marks through a placeholder so they don't overwrite each other: "1,234.50"
        // becomes "1.234,50".
        str = str.replace(".","X").replace(",",".").replace("X",",");

        return str;
    }

    private static String removeZeroDecimal(String strValue) {
        String str = "";
        String[] arrStr = strValue.split("\\.");

        if (arrStr.length > 1) {
            String strA = arrStr[0];
            String strB = arrStr[1];

            strA = strA.replaceAll("[^0-9-]+", "");
            strB = strB.replaceAll("[^0-9]+", "");
            strB = strB.trim();

            // Pads a one-digit fraction, so "2.5" becomes "2.50".
            if (strB.length() < 2) strB = strB + "0";

            str = strA + "." + strB;
            // A fraction that parses to zero, such as "00" or "000", is dropped entirely, leaving
            // the integer part with any grouping commas removed.
            int val = StringFunc.toInt(strB);
            if (val == 0) str = strA;
        }
        else
            str = strValue;

        return str;
    }

    public static String toStr(int intValue){
        String value = String.valueOf(intValue);
        value = strSetDecimal(value,2);
        value = removeZeroDecimal(value);
        return value;
    }

    public static String toStr(String strValue, int dec){
        strValue = strSetDecimal(strValue,dec);
        strValue = removeZeroDecimal(strValue);
        return strValue;
    }

    public static String toStr(double dblValue, int dec){
        // toPlainString keeps a value such as 1.0E7 as "10000000", so the split on the dot sees
        // the real fraction; the one-argument toStr uses String.valueOf instead.
        String value = BigDecimal.valueOf(dblValue).toPlainString();
        value = strSetDecimal(value,dec);
        value = removeZeroDecimal(value);
        return value;
    }

    public static String toStr(double dblValue){
        String value = String.valueOf(dblValue);
        value = strSetDecimal(value,2);
        value = removeZeroDecimal(value);
        return value;
    }

    public static String toStr(BigDecimal bdValue, int dec){
        String value = String.valueOf(bdValue);
        value = strSetDecimal(value,dec);
        value = removeZeroDecimal(value);
        return value;
    }

    public static double toDbl(int intValue){
        String strValue = String.valueOf(intValue);
        return strToDbl(strValue);
    }

    public static double toDbl(String strValue){
        return strToDbl(strValue);
    }

    /**
     * Cuts rather than rounds: toDbl(2.999, 2) gives 2.99.
     */
    public static double toDbl(double dblValue, int dec){
        String value = String.valueOf(dblValue);
        value = strSetDecimal(value,dec);
        value = removeZeroDecimal(value);
        return strToDbl(value);
    }

    public static double toDbl(BigDecimal bdValue, int dec){
        String value = String.valueOf(bdValue);
        value = strSetDecimal(value,dec);
        value = removeZeroDecimal(value);
        return strToDbl(value);
    }

    public static int toInt(String strValue){
        BigDecimal bd = strToBd(strValue);
        // Truncates toward zero through strToBd: "7.9" gives 7.
        return bd.intValue();
    }

    public static int toInt(double dblValue){
        BigDecimal bd = new BigDecimal(dblValue);
        // HALF_DOWN on the exact binary value: 2.5 gives 2, 3.7 gives 4.
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_DOWN);
        return bd.intValue();
    }

    public static int toInt(BigDecimal bdValue){
        bdValue = bdValue.setScale(0, BigDecimal.ROUND_HALF_DOWN);
        return bdValue.intValue();
    }

    private static double doubleSetTwoDecimal(double value) {
        double val = 0.0;
        // Positive values round with FLOOR and zero or negatives with CEILING, so both move toward
        // zero: 1.239 gives 1.23, -1.239 gives -1.23. Going through String.valueOf makes 1.005 cut
        // from "1.005", not from its longer binary expansion.
        if (value > 0) {
            BigDecimal bd = new BigDecimal(String.valueOf(value));
            bd = bd.setScale(2, BigDecimal.ROUND_FLOOR);
            val = bd.doubleValue();
        }
        else {
            BigDecimal bd = new BigDecimal(String.valueOf(value));
            bd = bd.setScale(2, BigDecimal.ROUND_CEILING);
            val = bd.doubleValue();
        }

        return val;
    }

    private static String strSetDecimal(String value, int dec) {
        String str = "";
        String[] arrStr = value.split("\\.");
        if (arrStr.length > 1) {
            String strA = arrStr[0];
            String strB = arrStr[1];

            // Only the text after the first dot is kept and cut to dec characters: "3.14159" with
            // 2 gives "3.14"; later dot pieces are dropped.
            if (strB.length() > dec) strB = strB.substring(0, dec);

            str = strA + "." + strB;
        }
        else
            str = value.trim();

        return str;
    }

    public static int textToInt(String input) {
        int total = 0;

        char[] list = input.toCharArray();
        for (char c : list) {
            // getNumericValue gives 10 to 35 for letters and -1 for characters without a value, so
            // "12a" sums to 13 and "-" to -1.
            total += Character.getNumericValue(c);
        }

        return total;
    }

    public static int getRandomNumber(int length) {
        final String AB = "0123456789";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < length; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );

        String strValue = sb.toString();
        // Leading zeros vanish when parsed, so "042" returns 42; a length of 0 or above nine
        // digits ends in 0 through strToInt's parse failure.
        return StringFunc.strToInt(strValue);
    }

    public static BigDecimal diKali(BigDecimal nilaiAwal, BigDecimal nilaiAkhir){
        // BigDecimal is immutable, so the arguments are unchanged and the result is a new object;
        // a null argument throws NullPointerException.
        nilaiAwal = nilaiAwal.multiply(nilaiAkhir);
        return nilaiAwal;
    }

    public static BigDecimal diKurangi(BigDecimal nilaiAwal, BigDecimal nilaiAkhir){
        nilaiAwal = nilaiAwal.subtract(nilaiAkhir);
        return nilaiAwal;
    }

    public static BigDecimal diTambah(BigDecimal nilaiAwal, BigDecimal nilaiAkhir){
        nilaiAwal = nilaiAwal.add(nilaiAkhir);
        return nilaiAwal;
    }

    public static double diBagi(double nilaiAwal, double nilaiAkhir){
        BigDecimal bdNilaiAwal = new BigDecimal(nilaiAwal);
        // The quotient keeps eight decimal places with HALF_DOWN; a zero divisor throws
        // ArithmeticException, and NaN or infinite inputs fail in the BigDecimal constructor.
        bdNilaiAwal = bdNilaiAwal.divide(new BigDecimal(nilaiAkhir), 8, BigDecimal.ROUND_HALF_DOWN);
        return bdNilaiAwal.doubleValue();
    }

    public static double diKali(double nilaiAwal, double nilaiAkhir){
        BigDecimal bdNilaiAwal = new BigDecimal(nilaiAwal);
        // Computes the exact product of the two binary values, then rounds once back to double.
        bdNilaiAwal = bdNilaiAwal.multiply(new BigDecimal(nilaiAkhir));
        return bdNilaiAwal.doubleValue();
    }

    public static double diKurangi(double nilaiAwal, double nilaiAkhir){
        BigDecimal bdNilaiAwal = new BigDecimal(nilaiAwal);
        bdNilaiAwal = bdNilaiAwal.subtract(new BigDecimal(nilaiAkhir));
        return bdNilaiAwal.doubleValue();
    }

    public static double diTambah(double nilaiAwal, double nilaiAkhir){
        BigDecimal bdNilaiAwal = new BigDecimal(nilaiAwal);
        bdNilaiAwal = bdNilaiAwal.add(new BigDecimal(nilaiAkhir));
        return bdNilaiAwal.doubleValue();
    }

    public static boolean diCompare(double value1, double value2){
        // Values count as equal when they display alike after truncation to two decimals: 1.234
        // and 1.239 both show "1.23".
        String disp1 = StringFunc.toDollar(value1);
        String disp2 = StringFunc.toDollar(value2);

        //CHECK EMPTY
        if(TextUtils.isEmpty(disp1)) disp1 = "0";
        if(TextUtils.isEmpty(disp2)) disp2 = "0";

        //COMPARE RESULT
        if(disp1.equals(disp2)) return true;
        else return false;
    }

    public static String encodeString(String value) {
        try {
            // Uses form encoding, so a space becomes "+"; on failure the input is returned
            // unchanged.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
        }
        return value;
    }

    public static String decodeString(String value){
        try {
            // A malformed percent sequence throws IllegalArgumentException, and the input is then
            // returned as given; "a+b%20c" decodes to "a b c".
            value= URLDecoder.decode(value,"UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
        }
        return value;
    }
}
