package com.dranemex.motonet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.dranemex.motonet.R;

/**
 * The loading dialog: a spinner with its message. The user can't cancel it.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Activity activity, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        setCancelable(false);
    }
}
