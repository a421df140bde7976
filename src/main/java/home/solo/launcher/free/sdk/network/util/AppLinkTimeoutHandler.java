/*
 * Handler for the two link timeouts. What 1 moves preparation on to the following app link with
 * msg.obj as the Context. What 2 marks later redirects as not to be opened and reports an error to
 * the current SoloRequest. Both are ignored once NetworkUtils.exit is set.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import home.solo.launcher.free.sdk.network.SoloRequest;

final class AppLinkTimeoutHandler extends Handler {

    AppLinkTimeoutHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (NetworkUtils.exit) {
            return;
        }
        switch (msg.what) {
            case 1:
                // 下一个链接转换超时，加载再下一个
                NetworkUtils.loadNextAppLink((Context) msg.obj, true);
                break;
            case 2:
                // 打开链接超时，之后跳转到的链接不再打开
                NetworkUtils.skipNextOpen = true;
                SoloRequest.mSoloRequest.onError();
                break;
        }
    }
}
