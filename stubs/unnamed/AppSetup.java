// Stand-in for an SDK's start-up call (with(app).run()): plain, there is no SDK here to start.
package unnamed;

import android.app.Application;

public final class AppSetup {

    private AppSetup() {
    }

    public static AppSetup with(Application application) {
        return new AppSetup();
    }

    public void run() {
    }
}
