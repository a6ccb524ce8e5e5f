/*
 * Butter Knife view binding for MyCourseDetailHolder. The constructor looks up each annotated view
 * id in the source view and stores the view in the holder's package-visible field, and unbind
 * clears those fields again. It must run before bindItem touches the fields, and unbind may be
 * called only once.
 */
package com.torroria.user.holder;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;

public class MyCourseDetailHolder_ViewBinding implements Unbinder {
    private MyCourseDetailHolder target;

    public MyCourseDetailHolder_ViewBinding(MyCourseDetailHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the source view or the view is
        // not of the requested class; the field-name string is used only in that error message.
        target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
        target.kecheng = Utils.findRequiredViewAsType(source, R.id.kecheng, "field 'kecheng'", TextView.class);
        target.xianshang = Utils.findRequiredViewAsType(source, R.id.xianshang, "field 'xianshang'", LinearLayout.class);
        target.kcshijian = Utils.findRequiredViewAsType(source, R.id.kcshijian, "field 'kcshijian'", TextView.class);
        target.kexiao = Utils.findRequiredViewAsType(source, R.id.kexiao, "field 'kexiao'", TextView.class);
        target.kxje = Utils.findRequiredViewAsType(source, R.id.kxje, "field 'kxje'", TextView.class);
        target.dz = Utils.findRequiredViewAsType(source, R.id.dz, "field 'dz'", TextView.class);
        target.laoshilist = Utils.findRequiredViewAsType(source, R.id.laoshilist, "field 'laoshilist'", GridView.class);
        target.imgdz = Utils.findRequiredViewAsType(source, R.id.imgdz, "field 'imgdz'", ImageView.class);
    }

    @Override
    public void unbind() {
        MyCourseDetailHolder target = this.target;
        // A second unbind throws, because target is set to null before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.type = null;
        target.kecheng = null;
        target.xianshang = null;
        target.kcshijian = null;
        target.kexiao = null;
        target.kxje = null;
        target.dz = null;
        target.laoshilist = null;
        target.imgdz = null;
    }
}
