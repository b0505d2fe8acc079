/*
 * Three callbacks report a dialog being shown, accepted or rejected.
 */
package pl.obsalix.rodo;

public interface RodoDialogListener {

    void onDialogAccepted();

    void onDialogRejected();

    void onDialogShown();
}
