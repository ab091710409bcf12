/*
 * Shows the user's referral code and a share link built from it, and offers four buttons that pass
 * a fixed share text to messaging apps. onCreateView binds the views and calls init, which fetches
 * the code on a background thread and posts only a result code to mHandler. The handler then reads
 * mReferralCode and fills both text views on the UI thread. mReferralCode is shared by the worker,
 * the handler and getShareText, and stays 0 until a non-zero code arrives, so a share made before
 * then carries a link ending in 0.
 */
package com.dranemex.motonet.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;
import com.dranemex.motonet.communicators.MyAPICommunicator;

import java.util.List;

public class ShareWithFriendsFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private TextView mTxtReferralCode, mTxtReferralLink;
    /**
     * Written by the worker thread in init and read by the handler and getShareText; 0 doubles as
     * "no code", since init treats a zero result as failure.
     */
    private int mReferralCode = 0;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; the worker thread in init posts here instead of touching views itself.
     * RESPONSE_SUCCESS means a non-zero code arrived, and RESPONSE_FAILED is received and ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_ERROR_MESSAGE)
            {
                showMessage(getActivity(), (String) msg.obj);
            }
            else if(msg.what == RESPONSE_SUCCESS){
                // Appending to "" turns the int into text; passing the int straight to setText
                // would look it up as a string resource id instead.
                mTxtReferralCode.setText(mReferralCode + "");
                mTxtReferralLink.setText("http://www.referral-share.example/share/" + mReferralCode);
            }
            else if(msg.what == RESPONSE_FAILED){

            }
        }
    };

    /**
     * Mandatory Constructor
     */
    public ShareWithFriendsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        mView = inflater.inflate(R.layout.fragment_share_with_friends, container, false);
        mTxtReferralCode = (TextView) mView.findViewById(R.id.txt_referral_code);
        mTxtReferralLink = (TextView) mView.findViewById(R.id.txt_referral_link);
        mView.findViewById(R.id.btn_share_flight).setOnClickListener(this);
        mView.findViewById(R.id.btn_share_gmail).setOnClickListener(this);
        mView.findViewById(R.id.btn_share_sms).setOnClickListener(this);
        mView.findViewById(R.id.btn_share_other).setOnClickListener(this);

        // Runs on every onCreateView, so each time the view is recreated a new request is sent and
        // a new loading indicator shown.
        init();

        return mView;
    }

    /**
     * Must run after the text views are bound in onCreateView, since RESPONSE_SUCCESS writes to them.
     */
    private void init() {
        showLoading(getString(R.string.msg_waiting));
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                //send a request to server . . .
                mReferralCode = MyAPICommunicator.getInstance(getActivity()).getUserReffCode(mHandler);
                // Only the message type goes to the handler; the handler reads the code back from
                // the field rather than from the message.
                if(mReferralCode != 0)
                    mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
                else
                    mHandler.sendEmptyMessage(RESPONSE_FAILED);
                // Reached on both branches, after the result message has been posted.
                hideLoading();
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_share_flight goes to the Telegram share; ids not listed here are ignored.
        switch (id)
        {
            case R.id.btn_share_flight:
                onShareTelegram();
                break;
            case R.id.btn_share_gmail:
                onShareGmail();
                break;
            case R.id.btn_share_sms:
                onShareSms();
                break;
            case R.id.btn_share_other:
                onShareOther();
                break;
        }
    }

    private String getShareText(){
        // Reads mReferralCode at call time, so the text holds whatever code has arrived when the
        // button is pressed.
        String shareBody = "رهنورد! پیک موتوری تحت نت!" + "http://www.referral-share.example/share/" + mReferralCode;
        return shareBody;
    }

    /**
     * Installation is tested by asking the package manager for the package's info:
     * NameNotFoundException means not installed, and any successful lookup counts as installed.
     * GET_ACTIVITIES also asks for the activity list, which the result ignores.
     */
    public static boolean isAppAvailable(Context context, String appName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private void onShareTelegram()
    {
        boolean isAppInstalled = isAppAvailable(getActivity(), "org.telegram.messenger");
        if(isAppInstalled) {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            // setPackage limits resolution to that one app, so the chooser lists only its share
            // targets.
            myIntent.setPackage("org.telegram.messenger");
            myIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(Intent.createChooser(myIntent, "\u0634\u0627\u0631\u0643 \u0645\u0639"));
        }
        else
        {
            // Shown instead of sharing when the package lookup fails; both the button and a cancel
            // (back or touch outside, since it is cancelable) just dismiss it.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setMessage("برنامه تلگرام پیدا نشد");
            alertDialog.setCancelable(true);

            alertDialog.setButton("حسنا", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Same flow as onShareTelegram, but for the Gmail package and with its own not-found message.
     */
    private void onShareGmail()
    {
        boolean isAppInstalled = isAppAvailable(getActivity(), "com.google.android.gm");
        if(isAppInstalled) {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.setPackage("com.google.android.gm");
            myIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(Intent.createChooser(myIntent, "\u0634\u0627\u0631\u0643 \u0645\u0639"));
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setMessage("برنامه جی میل پیدا نشد");
            alertDialog.setCancelable(true);

            alertDialog.setButton("حسنا", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    private void onShareSms()
    {
        // ACTION_VIEW on a bare "sms:" URI opens a message composer with no recipient; the
        // "sms_body" extra prefills the text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", getShareText());
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No messaging app (e.g. a tablet): there is nothing to open.
        }
    }

    private void onShareOther()
    {
        String shareBody = getShareText();

        // No package is set, so the chooser lists every app that accepts text/plain; EXTRA_SUBJECT
        // is used by apps such as email clients that have a subject field.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_with_friends));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_with_friends)));
    }

    /**
     * Finds the first text/plain ACTION_SEND activity whose class name contains pkgName (a
     * substring match on the activity name, not the package) and sends the intent straight to it
     * as an explicit component. If no activity matches, nothing is started. For example, pkgName
     * "twitter" matches any activity whose class name contains that word.
     */
    void shareMessage(String pkgName) {
        String shareBody = getShareText();
        Intent shareIntent;
        boolean bExist = false;
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        PackageManager pm = getActivity().getPackageManager();
        // Flags 0 means no MATCH_DEFAULT_ONLY filter, so the list can include activities that lack
        // the default category.
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        for (final ResolveInfo app : activityList) {
            if (app.activityInfo.name.contains(pkgName)) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.setComponent(name);
                bExist = true;
                break;
            }
        }
        if(bExist) {
            startActivity(shareIntent);
        }
    }

}
