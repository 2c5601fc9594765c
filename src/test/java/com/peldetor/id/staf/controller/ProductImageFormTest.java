package com.peldetor.id.staf.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norritec.myexplorer.CropActivity;
import com.norritec.myexplorer.ExplorerActivity;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentProductGoods;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * A product's main image picked from the album (ExplorerCrop → ExplorerActivity → photo picker →
 * CropActivity), shown in the product image form and uploaded from it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductImageFormTest extends ServerTestBase {

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.equals(((TextView) view).getText().toString())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void albumPhotoIsCroppedSquareShownInTheFormAndUploaded() throws Exception {
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        MainActivity main = signIn();
        main.openNav(FragmentProductGoods.class.getName());
        settle();

        // The product's sheet → "Edit image" opens the form; ALBUM starts the explorer in crop mode.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        find(latestDialog(), ListView.class, null).performItemClick(null, 1, 1);
        View form = latestDialog();
        find(form, TextView.class, "ALBUM").performClick();

        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        // The picked photo: 300x200, a red band on each side of a green 200x200 middle.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int x = 0; x < 300; x++) {
            if (x >= 50 && x < 250) continue;
            for (int y = 0; y < 200; y++) photo.setPixel(x, y, Color.RED);
        }
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(explorer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult crop = shadowOf(explorer).getNextStartedActivityForResult();
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        shadowOf(explorer).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(explorer.isFinishing());

        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgProduct)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(0, 0));

        find(form, TextView.class, "UPLOAD").performClick();
        settle();
        JSONObject product = server.records("product").getJSONObject(0);
        String url = product.getString("product_image_url_filename");
        Bitmap uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(400, uploaded.getWidth());
        assertEquals(400, uploaded.getHeight());
        assertEquals(Color.GREEN, uploaded.getPixel(0, 0));
    }
}
