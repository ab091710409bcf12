/*
 * Entry screen that restores the saved user, clears the app notification and then routes to the
 * next screen. onCreate parses the stored JSON into the shared AppData.gUserInfo. onResume opens
 * home at once when launched from a notification, or a no-internet screen when offline, and
 * otherwise posts a delayed message. The handler for that message picks intro on first run, login
 * when the user id is -1, or home otherwise. The pending message is removed on each resume and on
 * destroy.
 */
package com.dranemex.motonet.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranemex.motonet.AppData;
import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;
import com.dranemex.motonet.model.UserInfo;
import com.dranemex.utils.StorageUtils;
import com.dranemex.utils.Utils;

import java.lang.reflect.Type;

public class SplashActivity extends BaseFragmentActivity {

    Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The app directory is created before anything that might write to it.
        StorageUtils.makeAppDirectory(this);

        String strUserinfo = AppData.getGSONData(this, AppData.PREFERENCE_USER_INFO);
        // An empty stored string installs a fresh UserInfo. A non-empty string only replaces
        // gUserInfo when it parses to a user whose id is not -1.
        if (!TextUtils.isEmpty(strUserinfo)) {
            // The TypeToken supplies the target Type that Gson needs to build a UserInfo from the
            // JSON.
            Type type = new TypeToken<UserInfo>() {}.getType();
            UserInfo userInfo = mGson.fromJson(strUserinfo, type);
            if (userInfo != null) {
                if (userInfo.userid != -1) {
                    AppData.gUserInfo = userInfo;
                }
            }
        } else
            AppData.gUserInfo = new UserInfo();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app notification when the app opens.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A first-run time of 0 means none has been stored. Recording the current time
                // right after makes later launches skip the intro.
                if (AppData.getFirstRunTime(SplashActivity.this) == 0) {
                    showActivity(IntroActivity.class, ANIMATION_RIGHT_TO_LEFT);
                    AppData.setFirstRunTime(SplashActivity.this, System.currentTimeMillis());
                } else if (AppData.gUserInfo.userid == -1)
                    showActivity(LoginActivity.class, ANIMATION_RIGHT_TO_LEFT);
                else
                    showActivity(HomeActivity.class, ANIMATION_RIGHT_TO_LEFT);
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Clearing any pending message first keeps a repeated resume from queuing a second
        // navigation.
        mHandler.removeMessages(0);
        // The notification extra and the connectivity check both navigate straight away, so the
        // delayed message is only posted when neither applies.
        if (getIntent().getBooleanExtra("Notification", false))
            showActivity(HomeActivity.class, ANIMATION_RIGHT_TO_LEFT);
        else if (!Utils.isConnectingToInternet(this))
            showActivity(NoInternetActivity.class, ANIMATION_RIGHT_TO_LEFT);
        else
            mHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    @Override
    public void onDestroy() {
        // Removing the message before teardown stops the handler from starting an activity after
        // this one is destroyed.
        mHandler.removeMessages(0);
        super.onDestroy();
    }
}
