/*
 * Stand-in for the ad network SDK's listener interface, which is not available: only the members
 * that the game calls.
 */
package unnamed;

import java.util.Vector;

public interface AdListener {

    /**
     * Receives one ad: the banner Image, then its click URL.
     */
    void onAdsReceived(Vector ads);

    void onEvent(int eventCode);
}
