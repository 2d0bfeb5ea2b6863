/*
 * Application start: runs AppSetup for this application, then obtains the analytics tracker once
 * per process.
 */
package com.lanbetix.formalmansuitframe;

import unnamed.AppSetup;
import unnamed.BaseApplication;
import unnamed.AnalyticsHelper;

public class PLsApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppSetup.with(this).run();
        AnalyticsHelper.getTracker(this);
    }
}
