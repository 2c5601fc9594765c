package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** The online etalase switched from its grid to the row list, and a product bought from a row. */
public class FragmentEtalaseRowTest extends ServerTestBase {

    @Test
    public void modeButtonShowsRowsAndBuyingFromARowPutsTheProductInTheSellCart() throws Exception {
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        MainActivity main = signIn();
        main.openNav(FragmentEtalaseGrid.class.getName());
        settle();

        main.findViewById(R.id.buttonMode).performClick();
        settle();
        Fragment rows = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(rows instanceof FragmentEtalaseRow);
        RecyclerView list = rows.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Kopi Bubuk", text(row, R.id.txtName));
        assertEquals("8 ", text(row, R.id.txtUnit));

        // The row opens the product's detail; its BELI adds the product to the open sale.
        row.findViewById(R.id.card).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).positiveActionPerformClick();
        settle();

        JSONArray carts = server.records("cart");
        assertEquals(1, carts.length());
        assertEquals("KP01", carts.getJSONObject(0).getString("cart_product_code"));
        assertEquals(1, ((FragmentEtalaseRow) rows).mCartList.size());
        assertEquals("15.000", ((TextView) rows.getView().findViewById(R.id.txtTransactionTotal)).getText().toString());
    }
}
