/*
 * Formats a number field in US style as the user types, with ',' for thousands and '.' for
 * decimals. onTextChanged notes whether a '.' is present. afterTextChanged then rebuilds the text
 * while the watcher is detached: strUSDtoStrUSD handles text with a dot, and any other text gets a
 * plain grouped format. The helpers use only the first two dot-separated parts. They strip
 * non-digits from each part, parse the result, and patch back typed fraction digits that the
 * numeric format would drop.
 */
package com.norritec.mymaterial.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.norritec.mymaterial.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUSDTextWatcher implements TextWatcher {
    private static final String TAG = "NumberTextWatcher";

    private EditText editText;
    private boolean hasFractionalPart;

    public NumberUSDTextWatcher(EditText editText) {
        this.editText = editText;
        hasFractionalPart = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached so the setText calls below do not re-enter this method.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String s1 = s.toString();
            int cp = editText.getSelectionStart();

            if (hasFractionalPart) {
                String result = strUSDtoStrUSD(s1);
                editText.setText(result);
            } else {
                // Grouping commas are stripped before parsing, so "12345" becomes "12,345";
                // emptied text parses to 0, giving "0", which is turned back into "" so a cleared
                // field stays empty.
                String result = formatNumber(strUSDToDbl(s1),',','.');
                if(result.equals("0")){
                    result = "" ;
                }
                editText.setText(result);
            }

            // The caret is moved only when the field had text; for an empty field it is left where
            // setText put it.
            if(inilen>0) {
                endlen = editText.getText().length();
                int sel = (cp + (endlen - inilen));
                if (sel > 0 && sel <= editText.getText().length()) {
                    // Typing "." alone parses as 0 and comes back as "0.", which is longer than
                    // the input; the caret is therefore forced to the end.
                    if(editText.getText().toString().equals("0.")){
                        editText.setSelection(editText.getText().length());
                    }else {
                        editText.setSelection(sel);
                    }
                } else {
                    // A shifted position out of range puts the caret before the last character, or
                    // at 0 when the field is empty.
                    if(endlen>0) {
                        editText.setSelection(endlen-1);
                    }else{
                        editText.setSelection(0);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            // unparsable input is left as typed
        }

        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(".")) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
    }

    /**
     * Trailing dots and fraction zeros that the format drops are restored: "12." formats to "12"
     * and gets its dot back; "1.0" gets ".0" back from the raw digits. "1.50" formats to "1.5",
     * which is shorter than the typed fraction, so the typed integer and fraction parts are used
     * as they were written.
     */
    private static String strUSDtoStrUSD(String string) {
        double val = strUSDToDbl(string);

        boolean dotExist = isDecimalExists(string);

        // NumberFormat.getInstance(Locale.US) keeps at most three fraction digits by default.
        String newNumber = formatNumber(val,',','.');

        if (!newNumber.contains(".")) {
            if (dotExist) {
                int val1 = decimalValue(string);

                if (val1 > 0) {
                    newNumber = newNumber + "." + String.valueOf(val1);
                } else {
                    if (decimalLength(string) > 0) {
                        newNumber = newNumber + "." + decimalValueStr(string);
                    } else {
                        newNumber = newNumber + ".";
                    }
                }
            }
        }else{
            if(decimalLength(string) > decimalLength(newNumber)){
                newNumber = integerValueStr(string) + "." + decimalValueStr(string);
            }
        }
        return newNumber;
    }


    private static String formatNumber(double number, char thousandsDelimiter, char decimalDelimiter){
        DecimalFormat usdFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols dfs = usdFormat.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(thousandsDelimiter);
        dfs.setDecimalSeparator(decimalDelimiter);
        usdFormat.setDecimalFormatSymbols(dfs);
        return usdFormat.format(number);
    }

    /**
     * Digits and '-' are kept before the first dot and digits only after it, so "1,234.5" becomes
     * "1234.5" and parses to 1234.5.
     */
    private static double strUSDToDbl(String usdStr){
        String usdStr_new;
        String[] arrVal = usdStr.split("\\.");
        if(usdStr.lastIndexOf('.') > -1) {
            if(arrVal.length > 1) {
                String arrVal1 = arrVal[0];
                String arrVal2 = arrVal[1];
                usdStr_new = arrVal1.replaceAll("[^0-9-]+", "") + "." + arrVal2.replaceAll("[^0-9]+", "");
            }else{
                usdStr_new = usdStr.replaceAll("[^0-9-]+", "");
            }
        }else{
            usdStr_new = usdStr.replaceAll("[^0-9-]+", "");
        }
        return strToDbl(usdStr_new);
    }

    /**
     * Text that still fails to parse, such as "" or "-", prints a stack trace and yields 0.
     */
    private static double strToDbl(String string){
        String string1;

        String string2;

        String[] strings = string.split("\\.");

        if(strings.length>1) {
            String string3 = strings[0];
            String string4 = strings[1];
            string1 = string3.replaceAll("[^0-9-]+", "");
            string2 = string4.replaceAll("[^0-9]+", "");
            string = string1.trim() + "." + string2.trim();
        }else{
            string1 = string.replaceAll("[^0-9-]+", "");
            string = string1.trim();
        }
        double val = 0;
        try {
            val = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * The split-based helpers below treat "12." as having no fraction, because String.split drops
     * trailing empty strings.
     */
    private static boolean isDecimalExists(String string) {
        return string.lastIndexOf('.') > -1;
    }

    /**
     * The fraction digits are parsed as an int, so "1.05" gives 5 and "1.0" gives 0.
     */
    private static int decimalValue(String string) {
        String[] strings = string.split("\\.");
        if (string.lastIndexOf('.') > -1 && strings.length > 1) {
            return strToInt(strings[1]);
        } else {
            return 0;
        }
    }

    private static String integerValueStr(String string) {
        String[] strings = string.split("\\.");
        if (string.lastIndexOf('.') > -1 && strings.length > 1) {
            return strings[0];
        } else {
            return string;
        }
    }

    private static String decimalValueStr(String string) {
        String[] strings = string.split("\\.");
        if (string.lastIndexOf('.') > -1 && strings.length > 1) {
            return strings[1];
        } else {
            return "";
        }
    }

    private static int decimalLength(String string) {
        String[] strings = string.split("\\.");
        if (string.lastIndexOf('.') > -1 && strings.length > 1) {
            return strings[1].length();
        } else {
            return 0;
        }
    }

    /**
     * Only digits and '-' before any dot survive, and unparsable text gives 0, so "05" becomes 5
     * and "0" becomes 0.
     */
    private static int strToInt(String string) {
        String string1;
        String string2;
        String[] strings = string.split("\\.");
        if(strings.length > 1) {
            String string3 = strings[0];
            String string4 = strings[1];
            string1 = string3.replaceAll("[^0-9-]+", "");
            string2 = string4.replaceAll("[^0-9]+", "");
            string = string1.trim();
        }else{
            string = string.replaceAll("[^0-9-]+", "");
            string = string.trim();
        }
        int val = 0;
        try {
            string = string.replaceAll("[^0-9-]+", "");
            val = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }
}
