package unnamed;

import android.app.Application;

/**
 * The application base PLsApplication builds on; it adds nothing to Application.
 */
public class BaseApplication extends Application {
}
