package com.dranemex.motonet.activities;

import android.os.Bundle;
import android.view.View;

import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;

/**
 * Tells the user there is no connection. Retry goes back to the splash, which checks again.
 */
public class NoInternetActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(SplashActivity.class, ANIMATION_RIGHT_TO_LEFT);
            }
        });
    }
}
