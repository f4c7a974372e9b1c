/*
 * Drives the text overlay of a DICOM image viewer: patient, study, series and slice metadata,
 * orientation labels, window width/center, zoom, net speed and load progress. initView must run
 * first to bind the TextViews from the layout. The private helpers and several setters skip views
 * that are still null. setDicomViewAroundInfo fills the metadata views and showDicomViewAroundInfo
 * hides or refills them. The mbShow flag remembers the hidden state so later data refreshes hide
 * the views again. mbHeartBeatState is raised when an empty progress string is posted and cleared
 * by initView.
 */
package com.elviro.annetconsultation.bean;

import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class DicomViewAroundInfo {
    private TextView tv_dicomview_name_sex;
    private TextView tv_dicomview_birth_age;
    private TextView tv_dicomview_study_id;
    private TextView tv_dicomview_study_type;
    private TextView tv_dicomview_hospital_name;
    private TextView tv_dicomview_seriesdescription;
    private TextView tv_dicomview_bodypartexamined;
    private TextView tv_dicomview_study_start_time;
    private TextView tv_dicomview_study_time;
    private TextView tv_dicomview_up, tv_dicomview_left, tv_dicomview_right, tv_dicomview_below;
    private TextView tv_dicomview_netspeed;
    private TextView tv_dicomview_width;
    private TextView tv_dicomview_center;
    private TextView tv_dicomview_number;
    private TextView tv_dicomview_progress;
    private TextView tv_dicomview_zoom;
    private TextView tv_dicomview_slicelocation;
    private TextView tv_dicomview_slicethickness;
    private TextView tv_dicomview_rows_columns;
    private TextView tv_dicomview_position_5;

    /**
     * Becomes true only in setProgressDicomLoad when an empty progress string arrives. Only
     * initView sets it back to false.
     */
    private boolean mbHeartBeatState = false;
    /**
     * True by default and changed only through showDicomViewAroundInfo. setDicomViewAroundInfo
     * reads it to re-hide freshly filled views.
     */
    private boolean mbShow = true;

    /**
     * Hides the view with GONE when the text is blank, so the layout collapses around it.
     * Otherwise it shows the text, cut down to 21 characters plus "..." when longer than 22: a
     * 30-character value is displayed as 24 characters.
     */
    private void setTextView(TextView textview, String text) {
        if (null == textview) return;
        // The view is made visible first, so one hidden by an earlier blank value or by the hidden
        // mode reappears once it gets text.
        textview.setVisibility(View.VISIBLE);
        if (CommonUtil.isBlank(text)) {
            textview.setVisibility(View.GONE);
            return;
        }
        if (text.length() > 22) text = text.substring(0, 21) + "...";
        textview.setText(text);
    }

    /**
     * Despite its name, this uses GONE, so the view gives up its layout space.
     */
    private void setTextViewInvisible(TextView textview) {
        if (null == textview) return;
        textview.setVisibility(View.GONE);
    }

    public boolean GetHeartBeatState() {
        return mbHeartBeatState;
    }

    /**
     * Must be called before the setters, or they find null views. A layout without one of these
     * ids leaves that field null, which the null-checking helpers tolerate.
     */
    public void initView(View view) {
        tv_dicomview_name_sex = (TextView) view.findViewById(R.id.tv_dicomview_name_sex);
        tv_dicomview_birth_age = (TextView) view.findViewById(R.id.tv_dicomview_birth_age);
        tv_dicomview_study_id = (TextView) view.findViewById(R.id.tv_dicomview_study_id);
        tv_dicomview_study_type = (TextView) view.findViewById(R.id.tv_dicomview_study_type);
        tv_dicomview_hospital_name = (TextView) view.findViewById(R.id.tv_dicomview_hospital_name);
        tv_dicomview_seriesdescription = (TextView) view.findViewById(R.id.tv_dicomview_seriesdescription);
        tv_dicomview_bodypartexamined = (TextView) view.findViewById(R.id.tv_dicomview_bodypartexamined);
        tv_dicomview_study_start_time = (TextView) view.findViewById(R.id.tv_dicomview_study_start_time);
        tv_dicomview_study_time = (TextView) view.findViewById(R.id.tv_dicomview_study_time);

        tv_dicomview_up = (TextView) view.findViewById(R.id.tv_dicomview_up);
        tv_dicomview_left = (TextView) view.findViewById(R.id.tv_dicomview_left);
        tv_dicomview_right = (TextView) view.findViewById(R.id.tv_dicomview_right);
        tv_dicomview_below = (TextView) view.findViewById(R.id.tv_dicomview_below);

        tv_dicomview_netspeed = (TextView) view.findViewById(R.id.tv_dicomview_netspeed);
        tv_dicomview_width = (TextView) view.findViewById(R.id.tv_dicomview_width);
        tv_dicomview_center = (TextView) view.findViewById(R.id.tv_dicomview_center);
        tv_dicomview_number = (TextView) view.findViewById(R.id.tv_dicomview_number);
        tv_dicomview_progress = (TextView) view.findViewById(R.id.tv_dicomview_progress);
        tv_dicomview_zoom = (TextView) view.findViewById(R.id.tv_dicomview_zoom);

        tv_dicomview_position_5 = view.findViewById(R.id.tv_dicomview_position_5);
        tv_dicomview_slicelocation = (TextView) view.findViewById(R.id.tv_dicomview_slicelocation);
        tv_dicomview_slicethickness = (TextView) view.findViewById(R.id.tv_dicomview_slicethickness);
        tv_dicomview_rows_columns = (TextView) view.findViewById(R.id.tv_dicomview_rows_columns);
        mbHeartBeatState = false;
    }

    public void setCurrentPlay(String CurrentPlay) {
        UiUtils.setTextSafe(tv_dicomview_number, CurrentPlay);
    }

    public void setDicomViewAroundInfo(DicomViewAroundParam DicomViewAround) {
        //设置基本信息
        String patientName_sex = "";
        // Name and gender are joined with a space. With a blank name and gender "F", the text is "
        // F", which is not blank and so is shown with a leading space.
        boolean isPatientName = CommonUtil.isBlank(DicomViewAround.getPatientName());
        if (!isPatientName) patientName_sex += DicomViewAround.getPatientName();
        if (!CommonUtil.isBlank(DicomViewAround.getPatientGender()))
            patientName_sex += " " + DicomViewAround.getPatientGender();
        setTextView(tv_dicomview_name_sex, patientName_sex);
        // The birth date and age are concatenated without blank checks, so the string always has
        // at least "()" and this view is never hidden. A null part shows as the text null.
        setTextView(tv_dicomview_birth_age, DicomViewAround.getPatientBirthDate() + "(" + DicomViewAround.getPatientAge() + ")");
        setTextView(tv_dicomview_study_id, DicomViewAround.getPatientId());

        String study_type = "";
        // Modality and manufacturer are joined with "-": "CT" and "Vendor" give "CT-Vendor", and a
        // blank modality leaves "-Vendor".
        if (!CommonUtil.isBlank(DicomViewAround.getModality())) study_type += DicomViewAround.getModality();
        if (!CommonUtil.isBlank(DicomViewAround.getManufacturer())) {
            study_type += "-" + DicomViewAround.getManufacturer();
        }
        setTextView(tv_dicomview_study_type, study_type);
        setTextView(tv_dicomview_hospital_name, DicomViewAround.getInstitutionName());
        setTextView(tv_dicomview_seriesdescription, DicomViewAround.getSeriesDescription());
        setTextView(tv_dicomview_bodypartexamined, DicomViewAround.getBodyPartExamined());

        // Date and time are joined by a space only when both are present: "20200101" plus "0930"
        // gives "20200101 0930".
        String studyStart = CommonUtil.isBlank(DicomViewAround.getStudyDate()) ? "" : DicomViewAround.getStudyDate();
        if (!CommonUtil.isBlank(DicomViewAround.getStudyTime()))
            studyStart += (studyStart.isEmpty() ? "" : " ") + DicomViewAround.getStudyTime();
        setTextView(tv_dicomview_study_start_time, studyStart);
        String time = DicomViewAround.getContentDate();
        String contenttime = DicomViewAround.getContentTime();
        // Only three of the four blank/non-blank cases are handled. When only the content date is
        // present, time keeps that date alone.
        if (CommonUtil.isBlank(time) && CommonUtil.isBlank(contenttime)) time = "";
        else if (CommonUtil.isBlank(time) && !CommonUtil.isBlank(contenttime)) time = contenttime;
        else if (!CommonUtil.isBlank(time) && !CommonUtil.isBlank(contenttime)) time += " " + contenttime;
        setTextView(tv_dicomview_study_time, time);
        // Restores the zoom label, which the hidden mode sets to GONE.
        if (null != tv_dicomview_zoom) {
            tv_dicomview_zoom.setVisibility(View.VISIBLE);
        }
        String SliceLocation = DicomViewAround.getSliceLocation();
        // The prefixes label each value, e.g. slice location "12.5" becomes "SL:12.5". A blank
        // value becomes "" and the view is hidden.
        if (CommonUtil.isBlank(SliceLocation)) SliceLocation = "";
        else SliceLocation = "SL:" + SliceLocation;
        setTextView(tv_dicomview_slicelocation, SliceLocation);

        String SliceThickness = DicomViewAround.getSliceThickness();
        if (CommonUtil.isBlank(SliceThickness)) SliceThickness = "";
        else SliceThickness = "ST:" + SliceThickness;
        setTextView(tv_dicomview_slicethickness, SliceThickness);
        String resolution = "";
        // Both rows and columns must be present: 512 and 512 give "RES:512 x 512". Otherwise the
        // resolution view is hidden.
        if (!CommonUtil.isBlank(DicomViewAround.getRows()) && !CommonUtil.isBlank(DicomViewAround.getColumns()))
            resolution = "RES:" + DicomViewAround.getRows() + " x " + DicomViewAround.getColumns();
        setTextView(tv_dicomview_rows_columns, resolution);
        // Array order is left, up, right, below, with an optional fifth label. With fewer than
        // four entries or a null array, the orientation labels keep their previous text and
        // visibility.
        String[] position = DicomViewAround.getPatientPosition();
        if (null != position && position.length >= 4) {
            String L = position[0];
            String U = position[1];
            String R = position[2];
            String B = position[3];
            setTextView(tv_dicomview_left, L);
            setTextView(tv_dicomview_up, U);
            setTextView(tv_dicomview_right, R);
            setTextView(tv_dicomview_below, B);

            if (position.length >= 5) {
                String position_5 = position[4];
                setTextView(tv_dicomview_position_5, position_5);
            } else {
                setTextViewInvisible(tv_dicomview_position_5);
            }
        }

        // In hidden mode the views just filled are hidden again. This call does not recurse,
        // because false takes the hiding branch.
        if (!mbShow) showDicomViewAroundInfo(false, DicomViewAround);
    }

    public void setNetSpeed(String NetSpeed) {
        UiUtils.setTextSafe(tv_dicomview_netspeed, NetSpeed);
    }

    /**
     * INVISIBLE keeps the label's space, unlike the GONE used by the other helpers.
     */
    public void setNetSpeedVisibility(boolean mbView) {
        if (null != tv_dicomview_netspeed) {
            tv_dicomview_netspeed.setVisibility(mbView ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The value must not be null, because isEmpty is called on it. An empty string hides the
     * progress view through setTextView and raises mbHeartBeatState.
     */
    public void setProgressDicomLoad(String ProgressDicomLoad) {
        if (null != tv_dicomview_progress) {
            setTextView(tv_dicomview_progress, ProgressDicomLoad);
            if (ProgressDicomLoad.isEmpty()) mbHeartBeatState = true;
        }
    }

    public void setProgressDicomLoadGONE() {
        setTextViewInvisible(tv_dicomview_progress);
    }

    /**
     * The value is prefixed, so "1.5" is shown as "Zoom:1.5".
     */
    public void setZoomRate(String zoomRate) {
        UiUtils.setTextSafe(tv_dicomview_zoom, "Zoom:" + zoomRate);
    }

    /**
     * true re-renders everything from the given param, so the param must not be null then. false
     * hides the metadata, orientation, zoom and slice views but leaves the net speed, window,
     * number and progress views alone.
     */
    public void showDicomViewAroundInfo(boolean mbShow, DicomViewAroundParam DicomViewAround) {
        this.mbShow = mbShow;
        if (mbShow) {
            setDicomViewAroundInfo(DicomViewAround);
        } else {
            setTextViewInvisible(tv_dicomview_name_sex);
            setTextViewInvisible(tv_dicomview_birth_age);
            setTextViewInvisible(tv_dicomview_study_id);
            setTextViewInvisible(tv_dicomview_study_type);
            setTextViewInvisible(tv_dicomview_hospital_name);
            setTextViewInvisible(tv_dicomview_seriesdescription);
            setTextViewInvisible(tv_dicomview_bodypartexamined);
            setTextViewInvisible(tv_dicomview_study_start_time);
            setTextViewInvisible(tv_dicomview_study_time);
            setTextViewInvisible(tv_dicomview_left);
            setTextViewInvisible(tv_dicomview_up);
            setTextViewInvisible(tv_dicomview_right);
            setTextViewInvisible(tv_dicomview_below);
            setTextViewInvisible(tv_dicomview_zoom);
            setTextViewInvisible(tv_dicomview_position_5);
            setTextViewInvisible(tv_dicomview_slicelocation);
            setTextViewInvisible(tv_dicomview_slicethickness);
            setTextViewInvisible(tv_dicomview_rows_columns);
        }

    }

    /**
     * The parameters arrive width first but are written center first. Each value goes to its own
     * view without a prefix.
     */
    public void showDicomWinWidth_WinCenterValue(String WinWidthValue, String WinCeterValue) {
        UiUtils.setTextSafe(tv_dicomview_center, WinCeterValue);
        UiUtils.setTextSafe(tv_dicomview_width, WinWidthValue);
    }

}
