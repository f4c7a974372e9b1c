package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;

import java.util.List;

/**
 * {@link ChatViewEngine} under the names the chat code uses: a consultation's members as IM user
 * profiles, and a message turned into its row in the recent-conversations list.
 */
public class ConsultationMemberEngine extends ChatViewEngine {

    public static List<TIMUserProfileBean> toUserProfileBeans(List<ConsultationMember> members) {
        return getTIMUserBean(members);
    }

    public RecentItem updateRecentItem(MessageItem item) {
        return msg2RecentItem(item);
    }
}
