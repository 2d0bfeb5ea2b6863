// Stand-in for the analytics/crash SDK's start-up call: makes the given event tracker the one
// EventTracker.getInstance() returns. The first initialisation stays, as with the SDK.
package unnamed;

import android.content.Context;

public final class ServiceInitializer {

    private ServiceInitializer() {
    }

    /**
     * context and crashReporter are not used here, so nothing starts crash reporting, unlike the
     * SDK's start-up.
     */
    public static synchronized void init(Context context, EventTracker eventTracker, CrashReporter crashReporter) {
        if (EventTracker.instance == null) {
            EventTracker.instance = eventTracker;
        }
    }
}
