/*
 * Shows support contacts. Tapping one of three numbers opens the phone dialer with a fixed number,
 * and the send-message button opens an SMS view for a fixed number. onCreateView sends clicks on
 * all four views to onClick, which picks the action by view id.
 */
package com.dranemex.motonet.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;

public class SupportFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTxtPhoneNumber;
    private TextView mTxtMobileNumber;
    private TextView mTxtTrackPackage;

    private String mPhoneNumber = "";
    private View mView;

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_support, container, false);

        mView.findViewById(R.id.txt_phone_number).setOnClickListener(this);
        mView.findViewById(R.id.txt_mobile_number).setOnClickListener(this);
        mView.findViewById(R.id.txt_track_package).setOnClickListener(this);
        mView.findViewById(R.id.btn_send_message).setOnClickListener(this);

        mTxtPhoneNumber = (TextView) mView.findViewById(R.id.txt_phone_number);
        mTxtMobileNumber = (TextView) mView.findViewById(R.id.txt_mobile_number);
        mTxtTrackPackage = (TextView) mView.findViewById(R.id.txt_track_package);

        return mView;
    }

    private void onSendMessage() {
        // ACTION_VIEW with the sms: scheme opens a messaging app addressed to the fixed number.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:0900 000 00 00"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No messaging app (e.g. a tablet): there is nothing to open.
        }
    }

    /**
     * Each case builds its own intent, and ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.txt_phone_number: {
                // ACTION_DIAL only fills in the dialer and the user still places the call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+982100000001"));
                startActivity(intent);
                break;
            }

            case R.id.txt_mobile_number: {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+982100000002"));
                startActivity(intent);
                break;
            }

            case R.id.txt_track_package: {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+989000000003"));
                startActivity(intent);
                break;
            }

            case R.id.btn_send_message: {
                onSendMessage();
                break;
            }
        }
    }
}
