/*
 * Re-arms SoloRequest's loading callback: message 1, which goToGooglePlay posts one second after
 * each click, sets loadingPending back to true.
 */
package home.solo.launcher.free.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LoadingResetHandler extends Handler {

    LoadingResetHandler(SoloRequest request, Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                SoloRequest.loadingPending = true;
                break;
        }
    }
}
