package unnamed;

/**
 * Values MainActivity.parseApps picks at random for each promo app's rating, downloads, reviews
 * and size.
 */
public class AppExtras {

    /**
     * Each array is picked from on its own, so their lengths need not match.
     */
    public static final String[] ratings = {"4.1", "4.3", "4.4", "4.5", "4.6", "4.8"};

    public static final String[] downloads = {"10K+", "50K+", "100K+", "500K+", "1M+"};

    public static final String[] reviews = {"312", "1,204", "2,857", "6,930", "12,415"};

    public static final String[] sizes = {"4.2 MB", "6.8 MB", "9.5 MB", "12 MB", "17 MB"};
}
