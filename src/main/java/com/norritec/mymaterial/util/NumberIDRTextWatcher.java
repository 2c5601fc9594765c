/*
 * Reformats a number field as the user types, with '.' as the thousands separator and ',' as the
 * decimal separator. onTextChanged records whether the text holds a comma. afterTextChanged then
 * strips the grouping dots, parses the text and writes it back in one of two formats: one that
 * keeps up to two typed decimals, or a whole-number format. The watcher detaches itself while it
 * does this, and the caret is shifted by the change in length so it stays beside the same digits.
 */
package com.norritec.mymaterial.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.norritec.mymaterial.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class NumberIDRTextWatcher implements TextWatcher {
    private static final String TAG = "NumberTextWatcher";

    private EditText editText;
    /**
     * "#,###.##" allows at most two fraction digits; the constructor swaps in the dot and comma
     * symbols.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    private DecimalFormat wholeNumberFormat;
    /**
     * Set by onTextChanged and read by the afterTextChanged call that follows it, since
     * TextWatcher reports onTextChanged before afterTextChanged for the same edit.
     */
    private boolean hasFractionalPart;

    public NumberIDRTextWatcher (EditText editText) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "UK"));
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        // With the separator always shown, typing "12," formats back to "12," instead of losing
        // the trailing comma.
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        wholeNumberFormat = new DecimalFormat("#,###");
        wholeNumberFormat.setDecimalFormatSymbols(symbols);
        this.editText = editText;
        hasFractionalPart = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without detaching, the setText calls below would re-enter afterTextChanged recursively.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String v = s.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = decimalFormat.parse(v);
            int cp = editText.getSelectionStart();
            if (hasFractionalPart) {
                // fd counts the digits typed after the comma: "1234,5" gives 6 - 4 - 1 = 1, so the
                // output is "1.234,5", and "1,50" keeps both digits.
                int fd = v.length() - v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) - 1;
                decimalFormat.setMinimumFractionDigits(Math.min(fd, decimalFormat.getMaximumFractionDigits()));
                String x = decimalFormat.format(n);
                editText.setText(x);
            } else {
                String x = wholeNumberFormat.format(n);
                editText.setText(x);
            }
            endlen = editText.getText().length();
            // Typing a fourth digit into "123" gives text "1234" with the caret at 4; it formats
            // to "1.234", so the caret moves to 4 + (5 - 4) = 5, still at the end.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else {
                // When the shifted position falls outside the text, the caret goes one character
                // before the end.
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
            // unparsable input is left as typed
        } catch (ParseException e) {
            // unparsable input is left as typed
        }

        // Re-attached outside the try, so the watcher stays active after both formatted and
        // unparsable input.
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(String.valueOf(decimalFormat
                .getDecimalFormatSymbols().getDecimalSeparator())))
        {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
    }

}
