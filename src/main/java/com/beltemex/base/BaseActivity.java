package com.beltemex.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.beltemex.utils.AppManager;
import com.daldatia.utils.VersionUtil;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.R;
import com.quabetra.utils.Tools;

/**
 * Base of the school screens: each one is kept in AppManager while it lives (so that a logout or
 * a lost token can close them all), and initImmerse lays a screen's title bar under a coloured
 * status bar, as BaseFragment does for the tabs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initImmerse(TitleBar mTitleBar) {
        boolean hasImmerse = false;
        int bgColor = getResources().getColor(R.color.pages_bg_color);
        if (VersionUtil.hasKitKat() && !VersionUtil.hasLollipop()) {
            hasImmerse = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (VersionUtil.hasLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Tools.isLightColor(bgColor)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.wangxiao_bg));
            hasImmerse = true;
        }
        mTitleBar.setImmersive(hasImmerse);
        mTitleBar.setBackgroundColor(bgColor);
    }
}
