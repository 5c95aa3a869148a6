/* Stand-in for the TopOn ad SDK: the ad that a splash callback is about. */
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;
    private final String adSourceId;

    public ATAdInfo(String placementId, ATMediationRequestInfo requestInfo) {
        this.placementId = placementId;
        this.adSourceId = requestInfo.adSourceId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + placementId + ", adSource=" + adSourceId + "}";
    }
}
