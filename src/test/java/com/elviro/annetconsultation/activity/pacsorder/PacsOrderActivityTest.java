/*
 * Checks that the image-series order saved in the cache is what the sort screen lists, and that
 * leaving sort mode writes the shown order back. The test seeds the cache file before building the
 * screen, and the after hook removes it, so no saved order leaks into other tests.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacsOrderActivityTest {

    @After
    public void forget() {
        // Removes the saved order so other tests start without one.
        CacheUtil.remove(PacsOrderActivity.SORT_FILE);
    }

    private static String name(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The saved order of the image series is shown; sorting then done saves the order shown. */
    @Test
    public void savedOrderShownAndSavedAgain() {
        CacheUtil.put(new ArrayList<>(Arrays.asList("DR", "CT", "MR", "US")), PacsOrderActivity.SORT_FILE);
        PacsOrderActivity activity = Robolectric.buildActivity(PacsOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_pacs_order);
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition in name would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("DR", name(list, 0));

        TextView sort = activity.findViewById(R.id.tv_pacs_order_sort);
        sort.performClick();
        assertEquals("完成", sort.getText().toString());
        // The file is removed while sort mode is on, so the final read can only pass if finishing
        // the sort wrote the order again rather than the seed surviving.
        CacheUtil.remove(PacsOrderActivity.SORT_FILE);
        sort.performClick();
        assertEquals("排序", sort.getText().toString());
        assertEquals(Arrays.asList("DR", "CT", "MR", "US"), CacheUtil.readObject(PacsOrderActivity.SORT_FILE));
    }
}
