/*
 * Shows a vote panel over a host FrameLayout. setDatas parses a vote JSON payload and fills the
 * header. It then builds checkboxes for the "multi" pattern, radio buttons for "radio", or, in
 * result mode, a list of progress bars. The option listeners store chosen option indices in
 * mChooseResult. The vote button turns those indices into a "voteCommit" message sent through
 * CHRoomInterface, then finish detaches the panel from the root view that setDatas stored.
 * setDatas must therefore run before either the button or the back arrow is pressed.
 */
package com.daldatia.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteView extends FrameLayout {
    private Context mContext;
    private FrameLayout mRootView;
    private LinearLayout mVoteRootView;
    public TitleBar mTitleBar;
    private TextView mTvTitle, mTvType, mTvState, mTvDesc;
    private LinearLayout mLlContainer;
    private Button mBtnVote;
    /**
     * When true, the panel shows counts and the button only closes it; when false, it collects a
     * vote.
     */
    private boolean isResult = false;
    private String mMsgId = "";
    /**
     * Sum of every option's count; it is the max of each result progress bar.
     */
    private int allCount = 0;
    /**
     * mOptions and mCounts are parallel lists: the same index refers to the same option.
     */
    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<Integer> mCounts = new ArrayList<>();
    /**
     * Stays empty unless at least one option is flagged isRight.
     */
    private String mRightAnwser = "";
    /**
     * Indices into mOptions picked by the user. Radio mode keeps at most one; checkbox mode keeps
     * no duplicates.
     */
    private ArrayList<Integer> mChooseResult = new ArrayList<>();

    /**
     * Set true once setDatas has parsed the options, and false again in finish.
     */
    private boolean isShow;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first, because initData and initListener use the views it looks up.
     */
    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    /**
     * Clears all per-vote state first, so one instance can be reused for a new vote. A
     * JSONException is only printed and can leave the panel partly filled.
     */
    public void setDatas(FrameLayout rootView, String dataPub, long pubMsgTS, boolean isResult) {
        mRootView = rootView;
        this.isResult = isResult;
        mOptions.clear();
        allCount = 0;
        mCounts.clear();
        mRightAnwser = "";
        mChooseResult.clear();
        try {
            JSONObject jsonObject = new JSONObject(dataPub);
            mMsgId = Tools.optString(jsonObject, "voteId");
            String type = Tools.optString(jsonObject, "pattern");
            String cTime = Tools.getTimeyyyyMMddHHmm(pubMsgTS);
            String owner = Tools.optString(jsonObject, "sendVoteUserName");
            String subject = Tools.optString(jsonObject, "subject");
            String desc = Tools.optString(jsonObject, "desc");
            // Unlike the opt calls, getJSONArray throws when "options" is missing, which aborts
            // the rest of setDatas.
            JSONArray options = jsonObject.getJSONArray("options");
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < options.length(); i++) {
                // Each entry must be a JSON object. Missing keys fall back to the org.json
                // defaults: an empty string, 0 and false.
                JSONObject o = (JSONObject) options.get(i);
                String content = o.optString("content");
                int itemCount = o.optInt("count");
                boolean isRight = o.optBoolean("isRight");
                mOptions.add(content);
                allCount += itemCount;
                mCounts.add(itemCount);
                if (isRight) {
                    result.append(content);
                    result.append(",");
                }
            }
            // Drops the trailing separator. Example: right options "A" and "C" build "A,C,", which
            // becomes the label followed by "A,C".
            if (result.toString().endsWith(",")) {
                mRightAnwser = getContext().getString(R.string.vote_right_answer) + " " + result.substring(0, result.length() - 1);
            }
            isShow = true;
            String tilte = String.format(getResources().getString(R.string.vote_title), owner, cTime);
            Spannable span = new SpannableString(tilte);
            // Colors the first owner.length() characters. These match the owner name only if the
            // vote_title format puts the owner first.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vote_btn_color)), 0, owner.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTitle.setText(span);
            mTvDesc.setText(desc);
            String tv = "";
            if ("multi".equals(type)) {
                tv = mContext.getResources().getString(R.string.multi_choice);
            } else if ("radio".equals(type)) {
                tv = mContext.getResources().getString(R.string.single_choice);
            }
            // The pattern tag is appended, and only its range is styled. Example: a 5-char subject
            // plus a 3-char tag gives range 5..8. An unknown pattern gives an empty tag and an
            // empty range.
            String subject1 = subject + tv;
            ViewUtils.setTextViewTag(mTvType, subject1, subject1.length() - tv.length(), subject1.length(),
                    mContext.getResources().getColor(R.color.chat_item_color), mContext.getResources().getColor(R.color.vote_result_bg_color), (int) (mContext.getResources().getDimension(R.dimen.sp_12)), (int) (mContext.getResources().getDimension(R.dimen.dp_12)));
            // In voting mode with a pattern that is neither "multi" nor "radio", no option rows
            // are rebuilt, so mLlContainer keeps its previous children.
            if (isResult) {
                mBtnVote.setText(getResources().getString(R.string.back_live));
                mTvState.setBackgroundResource(R.drawable.vote_state_finish);
                mTvState.setText(getResources().getString(R.string.voted));
                mTvState.setCompoundDrawables(null, null, null, null);
                initResultView();
            } else {
                mBtnVote.setText(getResources().getString(R.string.vote));
                mTvState.setBackgroundResource(R.drawable.vote_state);
                mTvState.setText(getResources().getString(R.string.voting));
                if ("multi".equals(type)) {
                    initCheckBox();
                } else if ("radio".equals(type)) {
                    initRadio();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Inflated without a parent, then added with match-parent size so the panel fills this
        // FrameLayout.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_vote, null, false);
        mVoteRootView = contentView.findViewById(R.id.ll_vote_root);
        mTitleBar = contentView.findViewById(R.id.action_bar);
        mTvTitle = contentView.findViewById(R.id.tv_vote_title);
        mTvState = contentView.findViewById(R.id.tv_vote_state);
        mTvDesc = contentView.findViewById(R.id.tv_vote_desc);
        mTvType = contentView.findViewById(R.id.tv_vote_type);
        mLlContainer = contentView.findViewById(R.id.ll_vote_container);
        mBtnVote = contentView.findViewById(R.id.bt_vote_btn);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initData() {
        mTitleBar.setTitle(mContext.getResources().getString(R.string.vote));
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.pages_bg_color));
        mTitleBar.setImmersive(false);
        mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);

    }

    private void initListener() {
        // Consume clicks so they don't reach the views underneath
        mVoteRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mTitleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnVote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result mode sends nothing; the button just closes the panel.
                if (isResult) {
                    finish();
                    return;
                }
                // jsonObject maps each chosen option's text to 1, and array lists the same texts.
                // Duplicate option texts collapse to one key in jsonObject but stay twice in
                // array.
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    for (int i = 0; i < mChooseResult.size(); i++) {
                        Integer index = mChooseResult.get(i);
                        // Skips any stored index past the current options list.
                        if (mOptions.size() > index) {
                            jsonObject.put(mOptions.get(index), 1);
                            array.put(mOptions.get(index));
                        }
                    }
                    JSONObject data = new JSONObject();

                    RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                    // userid and nickname are added only when the room reports a local user.
                    if (mySelf != null) {
                        data.put("userid", mySelf.peerId);
                        data.put("nickname", mySelf.nickName);
                    }
                    data.put("selectOpts", array);

                    // These attributes go to pubMsg as a JSON string, next to the data payload.
                    // mMsgId, the voteId from setDatas, is passed in two argument positions.
                    JSONObject attrMapJs = new JSONObject();
                    attrMapJs.put("actions", jsonObject);
                    attrMapJs.put("type", "count");
                    attrMapJs.put("modify", 0);
                    attrMapJs.put("write2DB",true);
                    CHRoomInterface.getInstance().pubMsg("voteCommit", mMsgId, MsgType.__none.name(), data.toString(), false, mMsgId, null, attrMapJs.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the panel always closes after a press.
                finish();
            }
        });
    }

    /**
     * Each option gets an inflated result row followed by a 20dp empty TextView as spacing. A
     * footer with the right answer comes last.
     */
    private void initResultView() {
        mLlContainer.removeAllViews();
        for (int i = 0; i < mOptions.size(); i++) {

            View resultView = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_result_item, null);
            ProgressBar progressBar = resultView.findViewById(R.id.pb_vote_result_progressbar);
            TextView title = resultView.findViewById(R.id.tv_vote_result_title);
            TextView num = resultView.findViewById(R.id.tv_vote_result_num);
            mLlContainer.addView(resultView);
            TextView view = new TextView(mContext);
            mLlContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.dp_20)));
            title.setText(mOptions.get(i));
            // Bars share the max allCount. Example: counts 3 and 1 give max 4, with progress 3 and
            // 1.
            progressBar.setMax(allCount);
            progressBar.setProgress(mCounts.get(i));
            String count = String.format(getResources().getString(R.string.vote_num), String.valueOf(mCounts.get(i)));
            num.setText(count);
            // An option's count turns white only when it holds every vote. The allCount check
            // stops all-zero votes from matching. Example: counts 3,0 make only the first row
            // white.
            if (allCount != 0 && allCount == mCounts.get(i)) {
                num.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                num.setTextColor(mContext.getResources().getColor(R.color.chat_item_color));
            }
        }
        View updateView = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_result_update, null);
        TextView result = updateView.findViewById(R.id.tv_vote_right_anwser);
        // The footer is blank when no option was marked right.
        result.setText(mRightAnwser);
        mLlContainer.addView(updateView);
    }

    private void initCheckBox() {
        mLlContainer.removeAllViews();
        for (int i = 0; i < mOptions.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_checkbox_item, null);
            CheckBox checkboxView = view.findViewById(R.id.cb_vote_cb_item);
            checkboxView.setText(mOptions.get(i));
            // Only the CheckBox found in the inflated item is added to the container.
            mLlContainer.addView(checkboxView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View line = new View(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
            mLlContainer.addView(line);
            // addView gave the divider LinearLayout params, so they can be changed after adding.
            // This makes a 1dp line indented 30dp.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (getResources().getDimension(R.dimen.dp_1));
            params.leftMargin = (int) (getResources().getDimension(R.dimen.dp_30));
            line.setLayoutParams(params);
            // Copies the loop index so each listener records its own option.
            int finalI = i;
            checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains check keeps indices unique when the checked state is set again.
                    if (isChecked) {
                        if (!mChooseResult.contains(finalI)) {
                            mChooseResult.add(finalI);
                        }
                    } else {
                        if (mChooseResult.contains(finalI)) {
                            // Integer.valueOf selects remove(Object), which removes the value.
                            // remove(int) would remove by position instead.
                            mChooseResult.remove(Integer.valueOf(finalI));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh vertical RadioGroup inside the container. The group allows only one
     * selection, and its listener mirrors that into mChooseResult.
     */
    private void initRadio() {
        mLlContainer.removeAllViews();
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        mLlContainer.addView(radioGroup);
        radioGroup.removeAllViews();
        for (int i = 0; i < mOptions.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.layout_vote_radio_item, null);
            // The id equals the option index, so checkedId can be used directly as an index.
            // Example: the third option has id 2.
            radioButton.setId(i);
            radioButton.setText(mOptions.get(i));
            radioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View line = new View(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
            radioGroup.addView(line);
            // The group generated these params on addView, so the cast to RadioGroup.LayoutParams
            // holds.
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) line.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (getResources().getDimension(R.dimen.dp_1));
            params.leftMargin = (int) (getResources().getDimension(R.dimen.dp_30));
            line.setLayoutParams(params);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Replaces any earlier choice, so the list holds just the newly checked index.
                mChooseResult.clear();
                mChooseResult.add(checkedId);
            }
        });


    }

    /**
     * Needs mRootView from setDatas; removing this view hides the panel.
     */
    private void finish() {
        isShow = false;
        mRootView.removeView(this);
    }

    /**
     * Reports the isShow flag: true after setDatas has parsed the options, false after finish.
     */
    public boolean isShow() {
        return isShow;
    }
}
