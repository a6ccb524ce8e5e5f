/*
 * Connects CourseHolder's view fields to the row layout and later disconnects them. The
 * constructor looks up each id in the inflated row and casts the view to the field's type, and
 * unbind sets every field back to null. The binding holds its holder only between those two calls.
 */
package com.torroria.myapplication;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;

import pl.droidsonroids.gif.GifImageView;

public class CourseHolder_ViewBinding implements Unbinder {
  private CourseHolder target;

  public CourseHolder_ViewBinding(CourseHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when an id is missing or its view
    // has another type, so the layout must contain all eleven ids.
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.kecheng = Utils.findRequiredViewAsType(source, R.id.kecheng, "field 'kecheng'", TextView.class);
    target.dz = Utils.findRequiredViewAsType(source, R.id.dz, "field 'dz'", TextView.class);
    target.shijian = Utils.findRequiredViewAsType(source, R.id.shijian, "field 'shijian'", TextView.class);
    target.laoshilist = Utils.findRequiredViewAsType(source, R.id.laoshilist, "field 'laoshilist'", GridView.class);
    target.zhuangtai = Utils.findRequiredViewAsType(source, R.id.zhuangtai, "field 'zhuangtai'", TextView.class);
    // The field img is bound to the id ztimg; the error text names the field, not the id.
    target.img = Utils.findRequiredViewAsType(source, R.id.ztimg, "field 'img'", ImageView.class);
    target.gifImageView = Utils.findRequiredViewAsType(source, R.id.gifimage, "field 'gifImageView'", GifImageView.class);
    target.jiantou = Utils.findRequiredViewAsType(source, R.id.jiantou, "field 'jiantou'", ImageView.class);
    target.xianshang = Utils.findRequiredViewAsType(source, R.id.xianshang, "field 'xianshang'", LinearLayout.class);
    target.dzimg = Utils.findRequiredViewAsType(source, R.id.dzimg, "field 'dzimg'", ImageView.class);
  }

  @Override
  public void unbind() {
    CourseHolder target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type = null;
    target.kecheng = null;
    target.dz = null;
    target.shijian = null;
    target.laoshilist = null;
    target.zhuangtai = null;
    target.img = null;
    target.gifImageView = null;
    target.jiantou = null;
    target.xianshang = null;
    target.dzimg = null;
  }
}
