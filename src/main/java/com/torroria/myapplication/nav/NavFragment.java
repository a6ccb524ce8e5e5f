/*
 * initWidget binds each button to a fragment class. setup then receives the host's manager and
 * container and selects the index tab, so it must come after initWidget. doSelect creates a tab's
 * fragment by class name the first time that tab is chosen and tags it with that name. After that
 * it only shows or hides the fragment, so each tab keeps its fragment and state while switching.
 * mCurrentNavButton is the one selected tab.
 */
package com.torroria.myapplication.nav;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torroria.R;
import com.torroria.base.BaseFragment;
import com.torroria.myapplication.IndexFragment;
import com.torroria.user.UserInfoFragment;

/**
 * The bottom navigation of the main screen: a tap on a tab shows its fragment in the host's
 * container and hides the one shown before.
 */
public class NavFragment extends BaseFragment {
    NavigationButton mNavIndex;
    NavigationButton mNavTeacher;
    NavigationButton mNavMe;

    private FragmentManager mFragmentManager;
    private int mContainerId;
    private NavigationButton mCurrentNavButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mNavIndex.init(R.drawable.tab_icon_index, R.string.nav_index, IndexFragment.class);
        mNavMe.init(R.drawable.tab_icon_me, R.string.nav_me, UserInfoFragment.class);
    }

    /**
     * Puts the tabs' fragments into the container containerId and shows the first tab.
     */
    public void setup(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        doSelect(mNavIndex);
    }

    /**
     * Only NavigationButton views switch tabs; other views are ignored.
     */
    void onClick(View v) {
        if (v instanceof NavigationButton) {
            doSelect((NavigationButton) v);
        }
    }

    private void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = mCurrentNavButton;
        // Choosing the current tab again does nothing.
        if (oldNavButton == newNavButton) {
            return;
        }
        if (oldNavButton != null) {
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Hiding rather than removing keeps the old tab's fragment and views alive for its return.
        if (oldNavButton != null && oldNavButton.getFragment() != null) {
            ft.hide(oldNavButton.getFragment());
        }
        if (newNavButton.getFragment() == null) {
            // FragmentFactory creates the class through its no-argument constructor.
            Fragment fragment = mFragmentManager.getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), newNavButton.getClx().getName());
            ft.add(mContainerId, fragment, newNavButton.getClx().getName());
            newNavButton.setFragment(fragment);
        } else {
            ft.show(newNavButton.getFragment());
        }
        // commit is asynchronous; the change applies on the main thread shortly after.
        ft.commit();
        // This is updated last, so the next selection hides this tab's fragment.
        mCurrentNavButton = newNavButton;
    }
}
