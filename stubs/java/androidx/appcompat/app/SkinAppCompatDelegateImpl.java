/*
 * Stand-in for the skin.support appcompat part (not the real library): the AppCompat delegate of
 * a skinnable activity. It is the normal AppCompat delegate, one per activity, that also hands the
 * activity to SkinCompatManager while it lives, so a skin change reaches its views.
 * It sits in androidx.appcompat.app because AppCompatDelegateImpl is package-private there.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> sDelegates = new WeakHashMap<>();

    private final Activity mActivity;

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        mActivity = activity;
    }

    /** The activity's delegate, made on the first call and the same one afterwards. */
    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        synchronized (sDelegates) {
            AppCompatDelegate delegate = sDelegates.get(activity);
            if (delegate == null) {
                delegate = new SkinAppCompatDelegateImpl(activity, callback);
                sDelegates.put(activity, delegate);
            }
            return delegate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinCompatManager.getInstance().addActivity(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinCompatManager.getInstance().removeActivity(mActivity);
        synchronized (sDelegates) {
            sDelegates.remove(mActivity);
        }
    }
}
