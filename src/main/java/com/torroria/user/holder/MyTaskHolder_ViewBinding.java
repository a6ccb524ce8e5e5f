/*
 * Fills MyTaskHolder's ten view fields from the row view and clears them again, following
 * ButterKnife's binding pattern. The constructor looks up each view by id and checks its class,
 * and the lookup throws if a view is missing or has another type. unbind nulls the same ten fields
 * and may run only once.
 */
package com.torroria.user.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyTaskHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is set to null by unbind, which marks the bindings as cleared.
     */
    private MyTaskHolder target;

    public MyTaskHolder_ViewBinding(MyTaskHolder target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the id is missing or the view
        // has the wrong class.
        target.online = Utils.findRequiredViewAsType(source, R.id.online, "field 'online'", TextView.class);
        target.kechengname = Utils.findRequiredViewAsType(source, R.id.kechengname, "field 'kechengname'", TextView.class);
        target.laoshitx = Utils.findRequiredViewAsType(source, R.id.laoshitx, "field 'laoshitx'", CircleImageView.class);
        target.laoshixm = Utils.findRequiredViewAsType(source, R.id.laoshixm, "field 'laoshixm'", TextView.class);
        target.fbsj = Utils.findRequiredViewAsType(source, R.id.fbsj, "field 'fbsj'", TextView.class);
        target.fbnr = Utils.findRequiredViewAsType(source, R.id.fbnr, "field 'fbnr'", TextView.class);
        target.tijiao = Utils.findRequiredViewAsType(source, R.id.tijiao, "field 'tijiao'", TextView.class);
        target.onlinebg = Utils.findRequiredViewAsType(source, R.id.onlinebg, "field 'onlinebg'", LinearLayout.class);
        // The only field whose name differs from its layout id: mRecyclerView comes from the id
        // recycler.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.bzbj = Utils.findRequiredViewAsType(source, R.id.bzbj, "field 'bzbj'", TextView.class);


    }

    /**
     * A second call throws IllegalStateException, because the first call nulled target.
     */
    @Override
    public void unbind() {
        MyTaskHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind fail at once.
        this.target = null;
        target.online = null;
        target.kechengname = null;
        target.laoshitx = null;
        target.laoshixm = null;
        target.fbsj = null;
        target.fbnr = null;
        target.tijiao = null;
        target.onlinebg = null;
        target.mRecyclerView = null;
        target.bzbj = null;

    }
}
