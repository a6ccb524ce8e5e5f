/*
 * Runs the question tab: a RecyclerView lists LiveRoomManage.mQuestion, and a non-focusable input
 * field opens QuestioninputPopupWindow, which returns typed text through setTextInput.
 * notifyDataSetChanged reloads the list and scrolls to its last item, while dismissPopup and
 * updateViewState let the host close the popup and hide the question view.
 */
package com.daldatia.fragment;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.adapter.QuestionAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.popupwindow.QuestioninputPopupWindow;

public class QuestionPageFragment extends BaseFragmentCH implements QuestioninputPopupWindow.QuestioninputOnClickListener{

    private RecyclerView mRecyclerView;
    private EditText mEtInput;
    private QuestionAdapter mAdapter;
    private QuestioninputPopupWindow questioninputPopupWindow;
    private RecyclerLinearManager recyclerLinearManager;
    private View mViewQuestion;


    public static QuestionPageFragment newInstance() {
        return new QuestionPageFragment();
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_question_page;
    }
    @Override
    public void init(View view) {
        initDialog();
    }

    private void initDialog(){
        mRecyclerView = rootView.findViewById(R.id.question_recycler);
        mEtInput =rootView.findViewById(R.id.ed_question_input);
        mViewQuestion = rootView.findViewById(R.id.view_question);

        recyclerLinearManager = new RecyclerLinearManager(getActivity());
        mRecyclerView.setLayoutManager(recyclerLinearManager);
        mRecyclerView.setAdapter(mAdapter = new QuestionAdapter(getActivity(), LiveRoomManage.mQuestion));

        questioninputPopupWindow = new QuestioninputPopupWindow(getActivity());
        questioninputPopupWindow.setChatinputOnClickListener(this);

        // Not focusable, so a tap opens the popup below in mode 1 rather than an inline keyboard.
        mEtInput.setFocusable(false);

        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != questioninputPopupWindow){
                    questioninputPopupWindow.showChatPop(mEtInput, 1);
                }
            }
        });
    }

    /**
     * Rebinds the adapter to the shared question list and scrolls to its last index; it does
     * nothing until initDialog has made the adapter.
     */
    @Override
    public void notifyDataSetChanged(){
        if (null != mAdapter){
            mAdapter.setList(LiveRoomManage.mQuestion);
            recyclerLinearManager.scrollToPositionWithOffset(mAdapter.getItemCount()-1, Integer.MIN_VALUE);
        }
    }

    @Override
    public void setTextInput(Editable s) {
        if (null != mEtInput){
            mEtInput.setText(s);
        }
    }

    /**
     * Hides the keyboard first and then closes the popup; it acts only while the popup is shown.
     */
    public void dismissPopup() {
        if (questioninputPopupWindow != null && questioninputPopupWindow.isShow()) {
            questioninputPopupWindow.hideKeyBoard();
            questioninputPopupWindow.dismiss();
        }
    }

    /**
     * Only ever hides the question view, and only when it is VISIBLE.
     */
    public void updateViewState(){
        if (mViewQuestion != null && mViewQuestion.getVisibility() == View.VISIBLE){
            mViewQuestion.setVisibility(View.GONE);
        }
    }
}
