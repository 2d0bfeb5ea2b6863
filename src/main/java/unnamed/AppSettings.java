/*
 * Holds app-wide values as public static mutable fields with defaults, plus five string lists that
 * start empty; any code can read or change them, and every reader sees the change.
 */
package unnamed;

import java.util.ArrayList;

public class AppSettings {

    public static int maxRecentItems = 10;
    public static int thumbnailSize = 16;
    public static int gridColumns = 20;

    public static int sampleFactor = 2;

    public static int reminderMinute = 0;

    public static String prefsName = "MY_PREFS_NAME";

    public static ArrayList<String> promoPackageNames = new ArrayList<>();
    public static ArrayList<String> promoIconUrls = new ArrayList<>();

    public static ArrayList<String> promoDescriptions = new ArrayList<>();

    public static ArrayList<String> promoBannerUrls = new ArrayList<>();

    public static ArrayList<String> promoAppNames = new ArrayList<>();
}
