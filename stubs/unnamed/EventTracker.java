// Stand-in for the analytics SDK's event tracker: keeps the logged events in a list instead of
// sending them. getInstance() throws until ServiceInitializer.init has run.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {

    static EventTracker instance;

    /** The logged events, oldest first. */
    public final List<TrackedEvent> events = new ArrayList<TrackedEvent>();

    public static EventTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize before using getInstance()");
        }
        return instance;
    }

    public void logEvent(TrackedEvent event) {
        events.add(event);
    }
}
