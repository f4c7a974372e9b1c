/*
 * Untyped result callback; success receivers must cast the object they get.
 */
package com.elviro.annetconsultation.bean.Interface;

/**
 * 请求结果回调：成功时带回解析出的对象，失败时带回错误描述。
 */
public interface ResponseCallBack {

    void successCallBack(Object object);

    void failCallBack(String errInfo);
}
