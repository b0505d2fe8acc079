/*
 * Exposes the module's layout ids as constants; the consent, settings and dynamic board screens
 * each pass their own from here to setContentView.
 */
package pl.obsalix.rodo;

/**
 * Holds copies of R.layout values of the module under the same names, like ViewIds.
 */
public final class LayoutIds {
    public static final int activity_pl_obsalix_rodosdk_consent = R.layout.activity_pl_obsalix_rodosdk_consent;
    public static final int activity_pl_obsalix_rodosdk_dynamic_board = R.layout.activity_pl_obsalix_rodosdk_dynamic_board;
    public static final int activity_pl_obsalix_rodosdk_settings = R.layout.activity_pl_obsalix_rodosdk_settings;
    public static final int activity_pl_obsalix_rodosdk_test = R.layout.activity_pl_obsalix_rodosdk_test;
}
