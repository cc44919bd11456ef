/*
 * Record of a promoted app's package, icon file name and active flag, all set once in the
 * constructor.
 */
package promo;

/**
 * An app promoted on the preview screen: its package, icon file name and whether it is shown.
 */
public class PromoApp {
    private String packageName;
    private String icon;
    private boolean active;

    public PromoApp(String packageName, String icon, boolean active) {
        this.packageName = packageName;
        this.icon = icon;
        this.active = active;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isActive() {
        return active;
    }
}
