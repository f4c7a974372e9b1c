/*
 * Defines the lookup screen's contract for five dictionary searches. Each presenter search method
 * pairs with one view update: searchDiagnostic with updateDiagnostic, searchPreoperativeDiagnosis
 * with updatePreoperativeDiagnosis, searchSurgeryName with updateSurgeryName, searchFrequencyCode
 * with updateFrequencyCode, and searchCheckingAim with updateCheckingAim. Diagnostics come back as
 * plain strings and the others as typed dictionary beans.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SimpleSearchContract {
    interface View extends BaseView {
        void updateDiagnostic(List<String> diagnosticList);
        void updatePreoperativeDiagnosis(List<SurgicalDiagnosis> surgicalDiagnoses);
        void updateSurgeryName(List<SurgeryBaseInfo> surgeryBaseInfos);
        void updateFrequencyCode(List<FrequencyMedication> frequencyMedications);
        void updateCheckingAim(List<CodeName> codeNames);
    }

    interface Presenter extends BasePresenter<View> {
        void searchDiagnostic(String inputStr);
        void searchPreoperativeDiagnosis(String inputStr);
        void searchSurgeryName(String inputStr);
        void searchFrequencyCode(String inputStr);
        void searchCheckingAim(String inputStr);
    }
}
