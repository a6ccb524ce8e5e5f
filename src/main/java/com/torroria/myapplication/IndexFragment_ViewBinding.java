/*
 * Binds IndexFragment's view fields to views found by id in the inflated layout, and clears them
 * again on unbind. Every lookup is required, so a missing id or a wrong view type throws during
 * binding.
 */
package com.torroria.myapplication;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.util.ListViewForScrollView;
import com.torroria.widget.TitleBar;

public class IndexFragment_ViewBinding implements Unbinder {
  private IndexFragment target;

  /**
   * Sets each annotated field on target in turn; the description string names the field in the
   * exception if a lookup fails.
   */
  public IndexFragment_ViewBinding(IndexFragment target, View source) {
    this.target = target;

    target.cal = Utils.findRequiredViewAsType(source, R.id.cal, "field 'cal'", CustomCalendar.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.index_title_bar, "field 'mTitleBar'", TitleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.curlist, "field 'listView'", ListViewForScrollView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", LinearLayout.class);
    target.cdate = Utils.findRequiredViewAsType(source, R.id.curdate, "field 'cdate'", TextView.class);
    target.sumnum = Utils.findRequiredViewAsType(source, R.id.sumnum, "field 'sumnum'", TextView.class);
    target.week = Utils.findRequiredViewAsType(source, R.id.week, "field 'week'", TextView.class);
    target.zanwu = Utils.findRequiredViewAsType(source, R.id.zanwu, "field 'zanwu'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'scrollView'", ScrollView.class);
    target.mMainRefresh = Utils.findRequiredViewAsType(source, R.id.main_refresh, "field 'mMainRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    IndexFragment target = this.target;
    // unbind may run only once: the first call drops the target reference and nulls every bound
    // field, and a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cal = null;
    target.mTitleBar = null;
    target.listView = null;
    target.list = null;
    target.cdate = null;
    target.sumnum = null;
    target.week = null;
    target.zanwu = null;
    target.scrollView = null;
    target.mMainRefresh = null;
  }
}
