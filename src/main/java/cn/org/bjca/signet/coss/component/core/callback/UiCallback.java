package cn.org.bjca.signet.coss.component.core.callback;

/**
 * 自定义UI场景的回调接口，根据回调结果管理相关逻辑
 */
public interface UiCallback {
    /**
     * 结束流程回调
     */
    public void onFinish();

    /**
     * 激活用户回调
     *
     * @param userID 用户唯一标识ID
     */
    public void activeUser(String userID);

    /**
     * 显示提示消息回调
     *
     * @param message 提示消息字符串
     */
    public void showToast(String message);

    /**
     * 签名设置页面返回回调
     */
    public void signSettingBack();

    /**
     * 用户激活设备回调
     *
     * @param userID 用户唯一标识ID
     */
    public void userActiveDevice(String userID);

}
