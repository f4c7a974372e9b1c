/*
 * Lists the members of one organization, grouped under department headers and letter section
 * headers, and in selection mode lets the user pick members. The "hospital" extra supplies the org
 * code and name. loadOrgFriends fetches the members, onFriendsLoaded trims the names and caches
 * them, and rebuildItemList sorts and flattens them into itemList, which the adapter renders.
 * letterPositions maps each letter header to its adapter position so the side index can scroll
 * there. selectedMembers is seeded from the intent, edited by row clicks and by the search
 * screen's result, and handed back with result code 1001 from finish or from the confirm button.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchorg.SearchOrgActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.OrgFriendListNewAdapter;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.track.FriendCache;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.hospital.szykyy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgFriendListNewActivity extends BaseActivity implements View.OnClickListener, OrgFriendListNewAdapter.OnItemClickListener {

    private RecyclerView friendsRecyclerView;
    private OrgFriendListNewAdapter friendsAdapter;
    private LinearLayout searchLayout;
    private AssortView assortView;
    /**
     * Flat row list drawn by the adapter. It is final and is only cleared and refilled, so every
     * rebuild must be followed by notifyDataSetChanged.
     */
    private final List<ItemBean> itemList = new ArrayList<>();
    /**
     * Selection keyed by user id. Values are usually OrgFriendBean, but they come from intents and
     * search results, so readers check with instanceof before casting. LinkedHashMap keeps the
     * order in which members were picked.
     */
    private LinkedHashMap<String, Object> selectedMembers;
    /**
     * Latest loaded member list, holding the same bean objects as the rows. The search screen
     * reads it through cachedFriendList, and single-select mode scans it to clear old flags.
     */
    private final List<OrgFriendBean> orgFriendList = new ArrayList<>();
    /**
     * Maps a header label to its adapter position. "↑" stands for a leading group of departments
     * that do not start with a letter.
     */
    private final HashMap<String, Integer> letterPositions = new HashMap<>();

    private String orgName = "";
    private boolean isConsultation = false;
    private boolean isCreateGroup = false;
    private boolean isSingleSelect = false;

    /**
     * Set by openSearch just before the search screen starts, so that screen can read the member
     * list without an intent extra. Being weak, it does not by itself keep the list reachable.
     */
    public static WeakReference<List<OrgFriendBean>> cachedFriendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_friend_list_new);

        // initViews must run first: readIntentExtras writes into the header views set up by
        // initBaseHead, and the load it starts ends in friendsAdapter.notifyDataSetChanged.
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows on return from another screen, so the check states match any select
        // flags changed meanwhile. selectedMembers is null only until readIntentExtras has run.
        if(friendsAdapter != null && selectedMembers != null) {
            friendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从Intent读数据，并加载数据
     */
    private void readIntentExtras() {

        Intent intent = getIntent();
        // The caller must supply the "hospital" extra; it is dereferenced without a null check.
        NewHospitalBean hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospital");

        String orgCode = hospitalBean.getOrgCode();
        orgName = hospitalBean.getOrgName();
        UiUtils.setTextSafe(baseHeadTitle, orgName);
        isConsultation = intent.getBooleanExtra("isConsultation", false);
        isCreateGroup = intent.getBooleanExtra("isCreateGroup", false);
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        boolean needSelect = intent.getBooleanExtra("needSelect", false);
        boolean isConsultationCenter = intent.getBooleanExtra("isConsultationCenter", false);

        selectedMembers = new LinkedHashMap<>();
        // In consultation or group-creation mode, the caller's "selectMap" seeds the selection, so
        // it must be present in these modes. The header's right text then shows the count and acts
        // as the confirm button.
        if (isConsultation || isCreateGroup) {
            Map<String, OrgFriendBean> map = (Map<String, OrgFriendBean>) getIntent().getSerializableExtra("selectMap");
            selectedMembers.putAll(map);
            baseHeadRightText.setVisibility(View.VISIBLE);
            String text = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
            UiUtils.setTextSafe(baseHeadRightText, text);
            baseHeadRightText.setTextColor(getResources().getColor(R.color.common_font_black));
            baseHeadRightText.setOnClickListener(this);
        }

        // With a blank org code no load starts, so the list stays empty and only the title is
        // shown.
        if (CommonUtil.isBlank(orgCode)) {
            LogUtils.logWithTag(OrgFriendListNewActivity.class,"选择医院的机构编码为空！" );
            return;
        }

        loadOrgFriends(orgCode);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head);
        baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRightIcon.setVisibility(View.INVISIBLE);
        baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        baseHeadBack.setOnClickListener(this);

        searchLayout = findViewById(R.id.ll_contacts_search);
        assortView = findViewById(R.id.assort_friends_list);
        friendsRecyclerView = findViewById(R.id.rv_friends_list);


        friendsAdapter = new OrgFriendListNewAdapter(this, itemList);
        friendsAdapter.setOnItemClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        friendsRecyclerView.setLayoutManager(layoutManager);
        friendsRecyclerView.setAdapter(friendsAdapter);

        searchLayout.setOnClickListener(this);

        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // The popup view is inflated once per listener and reused. popupWindow is non-null
            // only while a finger is on the index.
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.adress_book_atctivity_dialog_menu, null);
            TextView contentText = (TextView) contentView.findViewById(R.id.content);
            PopupWindow popupWindow;

            @Override
            public void onTouchAssortUp() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                popupWindow = null;
            }

            @Override
            public void onTouchAssortChanged(String assort) {
                // The first letter of a touch creates a 150x150 popup centered over the list;
                // later letters only change its text.
                if (popupWindow != null) {
                    contentText.setText(assort);
                } else {
                    popupWindow = new PopupWindow(contentView, 150, 150, false);
                    popupWindow.showAtLocation(friendsRecyclerView, Gravity.CENTER, 0, 0);
                }

                contentText.setText(assort);
                // Letters that have no header in the current list do nothing beyond updating the
                // popup.
                Integer position = letterPositions.get(assort);
                if (position == null) {
                    return;
                } else {
                    scrollToSection(layoutManager, position);
                }
            }
        });
    }

    /**
     * Brings the header at letterPosition to the top of the list, in one of three cases. At or
     * above the first visible row, scrollToPosition already pins it to the top. Inside the visible
     * range, the list scrolls by that child's top offset, e.g. first visible 10 and target 14
     * gives child index 4. Below the visible range, scrollToPosition only brings it to the bottom
     * edge, so a flag asks the scroll listener for a second correction once layout has happened.
     */
    private void scrollToSection(LinearLayoutManager layoutManager, Integer letterPosition){

        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // A one-element array lets the anonymous listener clear the flag, because locals captured
        // by an inner class must be effectively final.
        final boolean[] moveSmoothNeedFlag = {false};

        if (letterPosition <= firstCompletelyVisibleItemPosition) {
            friendsRecyclerView.scrollToPosition(letterPosition);
        } else if (letterPosition <= lastCompletelyVisibleItemPosition) {
            final View view = friendsRecyclerView.getChildAt(letterPosition - firstCompletelyVisibleItemPosition);
            final int firstItemTop = view.getTop();
            friendsRecyclerView.scrollBy(0, firstItemTop);
        } else {
            friendsRecyclerView.scrollToPosition(letterPosition);
            moveSmoothNeedFlag[0] = true;
        }

        friendsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (moveSmoothNeedFlag[0]) {
                    moveSmoothNeedFlag[0] = false;
                    int offsetItemPosition = letterPosition - layoutManager.findFirstVisibleItemPosition();
                    // getChildAt indexes attached views, not adapter positions, so the offset must
                    // fall within the current child count.
                    if (offsetItemPosition >= 0 && offsetItemPosition < recyclerView.getChildCount()) {
                        View view = recyclerView.getChildAt(offsetItemPosition);
                        recyclerView.scrollBy(0, view.getTop());
                    }
                }
            }
        });
    }

    /**
     * 获取当前医院的全部同事列表，并更新到页面
     */
    private void loadOrgFriends(String orgCode) {
        // Shows a progress dialog and then fetches the members. Success and failure both dismiss
        // it; failure only logs, and a null or empty result leaves the list as it was.
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_load_org_friends_data));

        HospitalEngineImpl.getInstance().getOrgContacts(orgCode, new ResponseCallBack() {

            @Override
            public void failCallBack(String s) {
                DialogUtil.dismissAll();
                LogUtils.logWithTag(SearchActivity.class,"searchNewFriends ---- " + s);
            }

            @Override
            public void successCallBack(Object o) {
                DialogUtil.dismissAll();

                List<OrgFriendBean> list = (List<OrgFriendBean>) o;
                if(list != null && list.size() > 0) {
                    if (isConsultation || isCreateGroup) {
                        // In selection modes the signed-in user is removed so they cannot pick
                        // themselves. Iterator.remove avoids the ConcurrentModificationException
                        // that removing inside a for-each loop would throw.
                        Iterator<OrgFriendBean> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            OrgFriendBean friendsBaseInfoBean = iterator.next();
                            if(UserSession.getUserId().equals(friendsBaseInfoBean.getUserId())) {
                                iterator.remove();
                            }
                        }
                    }

                    onFriendsLoaded(list);
                }
            }
        });
    }

    /**
     * Order matters here: names are trimmed before the beans are converted and saved to the friend
     * cache, and the rows are rebuilt last. If the manager, the cache or the converted list is
     * missing or empty, the method returns before rebuildItemList, so nothing is displayed.
     */
    protected void onFriendsLoaded(List<OrgFriendBean> list) {

        if(list == null || list.size() < 1) return;

        trimNames(list);//删除人员名称前后的空格

        UserInfoManager infoManager = UserInfoManager.getInstance();
        if(infoManager == null) return;

        FriendCache friendCache = infoManager.getFriendCache();
        if(friendCache == null) return;

        List<FriendsBaseInfoBean> tList = TencentImHelper.toFriendsBaseInfoList(list, orgName);
        if(tList == null || tList.size() < 1) return;

        friendCache.saveFriends(tList);

        // 展示数据
        rebuildItemList(list);
    }

    /** 删除人员的姓名前后的空字符串 */
    private void trimNames(List<OrgFriendBean> list) {
        for (OrgFriendBean orgFriendBean : list) {
            // Each name must be non-null; trim on a null name throws.
            orgFriendBean.setName(orgFriendBean.getName().trim());
        }
    }

    /**
     * Rebuilds all rows from list. orgFriendList takes the same bean objects, so flags set by
     * markSelectedFriends are seen there too. replaceEmptyDepartments returns the same list, so
     * the sort reorders the caller's list in place. The progress dialog is dismissed here as well
     * as in the callback, which covers callers that reach this method some other way.
     */
    private void rebuildItemList(List<OrgFriendBean> list) {

        itemList.clear();
        orgFriendList.clear();
        orgFriendList.addAll(list);
        markSelectedFriends(list);

        // 用 ! 来替换空的部门名
        List<OrgFriendBean> newList = replaceEmptyDepartments(list);

        // 展示数据之前,先将数据根据部门拼音进行排序
        long start = System.currentTimeMillis();
        sortByPinyin(newList);
        LogUtils.logMessage("转拼音耗时：" + (System.currentTimeMillis() - start));

        List<String> deptNames = collectDeptNames(newList);
        HashMap<String, String> letterMap = buildLetterIndex(deptNames);
        buildSectionItems(itemList, newList, deptNames, letterMap);
        friendsAdapter.notifyDataSetChanged();

        DialogUtil.dismissAll();
    }

    /**
     * Builds a sort key once per member from the pinyin of "department name", uppercased, and
     * keeps it in a map so the comparator does not convert again on each comparison. Members
     * therefore group by department, then by name. A key whose first character is not A–Z gets a
     * "!" prefix. Because '!' (33) sorts below digits and letters, a key such as "3B…" becomes
     * "!3B…" and sorts before "AB…".
     */
    private void sortByPinyin(final List<OrgFriendBean> list) {

        final HashMap<OrgFriendBean, String> sorts = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            OrgFriendBean tempFriend = list.get(i);
            String pyName = CommonUtil.getPinyin(tempFriend.getDeptName().trim() + " " + tempFriend.getName().trim());//名字转成拼音，方便查询索引
            pyName = pyName.toUpperCase();
            char firstChar = pyName.charAt(0);
            if ((firstChar < 'A' || firstChar > 'Z')) {//首字不是英文字母的，加上 ! 前缀
                pyName = "!" + pyName;
            }
            sorts.put(tempFriend, pyName);
        }

        Collections.sort(list, new Comparator<OrgFriendBean>() {
            @Override
            public int compare(OrgFriendBean o1, OrgFriendBean o2) {
                String s1 = sorts.get(o1);
                String s2 = sorts.get(o2);

                // Returns only the sign of s1.compareTo(s2), so the comparator orders exactly as
                // String.compareTo does.
                if (s1.compareTo(s2) > 0) {
                    return 1;
                } else if (s1.compareTo(s2) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * 取消不在新选择集合中的成员的选中状态
     */
    protected void unselectRemoved(HashMap<String, Object> removedUsers) {

        for (Map.Entry<String, Object> entry : selectedMembers.entrySet()) {
            String key = entry.getKey();
            if (!removedUsers.containsKey(key)) {
                Object object = entry.getValue();
                if (object instanceof OrgFriendBean) {
                    ((OrgFriendBean) object).setSelect(false);
                }
            }
        }
    }

    /**
     * Sets select=true on each member whose user id is a key in selectedMembers; it never clears
     * flags. Cost grows with selected count times list size.
     */
    public void markSelectedFriends(List<OrgFriendBean> list) {

        for (String key : selectedMembers.keySet()) {
            for (OrgFriendBean orgFriendBean : list) {
                if (key.equals(orgFriendBean.getUserId())) {
                    orgFriendBean.setSelect(true);
                }
            }
        }
    }

    /**
     * 用 ! 来替换空的部门名
     */
    private List<OrgFriendBean> replaceEmptyDepartments(List<OrgFriendBean> list) {
        for (OrgFriendBean orgFriendBean : list) {
            if (CommonUtil.isBlank(orgFriendBean.getDeptName())) {
                orgFriendBean.setDeptName("!");
            }
        }
        return list;
    }

    /**
     * 从好友列表中过虑出去重复的部门列表，顺序是原顺序
     */
    private List<String> collectDeptNames(List<OrgFriendBean> list) {
        List<String> deptList = new ArrayList<>();
        String tempDept;
        for (OrgFriendBean friend : list) {
            tempDept = friend.getDeptName();
            if (CommonUtil.isBlank(tempDept)) continue; //部门名不能为null和empty

            tempDept = tempDept.trim();
            if (!deptList.contains(tempDept)) {
                deptList.add(tempDept);
            }
        }
        return deptList;
    }

    /**
     * 取部门全名称的首字母，得到一个 部门全名称->首字母区间 对应集，可以使用部门全名称查询所在区间
     */
    private HashMap<String, String> buildLetterIndex(List<String> list) {
        HashMap<String, String> dividers = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            String tempValue = list.get(i);
            String pinyin = CommonUtil.getFirstLetter(tempValue);
            if (pinyin == null) {
                dividers.put(tempValue, "!");
                continue;
            }
            String tempPinyin = pinyin.toUpperCase();
            char firstChar = tempPinyin.charAt(0);
            if ((firstChar < 'A' || firstChar > 'Z')) {//首字不是英文字母的，都归到 ! 区间
                dividers.put(tempValue, "!");
                continue;
            }
            dividers.put(tempValue, tempPinyin.substring(0, 1));
        }
        return dividers;
    }

    /**
     * Emits rows of type 1 for letter headers, 2 for department headers, and 3 or 4 for members.
     * It walks the department names in order with a single cursor over the sorted member list. For
     * each name it takes the consecutive members whose trimmed department equals that name, and it
     * records the position of each header in letterPositions.
     */
    private void buildSectionItems(List<ItemBean> itemList,
                                   List<OrgFriendBean> list,
                                   List<String> names,
                                   HashMap<String, String> zones) {

        itemList.clear();
        letterPositions.clear();

        if (list == null || list.size() == 0 || names == null || names.size() == 0) {
            return;
        }

        //选人模式下条目可选中
        final int type;
        // Type 4 rows toggle selection when clicked; type 3 rows open the member's summary page
        // (see handleItemClick).
        if (isConsultation || isCreateGroup) {
            type = 4;
        } else {
            type = 3;
        }

        //每个筛选首字母
        String head = zones.get(names.get(0));
        if (head == null) head = "!";

        int position = 0;
        // When the first group is "!", its header is labelled and registered as "↑". In the loop
        // the "!" group then matches head, so it adds no second header.
        if ("!".equals(head)) {
            // 放一个特殊值
            itemList.add(new ItemBean(1, "↑"));
            letterPositions.put("↑", position++);
        } else {
            itemList.add(new ItemBean(1, head));
            letterPositions.put(head, position++);
        }

        int cursor = 0;
        for (int i = 0, length = names.size(); i < length; i++) {
            String tempName = names.get(i);
            tempName = tempName.trim();

            String tempHead = zones.get(tempName);
            if (tempHead == null) tempHead = "!";

            //如果当前的部分的首字母与上个部分的首字母不一致，需要增加一个首字母item
            if (!tempHead.equals(head)) {
                head = zones.get(tempName);
                itemList.add(new ItemBean(1, head));
                letterPositions.put(head, position++);
            }

            // The "!" placeholder department gets no department header; its members sit directly
            // under the letter header.
            if(!"!".equals(tempName)) {
                itemList.add(new ItemBean(2, tempName));
                position++;
            }

            // cursor carries over between departments and stops at the first member of another
            // department, leaving that member for the next name. Example: members in departments
            // [A, A, B] and names [A, B]: A takes indices 0 and 1 and breaks at 2, then B takes
            // index 2.
            for (; cursor < list.size(); cursor++) {
                OrgFriendBean friend = list.get(cursor);
                if (!tempName.equals(friend.getDeptName().trim())) {
                    break;
                }

                itemList.add(new ItemBean(type, friend));
                position++;
            }
        }

        // Members the department walk did not reach are appended at the end without headers.
        if (cursor < list.size()) {
            for (; cursor < list.size(); cursor++) {
                OrgFriendBean friend = list.get(cursor);
                itemList.add(new ItemBean(type, friend));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the search screen (request 1002, result 1001): the returned map replaces the
        // selection. A missing or empty map leaves the current selection unchanged.
        if(requestCode == 1002
                && resultCode == 1001) {
            HashMap<String, Object> selected = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if(selected != null && selected.size() > 0) {
                unselectRemoved(selected);
                selectedMembers.clear();
                selectedMembers.putAll(selected);

                friendsAdapter.notifyDataSetChanged();

                updateSelectedCount();
            }
        }
    }

    /**
     * Hides the right header text when nothing is selected. Otherwise it shows the formatted count
     * and sets the text up again as the confirm button.
     */
    private void updateSelectedCount() {
        if (selectedMembers == null || selectedMembers.size() < 1) {
            baseHeadRightText.setVisibility(View.GONE);
        } else {
            String text = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
            UiUtils.setTextSafe(baseHeadRightText, text);
            UiUtils.setTextColorRes(baseHeadRightText, R.color.common_font_black);
            baseHeadRightText.setVisibility(View.VISIBLE);
            baseHeadRightText.setOnClickListener(this);
        }
    }

    @Override
    public void finish() {

        if(isConsultation || isCreateGroup){

            Intent intent = new Intent();
            if (friendsAdapter != null) {
                intent.putExtra("selectMap", selectedMembers);
            }
            setResult(1001, intent);
        }

        super.finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;

            case R.id.ll_contacts_search:
                openSearch();
                break;
            case R.id.tv_basehead_right_text://选人后的确定
                if (isConsultation || isCreateGroup) {
                    int size = selectedMembers.size();
                    LogUtils.logWithTag(OrgFriendListNewActivity.class,"finish  selectedMembers.size-->" + size);
                    // With an empty selection the toast is shown and the screen stays open.
                    if (selectedMembers == null || selectedMembers.size() < 1) {
                        ToastUtils.showToast(CommonUtil.getStringRes(R.string.please_least_select_one_people));
                        return;
                    }

                    // The confirm path adds "finish"=true, which the back path through finish()
                    // does not set. It calls super.finish so the override does not replace this
                    // result.
                    Intent intent = new Intent();
                    intent.putExtra("selectMap", selectedMembers);
                    intent.putExtra("finish", true);
                    setResult(1001, intent);
                    super.finish();
                }
                break;
        }
    }

    /**
     * The member list goes to the search screen through the static weak reference; the intent
     * carries only the selection and the mode flags. The result comes back in onActivityResult
     * under request 1002.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchOrgActivity.class);

        cachedFriendList = new WeakReference<>(orgFriendList);
        intent.putExtra("selectMap", selectedMembers);
        intent.putExtra("isSelect", isConsultation || isCreateGroup);
        intent.putExtra("isSingleSelect", isSingleSelect);
        startActivityForResult(intent, 1002);
    }

    /**
     * Opens the member's detail screen in its "OnlyShowSummary" mode.
     */
    private void openUserDetail(OrgFriendBean user) {

        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("userBeanType", "OnlyShowSummary");
        startActivity(intent);
    }
    /**
     * 点击选人的相关处理
     */
    private void handleSelection(OrgFriendBean people) {

        String userId = people.getUserId();
        if(isSingleSelect){
            if (selectedMembers.containsKey(userId)) {
                selectedMembers.clear();
            } else {
                for(Map.Entry<String, Object> entry : selectedMembers.entrySet()){
                    Object object = entry.getValue();
                    if (object instanceof OrgFriendBean) {
                        ((OrgFriendBean) object).setSelect(false);
                    }
                }
                for (OrgFriendBean rowBean : orgFriendList) {
                    if (selectedMembers.containsKey(rowBean.getUserId())) {
                        rowBean.setSelect(false);
                    }
                }
                selectedMembers.clear();
                friendsAdapter.notifyDataSetChanged();

                people.setSelect(true);
                selectedMembers.put(userId, people);
            }
        }else{
            if (isConsultation || isCreateGroup) {
                    if (selectedMembers.containsKey(userId)) {
                        selectedMembers.remove(userId);
                        people.setSelect(false);
                    } else {
                        selectedMembers.put(userId, people);
                        people.setSelect(true);
                    }

            } else {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("user", people);
                intent.putExtra("userBeanType", "OrgFriendBean");
                startActivity(intent);
            }
        }
    }

    /**
     * Only member rows of type 3 or 4 react; header rows and non-bean data return at once. Type 3
     * opens the summary detail. Type 4 flips the select flag, redraws that row, updates the map
     * and refreshes the header count.
     */
    private void handleItemClick(View view, int position) {

        ItemBean itemBean = itemList.get(position);
        if (itemBean == null) return;

        int type = itemBean.getType();
        Object data = itemBean.getData();

        if ((type != 4
                && type != 3)
                || !(data instanceof OrgFriendBean)) {
            return;
        }

        OrgFriendBean newFriends = (OrgFriendBean) data;
        if (type == 3) {
            openUserDetail(newFriends);
            return;
        } else {//选人页面
            //记录选人状态
            boolean select = !newFriends.isSelect();
            newFriends.setSelect(select);
            friendsAdapter.notifyItemChanged(position);
            handleSelection(newFriends);
            updateSelectedCount();
        }
    }

    /**
     * For a selectable row whose member belongs to one specific org code, the account role is
     * fetched first, and only roles "1", "2" or "3" go on to handleItemClick; other roles get a
     * toast. Every other row goes straight to handleItemClick. orgCode stays "" for non-member
     * rows, so the equals call cannot see null here.
     */
    @Override
    public void onItemClick(final View view, final int position) {
        ItemBean itemBean = itemList.get(position);
        if (itemBean == null) return;

        int type = itemBean.getType();
        Object data = itemBean.getData();

        String orgCode = "";
        OrgFriendBean newUser = null;
        if (data instanceof OrgFriendBean) {
            newUser = (OrgFriendBean) data;
            orgCode = newUser.getOrgCode();
        }

        if (orgCode.equals("12320583467170249F") && type == 4) {
            PdfDownloader.queryAccountInfo(newUser.getUserId(), new ResponseCallBack() {

                @Override
                public void failCallBack(String s) {
                    DialogUtil.dismissAll();
                    ToastUtils.showToast("获取会诊成员信息失败，请重试。");
                }

                @Override
                public void successCallBack(Object o) {
                    String s = (String) o;
                    if (CommonUtil.isBlank(s)) {

                        DialogUtil.dismissAll();
                        ToastUtils.showToast("获取会诊成员信息失败，请重试。");
                        return;
                    }

                    List<DataAccountBaseInfoBean> list = JsonUtils.parseDataAccountList(s);
                    // An empty or unparsable account list returns without a toast.
                    if(list == null || list.size() == 0) return;

                    DataAccountBaseInfoBean info = list.get(0);
                    String role = info.getRole();

                    if (!"1".equals(role)
                            && !"2".equals(role)
                            && !"3".equals(role)) {

                        DialogUtil.dismissAll();
                        ToastUtils.showToast("主治医师及或以上级别可参与会诊");
                        return;
                    }

                    handleItemClick(view, position);
                }
            });
        } else {

            handleItemClick(view, position);
        }
    }
}
