// Stand-in for the camera scanner: the real library scans a barcode with the device camera. This
// version shows a dialog where the code is typed (or a test enters it), and reports it the same
// way through OnScan.onComplete.
package com.norritec.myzxingscan;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norritec.mymaterial.R;

/**
 * Reads one barcode per open call and passes its text to OnScan.onComplete; nothing is reported
 * when the scan is cancelled or empty.
 */
public class BarcodeScanner {

    /**
     * Context for the dialog and its input field; set once in the constructor.
     */
    Context mContext;

    public BarcodeScanner(Context context) {
        mContext = context;
    }

    /**
     * Called at most once per open, and only with non-empty text.
     */
    public interface OnScan {
        void onComplete(String code);
    }

    /**
     * The tag names the screen asking for the scan; the stand-in has no use for it.
     */
    public void open(String tag, final OnScan onScan) {
        // A new field on every call, so no text from an earlier open carries over.
        final EditText edtCode = new EditText(mContext);
        edtCode.setInputType(InputType.TYPE_CLASS_TEXT);
        // One line of plain text input; the code is confirmed only with the OK button.
        edtCode.setSingleLine(true);
        // The dialog uses the light material dialog style from the mymaterial resources.
        new AlertDialog.Builder(mContext, R.style.Material_App_Dialog_Light)
                .setTitle("Barcode")
                .setView(edtCode)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing spaces are removed; e.g. "  123 " is reported as
                        // "123".
                        String code = edtCode.getText().toString().trim();
                        // A blank entry closes the dialog without calling onComplete, the same as
                        // the negative button.
                        if (!TextUtils.isEmpty(code)) {
                            onScan.onComplete(code);
                        }
                    }
                })
                .setNegativeButton("BATAL", null)
                .show();
    }
}
