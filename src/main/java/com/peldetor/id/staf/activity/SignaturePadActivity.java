/*
 * Lets the user draw a signature and saves it as signature.png in a STAF folder under the app's
 * external storage directory. A previously saved signature is loaded back into the pad on open.
 * Save is enabled only after the pad reports a stroke and is disabled again when it is cleared.
 * Saving writes a transparent PNG and then closes the screen.
 */
package com.peldetor.id.staf.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.peldetor.id.staf.R;
import com.norritec.myutils.StorageUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;

public class SignaturePadActivity extends Activity {
    Context mContext;
    File mSignatureFile;
    Button btnClear, btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_signature_pad_activity);

        mContext = SignaturePadActivity.this;
        File externalStorageDirectory = new File(StorageUtils.getExternalStorageDirectory(mContext));
        File externalStorageDirectorySIKA = new File(externalStorageDirectory, "STAF");
        // mkdir creates only this last folder, so the parent storage directory has to exist
        // already.
        if (!externalStorageDirectorySIKA.exists())
            externalStorageDirectorySIKA.mkdir();

        // setup mSignatureFile
        mSignatureFile = new File(externalStorageDirectorySIKA, "signature.png");

        btnClear = (Button) findViewById(R.id.clear);
        btnSave = (Button) findViewById(R.id.getsign);
        // Disabled until onSigned fires, so an empty pad can't be saved.
        btnSave.setEnabled(false);
        final SignaturePad signaturePad = (SignaturePad) findViewById(R.id.signaturePad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                btnSave.setEnabled(true);
            }

            @Override
            public void onClear() {
                btnSave.setEnabled(false);
            }

            @Override
            public void onStartSigning() {

            }
        });

        if (mSignatureFile.exists()) {
            final Bitmap oldSign = BitmapFactory.decodeFile(mSignatureFile.getAbsolutePath());
            // Applied through post so the bitmap is set after the pad has been laid out and has a
            // size.
            signaturePad.post(new Runnable() {
                @Override
                public void run() {
                    signaturePad.setSignatureBitmap(oldSign);
                }
            });
        }

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileOutputStream fos = new FileOutputStream(mSignatureFile);
                    // PNG is lossless, so the quality argument of 100 has no effect. The activity
                    // finishes whether or not the write succeeded.
                    signaturePad.getTransparentSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
