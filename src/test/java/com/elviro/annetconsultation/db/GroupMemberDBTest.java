/*
 * Exercises GroupMemberDB on the Robolectric application. Two members of session G7001 are saved
 * together, one is deleted by its voip id, and isExist is then checked for both. The database is
 * closed at the end.
 */
package com.elviro.annetconsultation.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.bean.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberDBTest {

    /** A session's member deleted by its voip id leaves the cache; the session's other member stays. */
    @Test
    public void memberDeletedByItsVoipId() {
        GroupMemberDB db = new GroupMemberDB(RuntimeEnvironment.getApplication());
        List<GroupMember> members = new ArrayList<>();
        for (String voip : new String[]{"10001", "10002"}) {
            GroupMember member = new GroupMember();
            member.setVoip_id(voip);
            member.setTimIdentify("doctor" + voip);
            members.add(member);
        }
        // Both members, with voip ids 10001 and 10002, are saved in one call under the one session
        // id.
        db.saveSessionGroupMember(members, "G7001");

        db.deleteGroupMember("10001", "G7001");
        // isExist takes the session id first and the voip id second, the reverse of
        // deleteGroupMember's argument order.
        assertFalse(db.isExist("G7001", "10001"));
        assertTrue(db.isExist("G7001", "10002"));
        db.close();
    }
}
