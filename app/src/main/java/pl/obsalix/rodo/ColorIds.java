/*
 * Exposes the module's colour resource ids as constants; RodoConfig.buttonColor falls back to the
 * accept-button one.
 */
package pl.obsalix.rodo;

/**
 * Holds copies of R.color values of the module under the same names, like ViewIds.
 */
public final class ColorIds {
    public static final int pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor = R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor;
    public static final int pl_obsalix_rodosdk_progressBackground = R.color.pl_obsalix_rodosdk_progressBackground;
}
