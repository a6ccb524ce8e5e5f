/*
 * Gives every fragment a helper that makes the host activity's status bar immersive on KitKat and
 * later. It then tells the given title bar whether immersion was applied and paints it with the
 * page background colour.
 */
package com.beltemex.base;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daldatia.utils.VersionUtil;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.R;
import com.quabetra.utils.Tools;

public abstract class BaseFragment extends Fragment  {

	protected void initImmerse(TitleBar mTitleBar) {
		FragmentActivity activity = getActivity();
		// With no host activity, nothing changes, not even the title bar.
		if(activity == null){
			return;
		}
		boolean hasImmerse = false;
		int bgColor = activity.getResources().getColor(R.color.pages_bg_color);
		// KitKat alone gets the translucent status flag. From Lollipop the window colours the bar
		// itself, so the translucent flags are cleared first. Below KitKat, hasImmerse stays
		// false.
		if (VersionUtil.hasKitKat() && !VersionUtil.hasLollipop()) {
			hasImmerse = true;
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (VersionUtil.hasLollipop()) {
			Window window = activity.getWindow();
			window.clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// A light page background gets the light status bar flag, so the bar's icons stay
			// readable against it.
			if (Tools.isLightColor(bgColor)) {
				window.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} else {
				window.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.wangxiao_bg));
			hasImmerse = true;
		}
		mTitleBar.setImmersive(hasImmerse);
		mTitleBar.setBackgroundColor(bgColor);
	}
}
