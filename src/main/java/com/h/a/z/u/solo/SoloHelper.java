/*
 * Wraps the network SDK's request behind a static facade tied to one Activity. init creates or
 * reuses the shared SoloRequest. gotoGooglePlay moves a click onto that Activity's UI thread and
 * relays the SDK's success, loading and error callbacks to the caller's listener. onDestroy tears
 * the request down. Until init has run, both static fields are null and clicks do nothing.
 */
package com.h.a.z.u.solo;

import android.app.Activity;

import home.solo.launcher.free.sdk.network.SoloErrorListener;
import home.solo.launcher.free.sdk.network.SoloRequest;

public final class SoloHelper {

    private static SoloRequest mSoloRequest;
    private static Activity mContext;

    /**
     * banner点击回调
     */
    public interface SoloListener {

        /**
         * 成功跳转应用市场时回调
         */
        void onSuccess();

        /**
         * 正在跳转的时回调
         */
        void onLoading();

        /**
         * 跳转错误时回调
         */
        void onError();
    }

    /**
     * 必须在第一次创建时调用，传入的context必须是同一个
     */
    public static void init(Activity context) {
        // Only a different Activity leads to another SoloRequest.init call, and that call returns
        // the SDK's existing singleton while one is alive, so the source tag and ids take effect
        // only on first creation.
        if (mContext != context) {
            mContext = context;
            mSoloRequest = SoloRequest.init(context,"hl_game",608,571);
        }
    }
    /**
     * 点击后调用此方法跳转播放应用市场
     */
    public static void gotoGooglePlay(final SoloListener listener)
    {
        // Before init, the click is dropped silently and no callback fires.
        if (mSoloRequest != null && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK splits its callbacks across two listener types; each is mapped to
                    // the matching method of the caller's listener, and a null listener swallows
                    // them.
                    mSoloRequest.goToGooglePlay(new home.solo.launcher.free.sdk.network.SoloListener() {

                        @Override
                        public void onSuccess() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onLoading() {
                            if (listener != null) {
                                listener.onLoading();
                            }
                        }
                    }, new SoloErrorListener() {

                        @Override
                        public void onError() {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 参照onDestory
     * 当banner销毁时调用，不再回调banner数据
     * 一般是Activity的onDestory
     */
    public static void onDestroy() {
        if (mSoloRequest != null) {
            mSoloRequest.exit();
        }
    }
}
