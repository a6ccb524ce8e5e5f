/*
 * A Butter Knife binding that fills four TextView fields of a MyCourseHolder from the row view
 * when it is constructed, and nulls them on unbind. Each lookup is required and throws, naming the
 * field, if the id is missing or the view has another type.
 */
package com.torroria.user.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;

public class MyCourseHolder_ViewBinding implements Unbinder {
    private MyCourseHolder target;

    public MyCourseHolder_ViewBinding(MyCourseHolder target, View source) {
        this.target = target;

        target.mykecheng3 = Utils.findRequiredViewAsType(source, R.id.mykecheng4, "field 'mykecheng3'", TextView.class);
        target.hour_num = Utils.findRequiredViewAsType(source, R.id.hour_num, "field 'hour_num'", TextView.class);
        target.read_num = Utils.findRequiredViewAsType(source, R.id.read_num, "field 'read_num'", TextView.class);
        target.yue_num = Utils.findRequiredViewAsType(source, R.id.yue_num, "field 'yue_num'", TextView.class);
    }

    @Override
    public void unbind() {
        MyCourseHolder target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mykecheng3 = null;
        target.hour_num = null;
        target.read_num = null;
        target.yue_num = null;
    }
}
