/*
 * Declares how callers show a wait dialog (by resource id, by text or by default) and hide it.
 */
package com.app.dialog;

public interface DialogControl {
    public WaitDialog showWaitDialog(int resid);

    public WaitDialog showWaitDialog(String text);

    public WaitDialog showWaitDialog();

    public void hideWaitDialog();
}
