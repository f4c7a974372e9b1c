/*
 * Shows a full-screen dialog that lists labelled text values, either as editable fields or,
 * outside edit mode, as read-only rows that can be tapped. The caller passes the labels, values,
 * heading, mode and selected index to setup before the view is created, and initViews then runs
 * setData to size values to the labels. Edits are written straight into values, and typing enables
 * the commit button only while at least one value is non-blank. Commit and row taps are sent to
 * the hosting activity, and only if it implements EditListListener.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

/**
 * 简单编辑列表选择基类
 */
public class SimpleEditListDialogFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private Button commitButton;
    private RecyclerView.Adapter adapter;
    private ArrayList<String> titles;
    private String title;
    /**
     * Holds one entry per title once setData has run; edits from the rows are written into it in
     * place.
     */
    protected String[] values;
    private boolean editMode = true;
    /**
     * Never changed here; it is passed back unchanged to the listener on commit and on each row
     * tap.
     */
    protected int selectedIndex;

    private void commit() {
        // If the activity does not implement EditListListener, nothing is reported and the dialog
        // stays open.
        if (this.getActivity() != null && this.getActivity() instanceof EditListListener) {
            ((EditListListener) this.getActivity()).onCommit(values, selectedIndex);
            this.dismiss();
        }
    }


    private void closeDialog(View view) {
        this.dismiss();
    }


    private void onCommitClicked(View view) {
        this.commit();
    }


    public static Fragment newInstance() {
        return new SimpleEditListDialogFragment();
    }

    /**
     * A null array disables commit. Otherwise the loop stops at the first value that
     * CommonUtil.isBlank rejects and enables the button; if there is none, the button is disabled.
     */
    private void updateCommitState() {
        if (values == null) {
            commitButton.setEnabled(false);
            return;
        }

        boolean textState = false;
        for (String value : values) {
            if (!CommonUtil.isBlank(value)) {
                textState = true;
                break;
            }
        }
        commitButton.setEnabled(textState);
    }

    protected void initViews(View root) {

        closeButton = root.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::closeDialog);
        TextView titleView = root.findViewById(R.id.tv_title);
        titleView.setText(title);
        recyclerView = (RecycleEmptyView) root.findViewById(R.id.rv_list);
        commitButton = root.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this::onCommitClicked);

        adapter = new EditListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs after the adapter exists, because setData ends with notifyDataSetChanged. It also
        // replaces the array given to setup with a copy sized to titles.
        setData(titles, values);
    }

    /**
     * With null or empty titles, the stored titles and values are left as they were. Otherwise
     * values becomes a new array of titles.size() entries, holding as many inputs as fit: 3 titles
     * with 2 values leaves slot 2 null, and 2 titles with 3 values drops the third. The adapter
     * must already exist.
     */
    public void setData(ArrayList<String> titles, String[] values) {
        if (titles != null && titles.size() > 0) {
            this.titles = titles;
            this.values = new String[titles.size()];
            if (values != null) {
                for (int i = 0; i < values.length && i < this.values.length; i++) {
                    this.values[i] = values[i];
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An index at or past the end of values is ignored; only the changed row is rebound.
     */
    public void updateValue(String value, int index) {
        if (values != null && values.length > index) {
            values[index] = value;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Only stores the arguments. Call it before the view is first created, because initViews reads
     * these fields just once, at that point.
     */
    public void setup(ArrayList<String> titles, String[] values, String title, boolean editMode, int selectIndex) {
        this.titles = titles;
        this.values = values;
        this.selectedIndex = selectIndex;
        this.editMode = editMode;
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_fragmen_simple_edit_list_base,
                    container, false);
            initViews(rootView);
        }

        return rootView;
    }

    public interface EditListListener {
        void onItemClick(int position, int selectIndex);

        void onCommit(String[] values, int index);
    }

    class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.EditItemHolder> {
        @Override
        public void onBindViewHolder(@NonNull EditItemHolder vh, int position) {
            // The tag must be set before the setText calls below, because setText fires the row's
            // TextWatcher, which uses the tag to choose the slot in values to write back.
            vh.itemView.setTag(position);
            vh.titleView.setText(titles.get(position));
            // That write-back also runs updateCommitState, so each bind refreshes the commit
            // button, and a null value is read back from the field as an empty string.
            vh.editView.setText(values[position]);
            vh.contentView.setText(values[position]);
            // Edit mode shows the EditText and read mode the plain TextView; both always hold the
            // same value.
            if (editMode) {
                vh.contentView.setVisibility(View.GONE);
                vh.editView.setVisibility(View.VISIBLE);
            } else {
                vh.contentView.setVisibility(View.VISIBLE);
                vh.editView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public EditItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_simple_edit, viewGroup, false);

            return new EditItemHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // The row count follows titles, so values needs at least as many entries, which
            // setData ensures.
            return titles == null ? 0 : titles.size();
        }

        class EditItemHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView contentView;
            private final EditText editView;

            public EditItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this::onItemClicked);
                titleView = itemView.findViewById(R.id.tv_title);
                contentView = itemView.findViewById(R.id.tv_content);
                editView = itemView.findViewById(R.id.tv_edit_content);
                editView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each keystroke is written straight into values, so the array sent on
                        // commit already holds the latest text without a separate save step.
                        values[(int) itemView.getTag()] = s.toString();
                        updateCommitState();
                    }
                });

            }

            private void onItemClicked(View view) {
                // Row taps are reported only in read mode, with the row index taken from the tag
                // set in onBindViewHolder.
                if (editMode) {
                    return;
                }
                if (getActivity() != null && getActivity() instanceof EditListListener) {
                    ((EditListListener) getActivity()).onItemClick((int) view.getTag(), selectedIndex);
                }
            }



        }
    }
}
