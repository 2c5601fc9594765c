package com.peldetor.id.staf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldetor.id.staf.navigation.NavListAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the program under Robolectric from its launcher activity,
 * against the shop server stand-in, signs in with the stand-in's default account, prints the texts
 * the main screen and its drawer show, and writes target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = signIn();
        settle();
        View root = main.getWindow().getDecorView();
        System.out.println("== Main screen: " + main.getSupportActionBar().getTitle());
        printTexts(root);
        ExpandableListView navList = main.findViewById(R.id.navList);
        System.out.println("== Drawer");
        // Only the group titles are printed, not the items under them.
        for (int i = 0; i < navList.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("  " + ((NavListAdapter) navList.getExpandableListAdapter()).getGroupNav(i).getTitle());
        }
        // The size is at least 1×1, because a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing real pixels needs the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which the mvn command gives as the
        // project root.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so texts inside hidden groups are
        // never printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
