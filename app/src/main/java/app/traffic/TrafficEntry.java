/*
 * Contract for an entry that reports whether it is active and its Type.
 */
package app.traffic;

import pl.obsalix.iwamobilesdk.traffic.dataType.Type;

public interface TrafficEntry {
    boolean isActive();

    Type getType();
}
