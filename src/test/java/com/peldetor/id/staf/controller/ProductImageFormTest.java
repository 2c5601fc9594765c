/*
 * Runs both ways of giving a product its main image end to end, with native graphics so bitmaps
 * are really encoded, decoded and cut. Each test opens the image form from the goods list, then
 * follows the started activities by hand. It builds each activity from the intent the previous one
 * started and hands the results back. A 300x200 photo is written where the picker or camera would
 * put it, and the test checks the square crop shown in the form. The album test goes on to upload
 * the image and decode the stored file from the server's URL.
 */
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.myexplorer.CameraActivity;
import com.norritec.myexplorer.CropActivity;
import com.norritec.myexplorer.ExplorerActivity;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentProductGoods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/**
 * A product's main image from the album (ExplorerCrop → ExplorerActivity → photo picker) or the
 * camera (TakeCamera → CameraActivity), cut square by CropActivity and shown in the product image
 * form, then uploaded from it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductImageFormTest extends ServerTestBase {

    /**
     * Depth-first search for the first view of the given type. When text is given, the view must
     * also be a TextView whose text equals it exactly, so a button label must match in case and
     * spacing.
     */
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

    /**
     * The latest dialog's decor view, the root searched for the sheet's list or the form's views.
     */
    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Set by openImageForm. The album and camera flows are started from this main screen, and
     * their intents are read from it.
     */
    private MainActivity main;

    /**
     * FileProvider keeps the roots it read per authority in a static cache; each Robolectric test
     * has its own data directory, so the roots of an earlier test are dropped here.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static field, so reflection is needed. If the field is missing,
        // getDeclaredField throws NoSuchFieldException and setup fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the form as the goods list does: the product's sheet, then "Edit image". */
    private View openImageForm() {
        // The product must exist on the server before sign-in so the goods list loads it as row 0.
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        main = signIn();
        main.openNav(FragmentProductGoods.class.getName());
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Exact 480x800 measure specs followed by layout bind the first row, so its view holder
        // can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        // The sheet item is chosen by position 1, not by title, so the sheet's item order decides
        // which form opens.
        find(latestDialog(), ListView.class, null).performItemClick(null, 1, 1);
        // The newest dialog is now the image form, not the sheet.
        return latestDialog();
    }

    /** The photo taken or picked: 300x200, a red band on each side of a green 200x200 middle. */
    private static void writePhoto(OutputStream out) {
        // eraseColor fills the whole bitmap green. The loop then paints columns x<50 and x>=250
        // red, which leaves columns 50 to 249 green.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int x = 0; x < 300; x++) {
            if (x >= 50 && x < 250) continue;
            for (int y = 0; y < 200; y++) photo.setPixel(x, y, Color.RED);
        }
        // PNG at quality 100 is lossless, so the exact colours survive for the getPixel checks
        // later.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Runs the CropActivity that the screen started and hands its result back to that screen. */
    private static void crop(Activity screen) {
        // The screen started CropActivity for a result, and that intent is what CropActivity is
        // built from.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // CropActivity must have set RESULT_OK by the end of setup. Otherwise the crop did not
        // succeed.
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The crop result is delivered to the screen that started it, as the system would return
        // it.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        // Idling the main looper runs any work posted while the result was handled, before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        // The album or camera screen must close itself once it has received the crop.
        assertTrue(screen.isFinishing());
    }

    /** The form shows the green middle of the photo, cut square. */
    private static void assertShowsCroppedMiddle(View form) {
        // Reads the bitmap behind the form's image view. A drawable that is not a BitmapDrawable
        // would fail the cast.
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgProduct)).getDrawable()).getBitmap();
        // A centre square cut of 300x200 is 200x200. It drops 50 px from each side, exactly the
        // two red bands.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // Pixel (0,0) is green only if the cut started at x=50. An off-centre cut would start
        // inside a red band.
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
    }

    @Test
    public void albumPhotoIsCroppedSquareShownInTheFormAndUploaded() throws Exception {
        View form = openImageForm();
        find(form, TextView.class, "ALBUM").performClick();
        // The ALBUM button started ExplorerActivity, which is built here from the intent it was
        // given.
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        // The picked photo is written to the app's cache directory and returned to
        // ExplorerActivity as a file Uri in the result data.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            writePhoto(out);
        }
        shadowOf(explorer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling lets ExplorerActivity handle the result and start CropActivity before crop()
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        crop(explorer);
        assertShowsCroppedMiddle(form);

        // UPLOAD sends the file the form saved: the crop scaled to the 400 px product size.
        find(form, TextView.class, "UPLOAD").performClick();
        settle();
        // The server record holds the URL of the uploaded file, which is fetched and decoded
        // below.
        String url = server.records("product").getJSONObject(0).getString("product_image_url_filename");
        Bitmap uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // The 200x200 crop is scaled to 400x400. Pixel (0,0) stays green because scaling cannot
        // bring back the cut-off red band.
        assertEquals(400, uploaded.getWidth());
        assertEquals(400, uploaded.getHeight());
        assertEquals(Color.GREEN, uploaded.getPixel(0, 0));
    }

    @Test
    public void cameraPhotoIsCroppedSquareAndShownInTheForm() throws Exception {
        View form = openImageForm();
        find(form, TextView.class, "KAMERA").performClick();
        // The KAMERA button started CameraActivity, which then asks for an image capture.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The camera app writes the photo to the Uri it was given.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the content resolver to the output Uri from the capture intent, which is
        // the place CameraActivity reads the photo from.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            writePhoto(out);
        }
        // The result intent can be null because the photo is already at the output Uri rather than
        // in the result.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(camera);
        assertShowsCroppedMiddle(form);
    }
}
