/*
 * Stand-in for the Piwik Android SDK's tracker settings (org.piwik.sdk.TrackerConfig): the server
 * address, site id and tracker name the app hands in.
 */
package org.piwik.sdk;

public class TrackerConfig {
    final String apiUrl;
    final int siteId;
    final String trackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        this.trackerName = trackerName;
    }
}
