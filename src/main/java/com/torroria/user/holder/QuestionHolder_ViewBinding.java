/*
 * Fills QuestionHolder's six view fields from the row view by id and nulls them again in unbind,
 * following ButterKnife's binding pattern. Each lookup checks the view's class and throws if the
 * view is missing or of another type. unbind may run only once.
 */
package com.torroria.user.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;

public class QuestionHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is nulled by unbind, which marks the bindings as cleared.
     */
    private QuestionHolder target;

    public QuestionHolder_ViewBinding(QuestionHolder target, View source) {
        this.target = target;

        target.fabucontent1 = Utils.findRequiredViewAsType(source, R.id.fabucontent1, "field 'fabucontent1'", TextView.class);
        // The layout id recycler fills the field mRecyclerView; every other field matches its id.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.fabushijian = Utils.findRequiredViewAsType(source, R.id.fabushijian, "field 'fabushijian'", TextView.class);
        target.huifukuang = Utils.findRequiredViewAsType(source, R.id.huifukuang, "field 'huifukuang'", LinearLayout.class);
        target.huifu = Utils.findRequiredViewAsType(source, R.id.huifu, "field 'huifu'", TextView.class);
        target.shijian = Utils.findRequiredViewAsType(source, R.id.shijian, "field 'shijian'", TextView.class);

    }

    /**
     * A second call throws IllegalStateException, because the first call nulled target.
     */
    @Override
    public void unbind() {
        QuestionHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.fabucontent1 = null;
        target.mRecyclerView = null;
        target.fabushijian = null;
        target.huifukuang = null;
        target.huifu = null;
        target.shijian = null;
    }
}
