/*
 * Follows a shipped order from the drawer's delivery list into OrderOpenActivity, then into
 * LacakResiActivity. It checks that the tracking timeline lists only the manifests of the order's
 * courier and waybill. Each hop reads the started intent and builds the next activity from it by
 * hand.
 */
package com.peldetor.id.staf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentOrderDelivery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LacakResiActivityTest extends ServerTestBase {

    @Test
    public void shippedOrderTracksItsWaybillWithTheCourier() throws Exception {
        // The order is at the DIKIRIM step with courier jne and waybill JNE123; these are the
        // values the tracking screen looks up.
        JSONObject order = server.add("order", new JSONObject().put("order_number", "ORD1").put("order_step", "DIKIRIM")
                .put("order_courier_code", "jne").put("order_shipping_code", "JNE123"));
        String[][] manifests = {{"2024-03-01", "09:15", "Diterima di gudang", "JAKARTA"}, {"2024-03-02", "14:30", "Dalam perjalanan", "BANDUNG"}};
        for (String[] m : manifests)
            server.add("manifest", new JSONObject().put("manifest_courier", "jne").put("manifest_waybill", "JNE123")
                    .put("manifest_date", m[0]).put("manifest_time", m[1]).put("manifest_description", m[2]).put("city_name", m[3]));
        // This entry has the same waybill but a different courier, so the count of 2 below shows
        // that the courier is matched as well.
        server.add("manifest", new JSONObject().put("manifest_courier", "pos").put("manifest_waybill", "JNE123").put("city_name", "SURABAYA"));

        MainActivity main = signIn();
        settle();
        main.openNav(FragmentOrderDelivery.class.getName());
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The delivery list holds one card, for the one seeded order.
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.card).performClick();
        Intent openIntent = shadowOf(main).getNextStartedActivity();
        // The order is handed to the next screen by its uxid extra.
        assertEquals(order.getString("order_uxid"), openIntent.getStringExtra("order_uxid"));
        OrderOpenActivity open = Robolectric.buildActivity(OrderOpenActivity.class, openIntent).setup().get();
        waitUntil(() -> text(open, R.id.txtOrderShippingCode).equals("JNE123"));

        open.findViewById(R.id.buttonLacakResi).performClick();
        Intent intent = shadowOf(open).getNextStartedActivity();
        assertEquals(LacakResiActivity.class.getName(), intent.getComponent().getClassName());
        LacakResiActivity track = Robolectric.buildActivity(LacakResiActivity.class, intent).setup().get();
        ListView timeline = track.findViewById(R.id.timeline_listView);
        // The adapter is set only after the tracking answer arrives, so its presence marks the end
        // of loading.
        waitUntil(() -> timeline.getAdapter() != null);
        assertEquals(2, timeline.getAdapter().getCount());
    }
}
