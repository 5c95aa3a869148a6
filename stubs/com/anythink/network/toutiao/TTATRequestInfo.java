/* Stand-in for the TopOn ad SDK: a Pangle ad source; the stand-in reaches no network, so its ids go unused. */
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {

    public TTATRequestInfo(String appId, String slotId, boolean template) {
    }
}
