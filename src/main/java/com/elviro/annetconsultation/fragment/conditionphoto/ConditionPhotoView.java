package com.elviro.annetconsultation.fragment.conditionphoto;

import com.elviro.annetconsultation.bean.PhotoModeAttachment;

import java.util.ArrayList;

/**
 * What the condition-photo page shows: the patient's photos, or null when there are none or the
 * load failed.
 */
public interface ConditionPhotoView {

    void showPhotos(ArrayList<PhotoModeAttachment> attachments);
}
