/*
 * Runs the five dictionary lookups for the search screen and pushes the results to the view. Four
 * of them go through BackstageInterface, whose callback gives a success flag and a response that
 * XmlUtil parses into beans. A failed request becomes an empty list, so the view gets a list
 * either way. searchDiagnostic instead builds its list locally.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通诊断,手术诊断,手术名称,检查目的,频次编码查询
 */
public class SimpleSearchPresenter extends BasePresenterImpl<SimpleSearchContract.View> implements SimpleSearchContract.Presenter {
    @Override
    public void searchDiagnostic(String inputStr) {
        // Ignores inputStr and builds fifteen entries, each the fixed prefix followed by an index
        // from 0 through 14.
        List<String> diagnosticList = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            diagnosticList.add("假描述：" + i);
        }
        mView.updateDiagnostic(diagnosticList);
    }

    @Override
    public void searchPreoperativeDiagnosis(String inputStr) {
        // With no view attached the request is not sent at all; the callback checks again because
        // the view can go away while the request is pending.
        if (mView == null){
            return;
        }
        BackstageInterface.requestSurgicalDiagnosis(inputStr, (isSuccess, response) -> {
            List<SurgicalDiagnosis> surgicalDiagnoses;
            if (isSuccess){
                surgicalDiagnoses = XmlUtil.parseSurgicalDiagnosis(response);
            }else {
                // 失败时返回空列表
                surgicalDiagnoses = new ArrayList<>();
            }
            if (mView != null){
                mView.updatePreoperativeDiagnosis(surgicalDiagnoses);
            }
        });
    }

    @Override
    public void searchSurgeryName(String inputStr) {
        // Uses the same two-step view check as searchPreoperativeDiagnosis, but the reply is
        // parsed into SurgeryBaseInfo items.
        if (mView == null){
            return;
        }
        BackstageInterface.requestSurgeryBaseInfo(inputStr, (isSuccess, response) -> {
            List<SurgeryBaseInfo> surgicalDiagnoses;
            if (isSuccess){
                surgicalDiagnoses = XmlUtil.parseSurgeryBaseInfo(response);
            }else {
                // 失败时返回空列表
                surgicalDiagnoses = new ArrayList<>();
            }
            if (mView != null){
                mView.updateSurgeryName(surgicalDiagnoses);
            }
        });
    }

    @Override
    public void searchCheckingAim(String inputStr) {
        // Unlike the two searches above, the request is always sent and the view is checked only
        // once the reply arrives; without a view, the reply is dropped before parsing.
        BackstageInterface.requestECTCheckGoals(inputStr, (isSuccess, response) -> {
            if (mView == null){
                return;
            }
            List<CodeName> codeNames;
            if (isSuccess){
                codeNames = XmlUtil.parseCodeName(response);
            }else {
                // 失败时返回空列表
                codeNames = new ArrayList<>();
            }
            mView.updateCheckingAim(codeNames);
        });
    }

    @Override
    public void searchFrequencyCode(String inputStr) {
        // inputStr is not passed on: the whole frequency list is requested, so every query
        // produces the same server request.
        BackstageInterface.requestFrequencyCode((isSuccess, response) -> {
            List<FrequencyMedication> frequencyMedications;
            if (isSuccess){
                frequencyMedications = XmlUtil.parseFrequencyMedication(response);
            }else {
                // 失败时返回空列表
                frequencyMedications = new ArrayList<>();
            }
            if (mView != null){
                mView.updateFrequencyCode(frequencyMedications);
            }
        });
    }
}
