/*
 * Binds UpdateTaskActivity's views. Five views are looked up by id and cast to the types of their
 * fields, among them a RecyclerView, an AudioRecordButton and a MyGridView. Four more views get
 * only click handlers, which call yinpin, image, shipin and saveQuestion. Every lookup throws if
 * its id is missing from the layout. The click-only views are kept in this object so unbind can
 * detach their listeners; unbind then nulls both the activity's fields and its own.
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

public class UpdateTaskActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private UpdateTaskActivity target;

  private View yinpinView;

  private View imageView;

  private View shipinView;

  private View submitView;

  public UpdateTaskActivity_ViewBinding(UpdateTaskActivity target) {
    // Searches the whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateTaskActivity_ViewBinding(final UpdateTaskActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts; a view of another class makes it throw instead
    // of assigning the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.tvDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_delete_text, "field 'tvDeleteText'", TextView.class);
    target.contenttask = Utils.findRequiredViewAsType(source, R.id.contenttask, "field 'contenttask'", EditText.class);
    target.mEmTvBtn = Utils.findRequiredViewAsType(source, R.id.em_tv_btn, "field 'mEmTvBtn'", AudioRecordButton.class);
    target.mEmLvRecodeList = Utils.findRequiredViewAsType(source, R.id.em_lv_recodeList, "field 'mEmLvRecodeList'", MyGridView.class);
    // No activity field is set for this view; only its click is wired.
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
    // The view with id bt_login_submit triggers saveQuestion.
    view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'saveQuestion'");
    submitView = view;
    // The debouncing listener drops a second tap that comes right after the first, so a quick
    // double tap does not call saveQuestion twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQuestion();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateTaskActivity target = this.target;
    // Throws on a second unbind, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvDeleteText = null;
    target.contenttask = null;
    target.mEmTvBtn = null;
    target.mEmLvRecodeList = null;

    // Each click-only view loses its listener before the reference is dropped, so the view no
    // longer points at the activity.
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
