/*
 * Stand-in for the skin.support skin library (not the real library): the few members this
 * project calls. A skin is a resource package (an APK file) that a SkinSDCardLoader finds by
 * name; while one is loaded, SkinCompatResources resolves colours and drawables from it by the
 * same type and name as the app's own, and falls back to the app's resources where the skin has
 * no such entry. Loading or restoring a skin calls applySkin() on every SkinCompatSupportable
 * view of the activities that use SkinAppCompatDelegateImpl.
 */
package skin.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.load.SkinSDCardLoader;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {

    /** Told how a loadSkin call ended. */
    public interface SkinLoaderListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinCompatManager sInstance;

    private Context mContext;
    private final Map<Integer, SkinSDCardLoader> mLoaders = new HashMap<>();
    private final Map<Activity, Boolean> mActivities = Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());
    private Resources mSkinResources;
    private String mSkinPackageName;

    public static synchronized SkinCompatManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinCompatManager();
        }
        return sInstance;
    }

    /**
     * Sets the context the manager keeps (its application context). The skin classes also call
     * this with the first context they are given, so the manager has one as soon as a skinnable
     * screen or resource has been used.
     */
    public static SkinCompatManager init(Context context) {
        SkinCompatManager manager = getInstance();
        if (context != null && manager.mContext == null) {
            Context app = context.getApplicationContext();
            manager.mContext = app != null ? app : context;
        }
        return manager;
    }

    /** Registers a loader under its getType(). */
    public SkinCompatManager addStrategy(SkinSDCardLoader loader) {
        mLoaders.put(loader.getType(), loader);
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    /** The loaded skin's resources, or null while the app's own are used. */
    public Resources getSkinResources() {
        return mSkinResources;
    }

    public String getSkinPackageName() {
        return mSkinPackageName;
    }

    /** Back to the app's own resources. */
    public void restoreDefaultTheme() {
        mSkinResources = null;
        mSkinPackageName = null;
        notifyUpdateSkin();
    }

    /**
     * Loads the skin named skinName through the loader registered for strategy. A skin that can't
     * be found or read (or a strategy with no loader) leaves the app's own resources in use and
     * reports onFailed.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        SkinSDCardLoader loader = mLoaders.get(strategy);
        Resources resources = null;
        if (loader != null && mContext != null) {
            resources = loader.loadSkinResources(mContext, skinName);
        }
        if (resources == null) {
            restoreDefaultTheme();
            if (listener != null) {
                listener.onFailed(loader == null ? "no loader for strategy " + strategy : "can't load skin " + skinName);
            }
            return;
        }
        mSkinResources = resources;
        mSkinPackageName = loader.getSkinPackageName();
        notifyUpdateSkin();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** An activity whose views follow skin changes (SkinAppCompatDelegateImpl adds it). */
    public void addActivity(Activity activity) {
        init(activity);
        mActivities.put(activity, Boolean.TRUE);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    private void notifyUpdateSkin() {
        List<Activity> activities;
        synchronized (mActivities) {
            activities = new ArrayList<>(mActivities.keySet());
        }
        for (Activity activity : activities) {
            if (activity != null && activity.getWindow() != null) {
                applySkin(activity.getWindow().getDecorView());
            }
        }
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }
}
