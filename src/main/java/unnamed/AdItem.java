package unnamed;

/**
 * One promo app from the server data: its name, icon and banner links, package name and
 * description, with the rating, downloads, reviews and size shown for it.
 */
public class AdItem {

    private final String appName;
    private final String iconUrl;
    private final String bannerUrl;
    private final String pkgName;
    private final String appDesc;
    private final String rating;
    private final String downloads;
    private final String reviews;
    private final String size;

    /**
     * Nine strings in field order; the compiler can't catch two swapped arguments. All fields are
     * final, so an item never changes after construction.
     */
    public AdItem(String appName, String iconUrl, String bannerUrl, String pkgName, String appDesc,
                  String rating, String downloads, String reviews, String size) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.pkgName = pkgName;
        this.appDesc = appDesc;
        this.rating = rating;
        this.downloads = downloads;
        this.reviews = reviews;
        this.size = size;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppDesc() {
        return appDesc;
    }
}
