/*
 * Checks the row mode of the product etalase, online and offline. Each test seeds one or two
 * products on the fake server, opens the grid screen and taps the mode button to swap the content
 * fragment for its row version. It then reads the first row once the adapter holds the expected
 * count; buying taps the row card and confirms the detail dialog. The online version must write a
 * cart record to the server, while the offline one is checked only through its own cart list after
 * the products are downloaded. The last test checks that search text typed while a request is
 * pending is searched once that request answers.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The etalase (online and offline) switched from its grid to the row list, and a product bought from a row. */
public class FragmentEtalaseRowTest extends ServerTestBase {

    @Test
    public void modeButtonShowsRowsAndBuyingFromARowPutsTheProductInTheSellCart() throws Exception {
        // Stock 8 and sale price 15000 show up below as the row's "8 " and the 15.000 transaction
        // total.
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        MainActivity main = signIn();
        main.openNav(FragmentEtalaseGrid.class.getName());
        settle();

        main.findViewById(R.id.buttonMode).performClick();
        settle();
        Fragment rows = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(rows instanceof FragmentEtalaseRow);
        View row = firstRow(rows);
        assertEquals("Kopi Bubuk", text(row, R.id.txtName));
        assertEquals("8 ", text(row, R.id.txtUnit)); // stock and the (empty) unit

        // The row opens the product's detail; its BELI adds the product to the open sale.
        row.findViewById(R.id.card).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).positiveActionPerformClick();
        settle();

        JSONArray carts = server.records("cart");
        assertEquals(1, carts.length());
        assertEquals("KP01", carts.getJSONObject(0).getString("cart_product_code"));
        assertEquals(1, ((FragmentEtalaseRow) rows).mCartList.size());
        assertEquals("15.000", text(rows.getView(), R.id.txtTransactionTotal));
    }

    @Test
    public void offlineModeButtonShowsDownloadedRowsAndBuyingFromARowPutsTheProductInTheLocalCart() {
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        MainActivity main = signIn();
        main.openNav(FragmentEtalaseOfflineGrid.class.getName());
        settle();
        // Products are downloaded first, through the download button and the YA answer of its
        // dialog, since this screen lists the downloaded products.
        main.findViewById(R.id.fab_download).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YA").performClick();
        settle();

        main.findViewById(R.id.buttonMode).performClick();
        settle();
        Fragment rows = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(rows instanceof FragmentEtalaseOfflineRow);
        View row = firstRow(rows);
        assertEquals("Kopi Bubuk", text(row, R.id.txtName));

        row.findViewById(R.id.card).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).positiveActionPerformClick();
        settle();

        assertEquals(1, ((FragmentEtalaseOfflineRow) rows).mCartList.size());
        // Only the local cart list is checked here; unlike the online test, no cart record on the
        // server is asserted.
        assertEquals("KP01", ((FragmentEtalaseOfflineRow) rows).mCartList.get(0).getProductCode());
        assertEquals("15.000", text(rows.getView(), R.id.txtTransactionTotal));
    }

    private static View firstRow(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // The list fills after the server answers, so the helper waits for exactly one item before
        // laying out at 480 by 800 and taking the first bound row.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given string, with
        // null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void textTypedWhileASearchIsUnderWayIsSearchedWhenItAnswers() {
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        server.addProduct("GOODS", "KC01", "Kecap Manis", 8000, 11000, 5);
        MainActivity main = signIn();
        DrawerTestBase.openFromDrawer(main, "Etalase", "Etalase Online");
        main.findViewById(R.id.buttonMode).performClick();
        settle();
        Fragment rows = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(rows instanceof FragmentEtalaseRow);

        // "K" is sent at once; "o" and "p" are typed before its answer comes.
        EditText search = rows.getView().findViewById(R.id.edtSearch);
        search.setText("K");
        search.append("o");
        search.append("p");
        settle();

        RecyclerView list = rows.getView().findViewById(R.id.recyclerView);
        // "K" matches both seeded products and "Kop" matches only one, so a single row shows that
        // the text typed during the pending request was searched afterwards, rather than the
        // answer for "K" being kept.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kopi Bubuk", text(firstRow(rows), R.id.txtName));
    }
}
