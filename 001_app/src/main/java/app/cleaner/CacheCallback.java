/*
 * Serializable callback; all three methods have empty bodies, so calls do nothing unless
 * overridden.
 */
package app.cleaner;

import java.io.Serializable;
import java.util.ArrayList;

public class CacheCallback implements Serializable {
    public void onScanFailed(String appCount) {
    }

    public void onItemScanned(String categoryName) {
    }

    public void onAppsLoaded(ArrayList<AppInfo2> data) {
    }
}
