// Stand-in for android-styled-dialogs' button callback (eu.inmite.android.lib.dialogs.ISimpleDialogListener),
// implemented by the dialog's target fragment or its activity.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
