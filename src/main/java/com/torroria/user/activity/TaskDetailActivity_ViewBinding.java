/*
 * Binds the views of the task detail screen into fields of TaskDetailActivity and wires its submit
 * button, on top of the bindings that the title-activity base sets up. The constructor first lets
 * the base class bind. It then looks up each view by id in the source view, assigns it to the
 * matching field and attaches a click listener to bt_login_submit that calls saveQuestion. unbind
 * reverses this: it clears every field it set, detaches the listener and then calls the base
 * unbind, and it may run only once per binding.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;
import com.torroria.user.holder.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the activity being bound; it is set to null by unbind, which is how a second unbind call
 * is detected.
 */
public class TaskDetailActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private TaskDetailActivity target;

  /**
   * The button is kept here as well as on the activity so that unbind can still remove its click
   * listener after the activity's field has been cleared.
   */
  private View btLoginSubmitView;

  /**
   * Uses the window's decor view as the search root, so every id below must be found somewhere in
   * the activity's whole window, which means the content view has to be set before binding.
   */
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskDetailActivity_ViewBinding(final TaskDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing from the
    // layout or the view is not of the given class, so a layout change that drops or retypes a
    // view fails here at bind time rather than later.
    target.tasktitle1 = Utils.findRequiredViewAsType(source, R.id.tasktitle1, "field 'tasktitle1'", TextView.class);
    target.lstx = Utils.findRequiredViewAsType(source, R.id.lstx, "field 'lstx'", CircleImageView.class);
    target.lsxm = Utils.findRequiredViewAsType(source, R.id.lsxm, "field 'lsxm'", TextView.class);
    target.lsfbsj = Utils.findRequiredViewAsType(source, R.id.lsfbsj, "field 'lsfbsj'", TextView.class);
    target.xstx = Utils.findRequiredViewAsType(source, R.id.xstx, "field 'xstx'", CircleImageView.class);
    target.xsxm = Utils.findRequiredViewAsType(source, R.id.xsxm, "field 'xsxm'", TextView.class);
    target.lsfbnr = Utils.findRequiredViewAsType(source, R.id.lsfbnr, "field 'lsfbnr'", TextView.class);
    // Field name and id differ here: mLaoShirecycler comes from R.id.laoshirecycler, and the next
    // line's mRecyclerView comes from R.id.recycler.
    target.mLaoShirecycler = Utils.findRequiredViewAsType(source, R.id.laoshirecycler, "field 'mLaoShirecycler'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.tijiaoshijian = Utils.findRequiredViewAsType(source, R.id.tijiaoshijian, "field 'tijiaoshijian'", TextView.class);
    target.xstjnr = Utils.findRequiredViewAsType(source, R.id.xstjnr, "field 'xstjnr'", TextView.class);
    target.pingfen = Utils.findRequiredViewAsType(source, R.id.pingfen, "field 'pingfen'", LinearLayout.class);
    target.pingyu = Utils.findRequiredViewAsType(source, R.id.pingyu, "field 'pingyu'", TextView.class);
    target.yi = Utils.findRequiredViewAsType(source, R.id.yi, "field 'yi'", ImageView.class);
    target.er = Utils.findRequiredViewAsType(source, R.id.er, "field 'er'", ImageView.class);
    target.san = Utils.findRequiredViewAsType(source, R.id.san, "field 'san'", ImageView.class);
    target.si = Utils.findRequiredViewAsType(source, R.id.si, "field 'si'", ImageView.class);
    target.wu = Utils.findRequiredViewAsType(source, R.id.wu, "field 'wu'", ImageView.class);
    target.lsbgzy = Utils.findRequiredViewAsType(source, R.id.lsbgzy, "field 'lsbgzy'", LinearLayout.class);
    target.pglstx = Utils.findRequiredViewAsType(source, R.id.pglstx, "field 'pglstx'", CircleImageView.class);
    target.pglsxm = Utils.findRequiredViewAsType(source, R.id.pglsxm, "field 'pglsxm'", TextView.class);
    target.pgsj = Utils.findRequiredViewAsType(source, R.id.pgsj, "field 'pgsj'", TextView.class);
    target.yidianping = Utils.findRequiredViewAsType(source, R.id.yidianping, "field 'yidianping'", LinearLayout.class);
    target.mMainRefresh = Utils.findRequiredViewAsType(source, R.id.main_refresh, "field 'mMainRefresh'", SwipeRefreshLayout.class);
    // MyGridView is the app's own class; the cast only checks that the inflated view is of that
    // type.
    target.mEmLvRecodeList = Utils.findRequiredViewAsType(source, R.id.em_lv_recodeList, "field 'mEmLvRecodeList'", MyGridView.class);
    target.ytj_show = Utils.findRequiredViewAsType(source, R.id.ytj_show, "field 'ytj_show'", LinearLayout.class);
    target.xs_tijiao = Utils.findRequiredViewAsType(source, R.id.xs_tijiao, "field 'xs_tijiao'", LinearLayout.class);
    // Finds the view untyped first because the same view serves both the field and the click
    // handler, and the description string names both so that a missing id reports both uses.
    View view = Utils.findRequiredView(source, R.id.bt_login_submit, "field 'bt_login_submit' and method 'saveQuestion'");
    target.bt_login_submit = Utils.castView(view, R.id.bt_login_submit, "field 'bt_login_submit'", Button.class);
    btLoginSubmitView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap runs saveQuestion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQuestion();
      }
    });
  }

  @Override
  public void unbind() {
    TaskDetailActivity target = this.target;
    // A second unbind on the same binding throws here instead of running over fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound in the constructor so the activity no longer holds the views after
    // unbind.
    target.tasktitle1 = null;
    target.lstx = null;
    target.lsxm = null;
    target.lsfbsj = null;
    target.xstx = null;
    target.xsxm = null;
    target.lsfbnr = null;
    target.mLaoShirecycler = null;
    target.mRecyclerView = null;
    target.tijiaoshijian = null;
    target.xstjnr = null;
    target.pingfen = null;
    target.pingyu = null;
    target.yi = null;
    target.er = null;
    target.san = null;
    target.si = null;
    target.wu = null;
    target.lsbgzy = null;
    target.pglstx = null;
    target.pglsxm = null;
    target.pgsj = null;
    target.yidianping = null;
    target.mMainRefresh = null;
    target.mEmLvRecodeList = null;
    target.ytj_show = null;
    target.xs_tijiao = null;
    target.bt_login_submit = null;

    // Uses the saved view because target.bt_login_submit was already set to null just above.
    btLoginSubmitView.setOnClickListener(null);
    btLoginSubmitView = null;

    // The base unbind runs last, after this class has released its own fields.
    super.unbind();
  }
}
