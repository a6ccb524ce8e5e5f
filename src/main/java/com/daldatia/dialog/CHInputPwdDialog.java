/*
 * Asks for a password and a role, and on confirm hands the listener a JSON string such as
 * {"password":"abc","userrole":0}. setViewState must be called before initView runs, because
 * initView reads type once to pick its mode; the dismiss listener resets type to -1 so a reused
 * dialog starts with no mode. The role radio group and setPwdState keep the password field's
 * enabled state and hint in step with the checked role, and the eye checkbox toggles whether the
 * password is shown.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.utils.TextResourceUtil;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class CHInputPwdDialog extends CHDialog {


    private RadioButton mRbStu;

    private RadioButton mRbTea;
    private RadioButton mRbPat;
    //确定按钮
    private Button mYSDialogBtn;
    //输入提示
    private EditText mYSDialogEt;
    private TextView mYSChoiceTip;
    private RadioGroup mRgRole;
    private Context mContext;
    /**
     * Mode set by setViewState: -1 means none, 3 hides the role choice, 5 lets the student role
     * turn the password field off.
     */
    private int type = -1;
    private CheckBox mCKgEye;
    private RelativeLayout mRlPwd;
    /**
     * Tracks the eye toggle itself; it flips on each click rather than reading the checkbox state.
     */
    private boolean showPwd;

    public CHInputPwdDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_input_pwd);
        mYSDialogBtn = (Button) findViewById(R.id.ys_dialog_input_btn);
        mCKgEye = (CheckBox) findViewById(R.id.ck_psw_eye);
        mYSDialogEt = (EditText) findViewById(R.id.ys_dialog_input_et);
        mYSChoiceTip = (TextView) findViewById(R.id.tip);
        mRlPwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        mRbTea =  findViewById(R.id.rb_tea);
        mRbStu = findViewById(R.id.rb_stu);
        mRgRole = findViewById(R.id.rg_role);
        mRbPat = findViewById(R.id.rb_pat);
        mRbTea.setText(TextResourceUtil.getStrings(mContext,R.string.teacher));
        mRbStu.setText(TextResourceUtil.getStrings(mContext,R.string.student));
        mRbPat.setText(TextResourceUtil.getStrings(mContext,R.string.patrol));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                type = -1;
            }
        });
        mRgRole.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setPwdState();
            }
        });
        // Modes other than 3 and 5, including the default -1, leave the layout as inflated.
        if (type == 3) {
            mYSChoiceTip.setText(mContext.getString(R.string.tips_password));
            mRgRole.setVisibility(View.GONE);
        } else if (type == 5) {
            setPwdState();
        }
    }

    /**
     * Only the first checked role in the order student, teacher, patrol applies; the student
     * branch needs mode 5, so a checked student in another mode changes nothing and the field
     * keeps its previous state.
     */
    private void setPwdState() {
        if (mRbStu.isChecked() && type == 5) {
            // Dims the row, disables input and shows the no-password hint for a student in mode 5.
            mRlPwd.setAlpha(0.3f);
            mYSDialogEt.setEnabled(false);
            mYSDialogEt.setHint(mContext.getString(R.string.edit_no_psw_hint));
        } else if (mRbTea.isChecked()) {
            mRlPwd.setAlpha(1.0f);
            mYSDialogEt.setEnabled(true);
            mYSDialogEt.setHint(mContext.getString(R.string.edit_psw_hint));
        } else if (mRbPat.isChecked()) {
            mRlPwd.setAlpha(1.0f);
            mYSDialogEt.setEnabled(true);
            mYSDialogEt.setHint(mContext.getString(R.string.edit_psw_hint));
        }
    }

    @Override
    public void initListener() {
        mYSDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read before dismissing; the JSON is then built from the radio
                // buttons' checked state and sent.
                String psw = mYSDialogEt.getText().toString();
                dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("password",psw);
                    // Role codes: teacher 0, student 2, patrol 4; if no button is checked, the
                    // JSON carries only the password.
                    if (mRbTea.isChecked()){
                        jsonObject.put("userrole",0);
                    }else if (mRbStu.isChecked()){
                        jsonObject.put("userrole",2);
                    }else if (mRbPat.isChecked()){
                        jsonObject.put("userrole",4);
                    }
                    if (mOnYSDialogListener != null) {
                        mOnYSDialogListener.onSureClick(jsonObject.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        mCKgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwd = !showPwd;
                if (showPwd) {
                    // The visible-password variation is set alone, while the hidden state combines
                    // the password variation with the text class.
                    mYSDialogEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mYSDialogEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                Tools.editTextSelectionEnd(mYSDialogEt);
            }
        });
    }

    @Override
    public void updateView() {

    }

    public void setViewState(int type) {
        this.type = type;
    }
}
