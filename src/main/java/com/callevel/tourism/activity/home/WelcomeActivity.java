/*
 * Splash screen that opens HomeActivity after three seconds, or at once when btGo is tapped, and
 * finishes itself either way.
 */
package com.callevel.tourism.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {

    private Timer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        splashTimer = new Timer();
        // The task runs on the Timer's own background thread once 3000 ms have passed.
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }
        }, 3000);
        findViewById(R.id.btGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so the scheduled task cannot start HomeActivity a second time.
                splashTimer.cancel();
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending task when the screen closes early; a second cancel after the button path
        // has no effect.
        splashTimer.cancel();
    }
}
