/*
 * Binds SaveTaskActivity's task form: a RecyclerView, a delete text, the contenttask input, an
 * AudioRecordButton and a MyGridView. It also binds four click targets. The yinpin, image and
 * shipin views call the activity methods of the same names, and bt_login_submit calls
 * saveQuestion. Each view is required at construction. unbind nulls the five fields and detaches
 * the four listeners in the order they were bound, then lets the base class clear its bindings.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;
import com.torroria.manager.AudioRecordButton;
import com.torroria.user.holder.MyGridView;

public class SaveTaskActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private SaveTaskActivity target;

  private View yinpinView;
  private View imageView;
  private View shipinView;
  private View submitView;

  public SaveTaskActivity_ViewBinding(SaveTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SaveTaskActivity_ViewBinding(final SaveTaskActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Views bound only as fields get no listener and no reference here; only the activity's fields
    // hold them.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.tvDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_delete_text, "field 'tvDeleteText'", TextView.class);
    target.contenttask = Utils.findRequiredViewAsType(source, R.id.contenttask, "field 'contenttask'", EditText.class);
    target.mEmTvBtn = Utils.findRequiredViewAsType(source, R.id.em_tv_btn, "field 'mEmTvBtn'", AudioRecordButton.class);
    target.mEmLvRecodeList = Utils.findRequiredViewAsType(source, R.id.em_lv_recodeList, "field 'mEmLvRecodeList'", MyGridView.class);
    // Click-only views are not stored in the activity. The binding keeps each in its own field so
    // unbind can detach the listener, which would otherwise keep the activity reachable from the
    // view.
    view = Utils.findRequiredView(source, R.id.yinpin, "method 'yinpin'");
    yinpinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yinpin();
      }
    });
    view = Utils.findRequiredView(source, R.id.image, "method 'image'");
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.image();
      }
    });
    view = Utils.findRequiredView(source, R.id.shipin, "method 'shipin'");
    shipinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shipin();
      }
    });
    // Uses the same id and method as the question form's submit button, so this layout must also
    // contain bt_login_submit.
    view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'saveQuestion'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQuestion();
      }
    });
  }

  /**
   * A second call throws because target is already null. Each saved view has its listener set to
   * null before its reference is dropped.
   */
  @Override
  public void unbind() {
    SaveTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvDeleteText = null;
    target.contenttask = null;
    target.mEmTvBtn = null;
    target.mEmLvRecodeList = null;

    yinpinView.setOnClickListener(null);
    yinpinView = null;
    imageView.setOnClickListener(null);
    imageView = null;
    shipinView.setOnClickListener(null);
    shipinView = null;
    submitView.setOnClickListener(null);
    submitView = null;

    super.unbind();
  }
}
