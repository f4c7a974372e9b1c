/*
 * Launches the screens around advice entry and carries the items chosen by search back to the
 * view. searchAdvice starts the search screen for a result, and onActivityResult stores the
 * returned list and pushes its size to the view. showAddedAdvice then forwards that stored list to
 * the confirm screen. Each launcher casts the view's context to AdviceActivity and does nothing
 * when no view is attached.
 */
package com.elviro.annetconsultation.activity.advice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.othersadvice.OthersAdviceActivity;
import com.elviro.annetconsultation.activity.searchadvice.SearchAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.annetconsultation.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

public class AdvicePresenter extends BasePresenterImpl<AdviceContract.View>
        implements AdviceContract.Presenter{

    private static final int CREATE_ADVICE_DRUG_REQUEST =1001;

    private static final int CREATE_ADVICE_DRUG_RESULT =1002;

    private static final int ADD_ADVICE_REQUEST =1003; //搜索医嘱项

    private static final int ADD_ADVICE_RESULT =1004;


    /**
     * Holds what the last matching search result returned; it stays null until then, so
     * showAddedAdvice may pass null on.
     */
    private List<AdviceModelBean> adviceModelBeanList; //添加的医嘱项集合



    public void changeAdvice(){

        if (mView!=null){
            mView.changeAdvice();
        }


    }

    public void otherAdvice(NewHospitalBean newHospitalBean){

        if (mView!=null){
            // The view's context must be an AdviceActivity, because any other context makes this
            // cast throw.
            AdviceActivity context= (AdviceActivity) mView.getContext();
            Intent intent=new Intent(context, OthersAdviceActivity.class);
            intent.putExtra("hospitalBean",newHospitalBean);
            context.startActivity(intent);


		}


    }

    public void searchAdvice(boolean isTempAdvice , NewHospitalBean newHospitalBean,String searchText){

        if (mView!=null){
            AdviceActivity context= (AdviceActivity) mView.getContext();
            Intent intent=new Intent(context, SearchAdviceActivity.class);
            intent.putExtra("hospitalBean",newHospitalBean);
            intent.putExtra("isTempAdvice",isTempAdvice);
            intent.putExtra("searchStr",searchText);
            context.startActivityForResult(intent,ADD_ADVICE_REQUEST);
        }


    }

    //清空搜索历史
    public void clearSearchHistory(){

        // Removes only the cached entry under "SearchAdviceHistory"; the stored advice list here
        // is untouched.
        CacheDataUtil.deleteCacheData("SearchAdviceHistory");

    }

    public void showAddedAdvice(NewHospitalBean newHospitalBean){


        if (newHospitalBean == null) {
            LogUtil.info(AdvicePresenter.class,"hospitalBean == null");
            return;
        }

        if (mView!=null){

            AdviceActivity context= (AdviceActivity) mView.getContext();
            Intent intent=new Intent(context, ConfirmAdviceActivity.class);
            intent.putExtra("adviceModelBeanList", (Serializable) adviceModelBeanList);
            intent.putExtra("hospitalBean",newHospitalBean);
            context.startActivityForResult(intent,CREATE_ADVICE_DRUG_REQUEST);

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null){
            LogUtil.info(AdvicePresenter.class,"data == null");
            return;
        }
        // Only the search request answered with 1004 is handled, and other codes are ignored. The
        // stored list is replaced even when the new one is null or empty, but the count is pushed
        // only when it has at least one item, so in that case the view keeps its old count.
        if(ADD_ADVICE_REQUEST == requestCode && ADD_ADVICE_RESULT == resultCode){
            adviceModelBeanList = (List<AdviceModelBean>) data.getSerializableExtra("adviceModelBeanList");
            if(adviceModelBeanList!=null && adviceModelBeanList.size() > 0){
                if (mView!=null){
                    mView.updateAddAdviceNum(adviceModelBeanList.size());
                }

            }
        }
    }

}
