/*
 * Entry screen with two tabs, a class fragment and a person fragment, switched by two radio
 * buttons and shown in one container. setSelected hides every fragment created so far. It then
 * adds the chosen fragment the first time, tagged with its class name, or shows it again. Each
 * fragment is therefore created at most once and keeps its views while hidden. After a recreation,
 * onCreate looks up the restored fragments by those tags before selecting the class tab, so the
 * restored ones are reused instead of duplicated.
 */
package com.beltemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.fragment.ClassFragment;
import com.beltemex.fragment.PersonFragment;

/**
 * 入口 Activity
 */

public class WangxiaoActivity extends BaseActivity implements View.OnClickListener {

    private Fragment mClassFragment;
    private Fragment mPersonFragment;
    private RadioButton mRbClass;
    private RadioButton mRbPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangxiao);

        mRbClass = (RadioButton) findViewById(R.id.rb_wx_class);
        mRbPerson = (RadioButton) findViewById(R.id.rb_wx_person);

        mRbClass.setOnClickListener(this);
        mRbPerson.setOnClickListener(this);

        // The fragment manager restores added fragments itself. Reading them back by tag keeps
        // setSelected from adding a second copy on top of them.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mClassFragment = fm.findFragmentByTag(ClassFragment.class.getName());
            mPersonFragment = fm.findFragmentByTag(PersonFragment.class.getName());
        }

        // Every start, including a recreation, shows the class tab first.
        setSelected(1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_wx_class) {
            // Both buttons are set by hand on each click so that exactly one of them is checked.
            mRbClass.setChecked(true);
            mRbPerson.setChecked(false);
            setSelected(1);
        } else if (id == R.id.rb_wx_person) {
            mRbPerson.setChecked(true);
            mRbClass.setChecked(false);
            setSelected(2);
        }
    }

    /**
     * num 1 selects the class tab and 2 the person tab. Any other value only hides all fragments
     * and commits.
     */
    private void setSelected(int num) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (num) {
            case 1:
                if (mClassFragment == null) {
                    mClassFragment = new ClassFragment();
                    ft.add(R.id.container, mClassFragment, ClassFragment.class.getName());
                } else {
                    ft.show(mClassFragment);
                }
                break;
            case 2:
                if (mPersonFragment == null) {
                    mPersonFragment = new PersonFragment();
                    ft.add(R.id.container, mPersonFragment, PersonFragment.class.getName());
                } else {
                    ft.show(mPersonFragment);
                }
                break;
        }
        // Allowing state loss lets the switch commit even after the activity state was saved. The
        // cost is that such a change can be dropped if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Fragments not created yet are null and skipped, so the first call hides nothing.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mClassFragment != null) {
            transaction.hide(mClassFragment);
        }
        if (mPersonFragment != null) {
            transaction.hide(mPersonFragment);
        }
    }

}
