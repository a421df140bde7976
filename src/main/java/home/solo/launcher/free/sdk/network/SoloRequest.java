/*
 * Singleton that fetches the promoted-app list and turns a click into a Play Store visit. init
 * builds the single instance, whose constructor builds the list URL, starts the fetch and
 * registers a receiver for package-added broadcasts. goToGooglePlay then branches on requestState,
 * and exit undoes that setup and clears the singleton. Listeners and several flags are static, so
 * they are shared by whichever instance is current and outlive exit.
 */
package home.solo.launcher.free.sdk.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import home.solo.launcher.free.sdk.network.util.DeviceUtils;
import home.solo.launcher.free.sdk.network.util.GZipRequest;
import home.solo.launcher.free.sdk.network.util.LogUtils;
import home.solo.launcher.free.sdk.network.util.NetworkUtils;
import home.solo.launcher.free.sdk.network.util.YeahMobiUrlBuilder;

import java.util.ArrayList;

public class SoloRequest {

    public static boolean            IS_GOOGLE_PLAT_INSTALL = false;
    public static String             client_source;
    public static SoloRequest        mSoloRequest;
    public static SoloListener       listener;
    public static SoloErrorListener  errorListener;

    /**
     * Lets onError reach the listener at most once per click; goToGooglePlay re-arms it.
     */
    private static boolean           errorPending           = true;
    /**
     * Gates onLoading to one call until LoadingResetHandler sets it true again, one second after
     * the latest click.
     */
    static boolean					 loadingPending			= true;
    /**
     * openAppstore does nothing unless a click has set this; construction and exit clear it, so a
     * failed fetch alone never opens the store.
     */
    static boolean                   storeOpenEnabled       = false;
    /**
     * Round-robin cursor into NetworkUtils.mNativeList for fallback links; being static, it
     * carries across instances.
     */
    private static int               nativeIndex            = 0;
    private static boolean			 receiverRegistered		= false;

    ArrayList                        pickItems;
    ArrayList                        installedItems;
    Context                          context;
    /**
     * Starts at 2 because the constructor launches the fetch at once; PicksErrorListener moves it
     * to 3.
     */
    int                              requestState           = 2;
    String                           countryCode;

    private String                   url;
    private RequestQueue            requestQueue;
    private static long appId;
    private static long siteId;
    private Handler                 handler                = new LoadingResetHandler(this, Looper.myLooper());
    private int                     page                   = 1;
    private int                     pageSize               = 10;
    private int                     versionCode		       = 113;
    private ADInstallReceive installReceiver;

    private SoloRequest(){}
    private SoloRequest(Context context, String client_source) {
        this.context = context;
        this.client_source = client_source;
        // 判断google play是否安装
        IS_GOOGLE_PLAT_INSTALL = DeviceUtils.isApkInstalled(context, "com.android.vending");
        pickItems = new ArrayList();
        installedItems = new ArrayList();
        // 初始化固定链接
        NetworkUtils.initNativeLink(context);
        // Clears the stop flag a previous exit left set; while it is set, openAppLink and
        // startStoreIntent do nothing.
        NetworkUtils.exit = false;
        countryCode = DeviceUtils.getCountryISOCode(this.context);
        // With page 1 and size 10 the query carries page, size, the country code as campaign,
        // category apps and version_code 113; the builder's output is then appended directly.
        url = NetworkUtils.URL_SOLO_APPS + "?page=" + page + "&size=" + pageSize + "&campaign=" + countryCode
                + "&category=apps&"+"version_code="+versionCode;
        YeahMobiUrlBuilder urlBuilder = new YeahMobiUrlBuilder(this.context, appId, siteId);
        this.url += urlBuilder.buildUrlString();

        storeOpenEnabled = false;

        // The fetch starts before the receiver is registered; its result arrives asynchronously
        // through PicksResponseListener or PicksErrorListener.
        loadSoloPicks();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (installReceiver == null) {
            installReceiver = new ADInstallReceive();
        }
        this.context.registerReceiver(installReceiver, filter);
        receiverRegistered = true;
    }

    private void loadSoloPicks() {
        LogUtils.i("", "====loadSoloPicks===" + url);
        if (url == null || url.equals("")) {
            return;
        }
        GZipRequest picksRequest = new GZipRequest(Request.Method.GET, url, new PicksResponseListener(this),
                new PicksErrorListener(this));
        addToRequestQueue(picksRequest);
    }
    private void cancelRequests() {
        // Every request added through addToRequestQueue carries the tag REQUEST, so this cancels
        // list, impression and click-report requests alike.
        getRequestQueue().cancelAll("REQUEST");
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }
    /**
     * Returns the live instance if there is one, ignoring this call's context, source and ids. The
     * ids are stored before construction because the constructor reads them to build the URL.
     */
    public static SoloRequest init(Context context, String client_source, int appId, int siteId) {
        if (mSoloRequest == null) {
            SoloRequest.appId = appId;
            SoloRequest.siteId = siteId;
            mSoloRequest = new SoloRequest(context, client_source);
        }
        return mSoloRequest;
    }
    public void addToRequestQueue(Request request) {
        request.setTag("REQUEST");
        getRequestQueue().add(request);
    }
    public void exit() {
        LogUtils.i("", "====exit");
        NetworkUtils.exit();
        cancelRequests();
        requestQueue.stop();
        if (installReceiver != null&&receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(installReceiver);
        }

        storeOpenEnabled = false;
        if (pickItems != null) {
            pickItems.clear();
            pickItems = null;
        }
        if (installedItems != null) {
            installedItems.clear();
            installedItems = null;
        }


        // Clearing the singleton lets the next init build a fresh instance.
        mSoloRequest = null;
    }

    /**
     * 点击时调用，前往google play
     *
     * @param listener      前往google play前一次回调
     * @param errorListener 因为程序错误或网络原因导致不能跳转时回调
     */
    public void goToGooglePlay(SoloListener listener,
                               SoloErrorListener errorListener) {
        LogUtils.i("goToGooglePlay", "===requestSucceed:" + requestState + "  position:" + NetworkUtils.mChangeLinkPosition);
        // A null or empty source makes the click a no-op with no callback.
        if (client_source == null || client_source.equals("")) {
            return;
        }
        // Each click re-arms the one-shot error callback, allows fallback store opening and
        // restarts the one-second timer that re-arms onLoading.
        errorPending = true;
        storeOpenEnabled = true;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        SoloRequest.listener = listener;
        SoloRequest.errorListener = errorListener;
		/* 1，从服务器得到链接信息
		 * 2，解析json中
		 * 3，获取服务器链接出现问题
		 */
        if (requestState == 1) {
            // 打开实际应该跳转的链接
            NetworkUtils.openAppLink(context, true);
            // 准备下一个app跳转链接 并请求
            NetworkUtils.loadNextAppLink(context, false);
        } else if (requestState == 3) {
            // After a failed fetch, a click resets to loading, drops outstanding requests and
            // fetches the list again rather than opening a link itself.
            requestState = 2;
            cancelRequests();
            loadSoloPicks();
        } else if (requestState == 2) {
            // While the list is still loading, only onLoading is signalled, and only if
            // loadingPending was re-armed since the previous call.
            onLoading();
        }
    }
    public void onError() {
        if (errorListener != null && errorPending) {
            errorPending = false;
            errorListener.onError();
        }
    }

    public void onLoading() {
        if (listener != null && loadingPending) {
            loadingPending = false;
            listener.onLoading();
        }
    }

    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * mNativeList中的链接跳转
     * 如果都网络问题，且google play未安装，那么不弹出
     */
    public void openAppstore() {
        if (storeOpenEnabled) {
            NetworkUtils.openAppStore(context, nativeIndex);
            // With three fallback entries the index goes 0, 1, 2 and wraps back to 0, so
            // successive failures cycle through them.
            if (++nativeIndex >= NetworkUtils.mNativeList.size()) {
                nativeIndex = 0;
            }
        }
    }
}
