/*
 * Tests EndlessRecyclerViewScrollListener in two ways: through FragmentEtalaseOfflineRow with 45
 * products in the local master database, and through Screen. Screen is a bare RecyclerView of 100
 * px rows in a 400 px frame, whose listener writes each onLoadMore call into calls as
 * "page/totalItemsCount". Screen's add, arrive and reload change rows and notify the adapter in
 * different ways, then run frames() so layout and scroll callbacks happen before assertions. The
 * tests expect one call per page until more items arrive, and paging to restart from page 1 after
 * a reload.
 */
package com.peldetor.id.staf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.myutils.AppPreferences;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.fragment.FragmentEtalaseOfflineRow;
import com.peldetor.id.staf.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Paging a list as it is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    /**
     * Layout and scroll callbacks are posted to the main looper, so they need looper time to run.
     */
    private static void frames() {
        // Layout passes run on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void offlineEtalaseLoadsTheNextPageWhenScrolledToTheEnd() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 45 products for sale in the local database; the etalase reads them 30 at a time.
        AppPreferences appPreferences = new AppPreferences(activity);
        MasterDataSource masterDataSource = new MasterDataSource(activity);
        masterDataSource.open();
        for (int i = 0; i < 45; i++) {
            Product product = new Product();
            product.setType("GOODS");
            product.setName(String.format("Produk %02d", i));
            product.setSalePrice(1000 + i);
            masterDataSource.productDownloadSave(product);
            // Each product gets an image preference pointing at a file that does not exist, so
            // rows bind without a real picture.
            appPreferences.saveString(product.getUxid() + "image", "file:///nonexistent/" + i + ".png");
        }
        masterDataSource.close();

        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content);
        activity.setContentView(content);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, new FragmentEtalaseOfflineRow()).commitNow();
        frames();

        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.recyclerView);
        // Only the first page of 30 out of 45 is loaded at the start.
        assertEquals(30, recyclerView.getAdapter().getItemCount());
        // Only the rows that fit are laid out, so the list really has to scroll to reach its end.
        assertTrue(recyclerView.getChildCount() > 0 && recyclerView.getChildCount() < 25);

        // 100000 px is more than the list height, and RecyclerView stops at the last row.
        recyclerView.scrollBy(0, 100000);
        frames();

        // The second page adds the remaining 15: 30 + 15 = 45.
        assertEquals(45, recyclerView.getAdapter().getItemCount());
    }

    /** A list of fixed-height rows in an activity, with a listener that records its calls. */
    private static class Screen {
        /**
         * Backs the adapter. add appends rows named "row n", numbered on from the current size.
         */
        final List<String> rows = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        final RecyclerView recyclerView;
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

        Screen(int count) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Rows are filled before the adapter exists, so no notify is needed here.
            add(count);
            recyclerView = new RecyclerView(activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    TextView view = new TextView(parent.getContext());
                    // The fixed 100 px height against the 400 px frame makes exactly four rows
                    // visible.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    // ViewHolder is abstract, so an empty anonymous subclass is made.
                    return new RecyclerView.ViewHolder(view) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(rows.get(position));
                }

                @Override
                public int getItemCount() {
                    return rows.size();
                }
            };
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    calls.add(page + "/" + totalItemsCount);
                }
            });
            // 400 pixels high: four rows show at a time.
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            activity.setContentView(frame);
            frames();
        }

        void add(int count) {
            int start = rows.size();
            for (int i = 0; i < count; i++) rows.add("row " + (start + i));
        }

        void arrive(int count) {
            int start = rows.size();
            add(count);
            // Notifies only the appended range, as a page load would.
            adapter.notifyItemRangeInserted(start, count);
            frames();
        }

        void reload(int count) {
            // Replaces every row and notifies a full change, as a new search or category would.
            rows.clear();
            add(count);
            adapter.notifyDataSetChanged();
            frames();
        }

        void scrollToEnd() {
            recyclerView.scrollBy(0, 100000);
            frames();
        }
    }

    @Test
    public void asksOncePerPageUntilTheItemsArrive() {
        Screen screen = new Screen(30);
        assertEquals("[]", screen.calls.toString());

        screen.scrollToEnd();
        // 30 rows scrolled to their end ask for page 1 with 30 items.
        assertEquals("[1/30]", screen.calls.toString());

        // Scrolling about at the end again before the page has come asks nothing more.
        screen.recyclerView.scrollBy(0, -250);
        screen.scrollToEnd();
        assertEquals("[1/30]", screen.calls.toString());

        screen.arrive(15);
        // New rows arriving cause no call by themselves; only a later scroll to the end does.
        assertEquals("[1/30]", screen.calls.toString());
        screen.scrollToEnd();
        assertEquals("[1/30, 2/45]", screen.calls.toString());
    }

    @Test
    public void startsOverFromTheFirstPageAfterTheListIsReloaded() {
        Screen screen = new Screen(30);
        screen.scrollToEnd();
        screen.arrive(15);
        screen.scrollToEnd();
        // Page 2 came back empty: the end of the data.
        assertEquals("[1/30, 2/45]", screen.calls.toString());

        // A new search or category reloads a shorter first page.
        screen.reload(20);
        screen.scrollToEnd();
        // The count fell from 45 to 20, and the test expects paging to restart at page 1 with 20
        // items.
        assertEquals("[1/30, 2/45, 1/20]", screen.calls.toString());

        // Emptied and refilled: paging starts over again.
        screen.reload(0);
        // Going through 0 counts as a restart: otherwise 25 after 20 would look like an arrived
        // page. The test expects 1/25 rather than page 2.
        screen.reload(25);
        screen.scrollToEnd();
        assertEquals("[1/30, 2/45, 1/20, 1/25]", screen.calls.toString());
    }
}
