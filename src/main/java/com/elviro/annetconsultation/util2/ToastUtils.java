/*
 * Static forwarders onto ToastUtil's message methods. show, showToast and showShort all call
 * showMessage, while success and failure use their own inherited methods.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.utils.ToastUtil;

/**
 * 提示信息：utils.ToastUtil的新名字，新代码调用的几种写法都落到它的showMessage上
 */
public class ToastUtils extends ToastUtil {

    public static void show(String msg) {
        showMessage(msg);
    }

    public static void showToast(String msg) {
        showMessage(msg);
    }

    public static void showShort(String msg) {
        showMessage(msg);
    }

    public static void showSuccess(String msg) {
        showSuccessMessage(msg);
    }

    public static void showFailure(String msg) {
        showErrMessage(msg);
    }
}
