package unnamed;

import java.util.ArrayList;

/**
 * The reminder settings of the server's default configuration: whether reminders are on, how many
 * a day, and the hours ("9", "13", ...) they are sent at in turn.
 */
public class ReminderConfig {

    private final boolean serviceEnabled;
    /**
     * Stored as given. Nothing here ties it to the size of rolloutTimes.
     */
    private final int totalInDay;
    private final ArrayList<String> rolloutTimes;

    public ReminderConfig(boolean serviceEnabled, int totalInDay, ArrayList<String> rolloutTimes) {
        this.serviceEnabled = serviceEnabled;
        this.totalInDay = totalInDay;
        this.rolloutTimes = rolloutTimes;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public int getTotalInDay() {
        return totalInDay;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it show here.
     */
    public ArrayList<String> getRolloutTimes() {
        return rolloutTimes;
    }
}
