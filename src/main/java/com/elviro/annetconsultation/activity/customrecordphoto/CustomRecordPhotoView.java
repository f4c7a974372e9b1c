package com.elviro.annetconsultation.activity.customrecordphoto;

/**
 * 自定义病历详情页的view：即本包契约里的View，presenter只用到它的getContext
 */
public interface CustomRecordPhotoView extends CustomRecordPhotoContract.View {
}
