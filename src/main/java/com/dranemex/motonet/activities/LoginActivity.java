/*
 * Hosts login and signup forms as two tabs on one screen. initViews looks up both tab headers and
 * binds a LoginFragment and a SignupFragment straight onto existing layout containers by calling
 * their onCreateView with the container and this activity, instead of adding them through a
 * fragment manager. Tab clicks go through onClick to onSelectTab, which sets the selected state,
 * arrow visibility and which container is hidden. When a permission result arrives and CALL_PHONE
 * is held, a phone call is started to a fixed number.
 */
package com.dranemex.motonet.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;
import com.dranemex.motonet.fragments.LoginFragment;
import com.dranemex.motonet.fragments.SignupFragment;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View mTabLogin, mTabSignup;
    private TextView mTxtLogin, mTxtSignup;
    private ImageView mImgLoginArrow, mImgSignupArrow;
    private View mLayoutLogin, mLayoutSignup;
    private LoginFragment mLoginFragment;
    private SignupFragment mSignupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // Listeners are attached after initViews so the tab views and fragments exist before any
        // click can reach onSelectTab.
        findViewById(R.id.tab_login).setOnClickListener(this);
        findViewById(R.id.tab_signup).setOnClickListener(this);


        init();
    }


    private void initViews() {
        View layoutMain = findViewById(R.id.layout_main);
        setupUI(layoutMain);

        mTabLogin = findViewById(R.id.tab_login);
        mTxtLogin = (TextView) findViewById(R.id.txt_login);
        mImgLoginArrow = (ImageView) findViewById(R.id.img_arrow_login);

        mTabSignup = findViewById(R.id.tab_signup);
        mTxtSignup = (TextView) findViewById(R.id.txt_signup);
        mImgSignupArrow = (ImageView) findViewById(R.id.img_arrow_signup);

        mLayoutLogin = findViewById(R.id.layout_login);
        mLoginFragment = new LoginFragment();
        // The fragment is handed the container and this activity directly, so it is never
        // attached, saved or restored by the fragment manager.
        mLoginFragment.onCreateView(mLayoutLogin, this);

        mLayoutSignup = findViewById(R.id.layout_signup_parent);
        mSignupFragment = new SignupFragment();
        mSignupFragment.onCreateView(mLayoutSignup, this);

    }

    // Tab 0 is login, any other value is signup
    private void init() {
        // Passing 1 makes the signup tab the one shown first.
        onSelectTab(1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tab_login:
                onSelectTab(0);
                break;
            case R.id.tab_signup:
                onSelectTab(1);
                break;
        }
    }

    /**
     * Both branches set every tab-header field, so the header state stays consistent whatever was
     * selected before.
     */
    private void onSelectTab(int curTab) {
        if (curTab == 0) {
            mTabLogin.setSelected(true);
            mTxtLogin.setSelected(true);
            mImgLoginArrow.setVisibility(View.VISIBLE);
            mTabSignup.setSelected(false);
            mTxtSignup.setSelected(false);
            mImgSignupArrow.setVisibility(View.GONE);

            // Only the other tab's container is hidden here. Making the chosen form visible is
            // left to showView on its fragment.
            mLayoutSignup.setVisibility(View.GONE);
            mLoginFragment.showView();

        } else {
            mTabLogin.setSelected(false);
            mTxtLogin.setSelected(false);
            mImgLoginArrow.setVisibility(View.GONE);
            mTabSignup.setSelected(true);
            mTxtSignup.setSelected(true);
            mImgSignupArrow.setVisibility(View.VISIBLE);

            mLayoutLogin.setVisibility(View.GONE);
            mSignupFragment.showView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and result arrays are ignored, and the permission is checked again
        // directly. Any permission request that ends while CALL_PHONE is granted starts the call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL dials at once without the dialer's confirmation step, which is why
            // CALL_PHONE must be granted first.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "+980000000000"));
            startActivity(callIntent);
        }
    }
}
