/*
 * Sample host Activity. onCreate initialises SoloHelper and then builds a banner button whose
 * clicks call SoloHelper.gotoGooglePlay. Each callback appends its name to callbacks so the order
 * can be checked. onDestroy tells SoloHelper to stop before the Activity's own teardown.
 */
package com.h.a.z.u.solo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: a game's Activity that starts the SDK, hands it a banner click and stops it.
 */
public class ExampleActivity extends Activity {

    /** What the SDK called back, in order. */
    public final List<String> callbacks = new ArrayList<String>();
    /**
     * SoloRequestTest clicks this through performClick.
     */
    public Button banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoloHelper.init(this);

        banner = new Button(this);
        banner.setText("Play now");
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click passes a new listener, but all of them write into the same callbacks
                // list.
                SoloHelper.gotoGooglePlay(new SoloHelper.SoloListener() {
                    @Override
                    public void onSuccess() {
                        callbacks.add("success");
                    }

                    @Override
                    public void onLoading() {
                        callbacks.add("loading");
                    }

                    @Override
                    public void onError() {
                        callbacks.add("error");
                    }
                });
            }
        });
        setContentView(banner);
    }

    @Override
    protected void onDestroy() {
        SoloHelper.onDestroy();
        super.onDestroy();
    }
}
