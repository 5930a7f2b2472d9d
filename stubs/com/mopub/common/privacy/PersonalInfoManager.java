// Stand-in for the MoPub ads SDK: the consent state; the app can force GDPR to apply.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean gdprApplies;

    public synchronized void forceGdprApplies() {
        gdprApplies = true;
    }
}
