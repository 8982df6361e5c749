package ru.briberia.android.ui.dialogs;

/**
 * Implemented by child screens that need to call back into their hosting DialogManager.
 */
public interface IDialogChild {

    /**
     * Sets parent dialog to fragment to have ability call dialog's methods
     * @param manager parent manager
     */
    void setDialog(DialogManager manager);
}
