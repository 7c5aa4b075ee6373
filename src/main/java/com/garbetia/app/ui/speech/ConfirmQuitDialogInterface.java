/*
 * Callbacks for the yes and no buttons of the quit confirmation dialog.
 */
package com.garbetia.app.ui.speech;

public interface ConfirmQuitDialogInterface {
    void onYesClicked();
    void onNoClicked();
}
