/*
 * Application subclass that adds nothing; onCreate only calls up to HealthDayApplication.
 */
package com.teldatix.guardiancloud.helper;

import com.teldatix.guardiancloud.HealthDayApplication;

public class CareApplication extends HealthDayApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
