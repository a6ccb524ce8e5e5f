/*
 * Binds SaveQuestionActivity's form views, seven fields in all: a GridView, a RecyclerView, a
 * delete text, three EditText inputs and the fklxbg layout. It also binds the submit button, whose
 * clicks call saveQuestion. Every lookup is required, so a missing id or a view of the wrong class
 * throws at construction and names the field. Some field names differ from their ids: gv_list
 * comes from typeList, contents from liyou and phone from contact. unbind nulls all seven fields
 * and detaches the submit listener before the base class unbinds.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class SaveQuestionActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private SaveQuestionActivity target;

  private View submitView;

  public SaveQuestionActivity_ViewBinding(SaveQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SaveQuestionActivity_ViewBinding(final SaveQuestionActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.gv_list = Utils.findRequiredViewAsType(source, R.id.typeList, "field 'gv_list'", GridView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.tvDeleteText = Utils.findRequiredViewAsType(source, R.id.tv_delete_text, "field 'tvDeleteText'", TextView.class);
    target.contents = Utils.findRequiredViewAsType(source, R.id.liyou, "field 'contents'", EditText.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.contact, "field 'phone'", EditText.class);
    target.fklxbg = Utils.findRequiredViewAsType(source, R.id.fklxbg, "field 'fklxbg'", LinearLayout.class);
    // The submit button is not stored in the activity; only its click is bound. submitView keeps
    // it so unbind can remove the listener.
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
   * Clearing target first makes a repeat call throw instead of nulling fields on an activity
   * already released.
   */
  @Override
  public void unbind() {
    SaveQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gv_list = null;
    target.mRecyclerView = null;
    target.tvDeleteText = null;
    target.contents = null;
    target.name = null;
    target.phone = null;
    target.fklxbg = null;

    submitView.setOnClickListener(null);
    submitView = null;

    super.unbind();
  }
}
