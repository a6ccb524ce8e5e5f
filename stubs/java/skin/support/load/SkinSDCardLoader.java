/*
 * Stand-in for the skin.support skin library (not the real library): loads a skin resource
 * package (an APK file) from the path a subclass gives for a skin name.
 */
package skin.support.load;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

public abstract class SkinSDCardLoader {

    private String mSkinPackageName;

    /** The file that holds the skin named skinName. */
    protected abstract String getSkinPath(Context context, String skinName);

    /** The strategy number this loader is registered under. */
    public abstract int getType();

    /** The package name of the skin last loaded. */
    public String getSkinPackageName() {
        return mSkinPackageName;
    }

    /**
     * The resources of the skin file for skinName, or null when the file is missing or is not a
     * resource package.
     */
    public Resources loadSkinResources(Context context, String skinName) {
        try {
            String path = getSkinPath(context, skinName);
            if (path == null || !new File(path).isFile()) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            Resources resources = pm.getResourcesForApplication(info.applicationInfo);
            mSkinPackageName = info.packageName;
            return resources;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
