/*
 * STAND-IN: the IWA traffic SDK's kind of a traffic hit (pl.obsalix.iwamobilesdk). The SDK is not
 * served here; IWA's stand-in tags what it records with these.
 */
package pl.obsalix.iwamobilesdk.traffic.dataType;

public enum Type {
    PAGE_VIEW,
    PAGE_VIEW_END,
    EVENT
}
