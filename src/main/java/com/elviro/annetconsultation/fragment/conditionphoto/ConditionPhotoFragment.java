/*
 * Shows a patient's condition photos in a two-column grid with pull-to-refresh, and opens a
 * full-screen viewer when a photo is tapped. In onCreateView the fragment reads orgCode and
 * patientSno from its arguments, creates a ConditionPhotoPresenterImpl, attaches itself as the
 * view and asks for photos. The presenter calls showPhotos back, which rebuilds the shared images
 * list that both the PhotoAdapter and openBigImage read. The presenter is detached in onDestroy so
 * late responses are dropped.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.PhotoAdapter;
import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class ConditionPhotoFragment extends Fragment implements ConditionPhotoView {

    private View rootView;
    private PhotoAdapter adapter;
    private RecycleEmptyView photoList;
    /**
     * Backing list for the adapter, refilled in place by showPhotos; openBigImage builds its URL
     * list from it, so grid positions and viewer positions match.
     */
    private final List<ImageBean> images = new ArrayList<>();
    private ConditionPhotoPresenterImpl presenter;
    private SwipeRefreshLayout refreshLayout;
    private String orgCode;
    private String patientSno;

    private void stopRefreshing(){
        if (null == refreshLayout) return;
        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    private void initViews(View view) {
        photoList = view.findViewById(R.id.rv_show_photo);
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        View viewEmpty = view.findViewById(R.id.ll_no_context);
        photoList.setEmptyView(viewEmpty);
        adapter = new PhotoAdapter(getContext(), images);
        photoList.setAdapter(adapter);
        // While the grid moves, the adapter is flagged as scrolling; once it is idle the flag is
        // cleared and every item is rebound.
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //newState==0静止状态
                if (newState == 0) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter.setOnItemClickListener(position -> openBigImage(position));
        refreshLayout = view.findViewById(R.id.srl_refresh_photo);
        //设置颜色
        final int[] colorResIds = new int[]{
                R.color.common_bg_blue
        };
        refreshLayout.setColorSchemeResources(colorResIds);
        refreshLayout.setOnRefreshListener(() -> loadData());
    }

    private void loadData() {
        // The spinner is stopped one second after the request starts, whatever the outcome,
        // because showPhotos never stops it and the presenter returns without any callback when
        // either id is blank.
        presenter.loadPhotos(orgCode, patientSno);
        //超时取消刷新
        refreshLayout.postDelayed(() -> stopRefreshing(),1000);
    }


    /**
     * The viewer gets every image URL in grid order plus the tapped index, so position 3 opens the
     * fourth URL of the list.
     */
    private void openBigImage(int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageBean bean : images) {
            urls.add(bean.getUrl());
        }

        Intent intent = new Intent(getContext(), ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", urls);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The two ids go into the arguments bundle under the same keys that onCreateView reads back.
     */
    public static ConditionPhotoFragment newInstance(String orgCode,String patientSno) {
        ConditionPhotoFragment fragment = new ConditionPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orgCode", orgCode);
        bundle.putString("patientSno", patientSno);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showPhotos(ArrayList<PhotoModeAttachment> attachments) {
        // The list is cleared first, so a null or empty result empties the grid instead of leaving
        // old photos; each attachment becomes an ImageBean with an empty first field and its
        // attachment URL.
        images.clear();
        if (attachments != null) {
            if (attachments.size() > 0) {
                for (PhotoModeAttachment photo : attachments) {
                    ImageBean url = new ImageBean("", photo.getAttachmentUrl());
                    images.add(url);
                }
                adapter.setData(images);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setData(images);
                adapter.notifyDataSetChanged();
            }
        }else {
            adapter.setData(images);
            adapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached in rootView, so setup and the first load run once per
        // fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_condition_photo, container, false);
            //初始化presenter
            presenter = new ConditionPhotoPresenterImpl();
            presenter.attachView(this);
            initViews(rootView);
            // Arguments are read after initViews but before the first load; the refresh listener
            // reads the same fields later.
            Bundle bundle = getArguments();
            if (null != bundle) {
                patientSno = bundle.getString("patientSno");
                orgCode = bundle.getString("orgCode");
            }
            presenter.loadPhotos(orgCode, patientSno);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the presenter's view cleared, any response that arrives after destruction returns
        // without touching the adapter.
        presenter.detachView();
    }
}
