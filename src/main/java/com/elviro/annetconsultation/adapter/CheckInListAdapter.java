/*
 * Lists consultation members with an avatar, a name, a sign-in time and a sign-in status button.
 * No rows appear until setMembers supplies the list. onCreateViewHolder fetches the user-info and
 * friend caches from the UserInfoManager singleton, and onBindViewHolder reads them to choose each
 * avatar. The status is worked out per member: the session user's own row gets a clickable "签到"
 * button until signed, while other rows show signed or not signed with no click. The button in
 * state 0 runs the Runnable given to setOnCheckInClickListener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.FriendCache;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class CheckInListAdapter extends RecyclerView.Adapter<CheckInListAdapter.CheckInViewHolder> {

    /**
     * Null until setMembers is called; getItemCount treats null as zero rows.
     */
    private List<ConsultationMember> members;

    /**
     * Assigned in onCreateViewHolder together with friendsManager; RecyclerView creates a holder
     * before it binds one, so both are set by the time onBindViewHolder reads them.
     */
    private UserInfoManager2 userInfoManager;

    private FriendCache friendsManager;

    /**
     * Run when the current user taps the button in state 0; it may be null, in which case the tap
     * does nothing.
     */
    private Runnable onCheckInClickListener;

    @Override
    public void onBindViewHolder(@NonNull CheckInViewHolder holder, int position) {

        ConsultationMember member = members.get(position);

        //设置签到状态
        if (UserSession.getUserId().equals(member.getUserId())) {
            // For the session user's own row, the status is 1 when isSigned is "1" and otherwise 0
            // (can sign in). Any other member's row is 1 or 2 (not signed), so only the own row
            // can ever get a clickable button.
            holder.setStatus("1".equals(member.getIsSigned()) ? 1 : 0);
        } else {
            holder.setStatus("1".equals(member.getIsSigned()) ? 1 : 2);
        }

        //设置姓名 签到时间
        UiUtils.setTextSafe(holder.nameView, member.getName());
        UiUtils.setTextSafe(holder.dateView, member.getSignTime());

        //加载头像
        FriendsBaseInfoBean friend = friendsManager.getFriend(member.getUserId());
        // A friend entry with a blank userId falls back to the general user-info cache. A friend
        // with a userId uses its own icon URL. No entry at all shows the default male icon.
        if (friend != null) {
            if (CommonUtil.isBlank(friend.getUserId())) {
                // The fallback is looked up by the member's id; a missing record shows the default
                // icon directly.
                UserBaseInfoBean baseInfoBean = userInfoManager.getUserInfo(member.getUserId());
                if (baseInfoBean != null) {
                    UiUtils.loadImageWithPlaceholder(baseInfoBean.getHeadIconUrl(),
                            holder.faceView, R.drawable.annet_chat_male);
                } else {
                    holder.faceView.setImageResource(R.drawable.annet_chat_male);
                }
            } else {
                UiUtils.loadImageWithPlaceholder(friend.getHeadIconUrl(),
                        holder.faceView, R.drawable.annet_chat_male);
            }
        } else {
            holder.faceView.setImageResource(R.drawable.annet_chat_male);
        }
    }

    @NonNull
    @Override
    public CheckInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These are fetched again on every holder creation, and each fetch replaces the references
        // held before.
        userInfoManager = UserInfoManager.getInstance().getUserManager();
        friendsManager = UserInfoManager.getInstance().getFriendCache();
        return new CheckInViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_check_in_list, parent, false));
    }

    /**
     * 设置签到人列表
     */
    public void setMembers(List<ConsultationMember> members) {
        this.members = members;
        // Any replacement, including null, triggers a full refresh; null leaves the list empty.
        notifyDataSetChanged();
    }

    /**
     * 设置点击监听器
     */
    public void setOnCheckInClickListener(Runnable onCheckInClickListener) {
        this.onCheckInClickListener = onCheckInClickListener;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    public class CheckInViewHolder extends RecyclerView.ViewHolder {

        //item 视图对象
        public View rootView;

        public ImageView faceView;

        public TextView nameView;

        public TextView dateView;

        public TextView checkInButton;

        public CheckInViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            faceView = (ImageView) rootView.findViewById(R.id.iv_check_in_face);
            nameView = (TextView) rootView.findViewById(R.id.tv_check_in_name);
            dateView = (TextView) rootView.findViewById(R.id.tv_check_in_date);
            checkInButton = (TextView) rootView.findViewById(R.id.btn_check_in);
        }

        /**
         * 签到按钮的点击事件
         */
        private void onCheckInClicked(View view) {
            // Reached only through the click listener that setStatus installs in state 0.
            if (onCheckInClickListener != null) {
                onCheckInClickListener.run();
            }
        }

        /**
         * 设置签到按钮的状态
         *
         * @param status 状态（0:可签到，1:已签到，2:未签到）
         */
        public void setStatus(int status) {
            // Each case sets the background, colour, text and click listener together, so a
            // recycled holder never keeps the look or listener of the previous row; states 1 and 2
            // clear the listener.
            switch (status) {

                case 0:
                    checkInButton.setBackgroundResource(R.drawable.shape_check_in_status_0);
                    checkInButton.setTextColor(0xFF00AAEE);
                    checkInButton.setText("签到");
                    checkInButton.setOnClickListener(this::onCheckInClicked);
                    break;

                case 1:
                    checkInButton.setBackgroundResource(R.drawable.shape_check_in_status_1);
                    checkInButton.setTextColor(0x33000000);
                    checkInButton.setText("已签到");
                    checkInButton.setOnClickListener(null);
                    break;

                case 2:
                    checkInButton.setBackgroundResource(R.drawable.shape_check_in_status_2);
                    checkInButton.setTextColor(0x9A000000);
                    checkInButton.setText("未签到");
                    checkInButton.setOnClickListener(null);
                    break;

                // Any other value changes nothing, so the button keeps whatever was last set on
                // it.
                default:
                    break;
            }
        }
    }
}
