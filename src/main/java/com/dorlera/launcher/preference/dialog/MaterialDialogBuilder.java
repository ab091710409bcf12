package com.dorlera.launcher.preference.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's dialogs; show() returns the dialog it opens.
 */
public class MaterialDialogBuilder extends AlertDialog.Builder {

    public MaterialDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Checked before a button closes its dialog (see OnClickListenerWrapper).
     */
    public interface Validator {
        boolean validate();
    }
}
