/*
 * Base for dialog button listeners that holds the dialog and the button constant a listener was
 * made for, and closes that dialog in a way chosen by that button. Subclasses read both values
 * through the final getters and call attemptCloseDialog once their own handling is done.
 */
package com.dorlera.launcher.preference.dialog.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;

public abstract class AbstractListenerWrapper {
    private final AlertDialog dialog;
    /**
     * Compared against the DialogInterface BUTTON_ constants and fixed at construction.
     */
    private final int buttonType;

    /**
     * Neutral and negative cancel, so any cancel listener also runs; positive only
     * dismisses. Any other value leaves the dialog open.
     */
    protected final void attemptCloseDialog() {
        switch (buttonType) {
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.cancel();
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                return;
            default:
                return;
        }
    }

    protected final AlertDialog getDialog() {
        return dialog;
    }

    protected final int getButtonType() {
        return buttonType;
    }

    public AbstractListenerWrapper(AlertDialog dialog, int buttonType) {
        this.dialog = dialog;
        this.buttonType = buttonType;
    }
}
