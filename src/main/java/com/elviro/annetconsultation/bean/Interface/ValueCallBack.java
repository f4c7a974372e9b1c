package com.elviro.annetconsultation.bean.Interface;

/**
 * 带类型的请求结果回调。
 *
 * @param <T> 成功时返回的数据类型
 */
public interface ValueCallBack<T> {

    void onSuccess(T value);

    void onError(int code, String message);
}
