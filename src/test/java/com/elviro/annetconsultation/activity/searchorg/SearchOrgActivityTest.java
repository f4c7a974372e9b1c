/*
 * Checks the colleague search without any server: the list is placed in
 * OrgFriendListNewActivity.cachedFriendList before the activity is built. Typing filters it at
 * once, with no wait. With "isSelect" set, a tapped row is picked and a click on tv_search_ok
 * returns result 1001 with the picks in "selectMap", a HashMap keyed by user id.
 */
package com.elviro.annetconsultation.activity.searchorg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchOrgActivityTest {

    /**
     * Name and sort name get the same text, so a search on either field finds the colleague.
     */
    private static OrgFriendBean colleague(String id, String name) {
        OrgFriendBean bean = new OrgFriendBean();
        bean.setUserId(id);
        bean.setName(name);
        bean.setSortName(name);
        return bean;
    }

    /** Colleagues of the organisation list are found by name and the chosen one goes back. */
    @Test
    @SuppressWarnings("unchecked")
    public void findsAndChoosesAColleague() {
        List<OrgFriendBean> org = new ArrayList<>();
        org.add(colleague("10002", "李华"));
        org.add(colleague("10003", "王芳"));
        // The static weak reference must be set before the activity is built; the local list org
        // stays strongly reachable for the whole test, so it cannot be cleared while in use.
        OrgFriendListNewActivity.cachedFriendList = new WeakReference<>(org);
        SearchOrgActivity activity = Robolectric.buildActivity(SearchOrgActivity.class,
                new Intent().putExtra("isSelect", true)).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_org)).setText("李");
        ListView list = activity.findViewById(R.id.lv_search_org);
        // "李" matches 李华 but not 王芳, so exactly one of the two cached colleagues is listed.
        assertEquals(1, list.getAdapter().getCount());
        // The tap picks the row; the click on tv_search_ok that follows hands the picks back.
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.tv_search_ok).performClick();
        assertEquals(1001, shadowOf(activity).getResultCode());
        // The extra is read as a raw HashMap, which is why the method suppresses unchecked
        // warnings; the key is the user id set in colleague.
        HashMap<String, Object> chosen = (HashMap<String, Object>) shadowOf(activity).getResultIntent().getSerializableExtra("selectMap");
        assertEquals("李华", ((OrgFriendBean) chosen.get("10002")).getName());
    }
}
