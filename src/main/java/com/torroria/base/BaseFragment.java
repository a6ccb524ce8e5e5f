/*
 * Base for fragments. onAttach keeps the context, and onCreate passes the arguments to initBundle.
 * onCreateView inflates getLayoutId, binds views and then runs initWidget and initData, so both
 * run again each time the fragment's view is recreated.
 */
package com.torroria.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: reads the arguments, inflates getLayoutId(), binds the annotated
 * views, then runs initWidget and initData.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mRoot;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(getLayoutId(), container, false);
        // Bound before initWidget so subclasses find their annotated fields already set.
        ButterKnife.bind(this, mRoot);
        initWidget(mRoot);
        initData();
        return mRoot;
    }

    protected abstract int getLayoutId();

    protected void initBundle(Bundle bundle) {
    }

    protected void initWidget(View root) {
    }

    protected void initData() {
    }
}
