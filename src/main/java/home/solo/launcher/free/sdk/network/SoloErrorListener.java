/*
 * Single-method callback for signalling that a jump could not be made.
 */
package home.solo.launcher.free.sdk.network;

public interface SoloErrorListener {

    /**
     * 因为程序错误或网络原因导致不能跳转时回调
     */
    public void onError();
}
