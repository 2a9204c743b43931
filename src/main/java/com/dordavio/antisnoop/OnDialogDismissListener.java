package com.dordavio.antisnoop;

import android.app.DialogFragment;

/**
 * Implemented by the target fragment of a dialog, which is told when the dialog is dismissed.
 */
public interface OnDialogDismissListener {

	void onDismiss(DialogFragment dialog);
}
