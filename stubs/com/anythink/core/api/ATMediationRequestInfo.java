/* Stand-in for the TopOn ad SDK: the ad source that a placement asks first. */
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {

    String adSourceId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
