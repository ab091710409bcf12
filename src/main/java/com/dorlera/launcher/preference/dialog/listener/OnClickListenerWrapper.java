/*
 * Adapts a DialogInterface click listener into a View click listener for a dialog button: it runs
 * the wrapped listener and then closes the dialog unless a validator fails.
 */
package com.dorlera.launcher.preference.dialog.listener;

import android.app.AlertDialog;
import android.view.View;

import com.dorlera.launcher.preference.dialog.MaterialDialogBuilder;

import java.util.Set;

public class OnClickListenerWrapper extends AbstractListenerWrapper implements android.view.View.OnClickListener {
    private final android.content.DialogInterface.OnClickListener wrappedListener;
    private final Set<MaterialDialogBuilder.Validator> validators;

    public OnClickListenerWrapper(android.content.DialogInterface.OnClickListener listener, Set<MaterialDialogBuilder.Validator> validators, AlertDialog dialog, int buttonType) {
        super(dialog, buttonType);
        wrappedListener = listener;
        this.validators = validators;
    }

    /**
     * The wrapped listener runs before validation, so it fires even when a validator then keeps
     * the dialog open.
     */
    public final void onClick(View view) {
        if (wrappedListener != null) {
            wrappedListener.onClick(getDialog(), getButtonType());
        }
        if (validators != null) {
            // keep the dialog open unless every validator passes
            for (MaterialDialogBuilder.Validator validator : validators) {
                if (!validator.validate()) {
                    return;
                }
            }
            attemptCloseDialog();
            return;
        }
        // A null validator set closes the dialog with no checks; an empty set also closes it,
        // because the loop has nothing that can fail.
        attemptCloseDialog();
    }
}
