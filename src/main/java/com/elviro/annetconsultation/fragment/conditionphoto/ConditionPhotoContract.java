/*
 * Pairs a presenter that loads a patient's photo attachments by organisation code and patient
 * number with a view that receives the list.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.PhotoModeAttachment;

import java.util.ArrayList;

public class ConditionPhotoContract {

    interface Presenter {
        void loadingData(String orgCode, String patientSno);

        void attachView(View view);

        void detachView();
    }

    interface View {

        void updatePhoto(ArrayList<PhotoModeAttachment> photoModeAttachments);
    }

}
