/*
 * Callbacks SoloRequest fires when a click reaches the store or is still resolving.
 */
package home.solo.launcher.free.sdk.network;

public interface SoloListener {

    /**
     * 成功跳转应用市场时回调
     */
    public void onSuccess();
    /**
     * 正在跳转的时回调
     */
    public void onLoading();
}
