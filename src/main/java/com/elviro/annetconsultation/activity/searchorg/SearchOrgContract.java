/*
 * Declares the organization search contract: the view clears the search box, receives the current
 * selection map after each change, and is handed the list adapter.
 */
package com.elviro.annetconsultation.activity.searchorg;

import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.LinkedHashMap;

public class SearchOrgContract {
    interface Presenter extends BasePresenter<SearchOrgContract.View> {

    }

    interface View extends BaseView {

        void clearSearch();

        void selectOrgFriend(LinkedHashMap<String, Object> selectMap);

        void setAdapter(OrgFriendAdapter adapter);
    }

}
