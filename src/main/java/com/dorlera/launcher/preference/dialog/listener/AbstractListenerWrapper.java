package com.dorlera.launcher.preference.dialog.listener;

import android.app.AlertDialog;

/**
 * Base for button listeners that close their own dialog. buttonType takes the DialogInterface
 * BUTTON_* values.
 */
public abstract class AbstractListenerWrapper {
    private final AlertDialog dialog;
    private final int buttonType;

    /**
     * Neutral (-3) and negative (-2) cancel, so any cancel listener also runs; positive (-1) only
     * dismisses. Any other value leaves the dialog open.
     */
    protected final void attemptCloseDialog() {
        switch (buttonType) {
            case -3:
                dialog.cancel();
                return;
            case -2:
                dialog.cancel();
                return;
            case -1:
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
