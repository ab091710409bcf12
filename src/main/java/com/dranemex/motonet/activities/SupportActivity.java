/*
 * Support screen whose header is restyled in code and whose button opens a messaging app with a
 * support number filled in. onCreate inflates the layout and styles the header through initViews.
 * It then wires the back and send buttons to onClick, which either finishes the activity or calls
 * onSendMessage.
 */
package com.dranemex.motonet.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranemex.motonet.BaseFragmentActivity;
import com.dranemex.motonet.R;

public class SupportActivity extends BaseFragmentActivity implements View.OnClickListener {
    View mLayoutHeader;
    ImageView mBtnBack;
    TextView mTxtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        initViews();

        // initViews has already run, so these look-ups return views that are set up.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_send_message).setOnClickListener(this);

    }

    private void initViews() {
        mLayoutHeader = findViewById(R.id.layout_header);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtTitle.setText(R.string.support_title);

        // The header colours and the white back icon are set here, after inflation, so they
        // override whatever the layout declares for this shared header.
        mLayoutHeader.setBackgroundColor(getResources().getColor(R.color.header_background2));
        mTxtTitle.setTextColor(getResources().getColor(R.color.color_header_text2));
        mBtnBack.setImageResource(R.drawable.ic_back_white);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_back:
                // finish closes this screen and returns to whichever activity opened it.
                finish();
                break;
            case R.id.btn_send_message:
                onSendMessage();
                break;
        }
    }

    private void onSendMessage() {
        // ACTION_VIEW with an sms: URI opens a messaging app with the number filled in; the user
        // still sends it. With no messaging app (e.g. a tablet) there is nothing to open.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:00 00 000 0000"));
        // The exception is caught so that the app does not crash. The user gets no message when no
        // app can open the link.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
