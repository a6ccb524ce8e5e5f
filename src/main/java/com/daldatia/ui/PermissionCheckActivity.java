/*
 * Runs a step-by-step device check: a start screen, a speaker test that the user confirms by ear,
 * camera and microphone permission screens, and a final report. mStep records which screen is
 * shown, and onClick uses it to choose the next step, skipping any check that already passes.
 * Camera and microphone pass when their permissions are granted. The speaker passes when the flag
 * stored in SPUtils under "PermissionCheck"/"isSpeakerChecked" is true. Continuing from the report
 * sets YS_RESULT_CODE and finishes the activity, and onStop then opens the room through
 * RoomClient. SoundPlayUtils plays a spoken prompt for each step and is reset whenever the
 * activity finishes.
 */
package com.daldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.utils.SPUtils;

import com.daldatia.R;
import com.daldatia.manage.RoomClient;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.utils.SoundPlayUtils;
import com.ralvovo.utils.ViewUtils;

public class PermissionCheckActivity extends Activity implements View.OnClickListener{

	public static final int YS_REQUSET_CODE  = 101;	// 请求码
	/**
	 * Result code set just before finishing from the report step.
	 */
	public static final int YS_RESULT_CODE = 102;	// 返回码
	/**
	 * Eight HTML non-breaking space entities used to indent the report columns; Html.fromHtml
	 * keeps them as spaces instead of collapsing them.
	 */
	private static final String TAB = "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";
	/**
	 * Current screen: 0 start, 1 speaker, 2 camera, 3 microphone, 4 report.
	 */
	private int mStep = 0;

	private TextView mTvTitle;
	private TextView mTvPlay;
	private TextView mTvText;
	private Button mBtn1;
	private Button mBtn2;

	/**
	 * True only after the user continues from the report; each step method resets it to false, and
	 * onStop uses it to decide whether to join the room.
	 */
	private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_permission_check);

		// initView must run first, because initData's step0Start writes to the views it looks up.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTvTitle = findViewById(R.id.tv_pc_title);
		mTvPlay = findViewById(R.id.tv_pc_play);
		mTvText = findViewById(R.id.tv_pc_text);
		mBtn1 = findViewById(R.id.bt_pc_btn1);
		mBtn2 = findViewById(R.id.bt_pc_btn2);
	}

	private void initListener() {
		mTvPlay.setOnClickListener(this);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
	}

	private void initData() {
		// The sound helper is set up before step0Start, which stops any permission-check audio
		// through it.
		SoundPlayUtils.getInstance().initCheckPermissionSound(this);
		step0Start();

	}

	/**
	 * Also reached from the report's retest button; it stops any prompt that is still playing and
	 * hides the title, replay control and second button.
	 */
	private void step0Start() {
		mStep = 0;
		isShow = false;
		mTvTitle.setVisibility(View.GONE);
		mTvText.setText(getString(R.string.pc_start_text));
		mTvText.setCompoundDrawables(null,null,null,null);
		mTvPlay.setVisibility(View.GONE);
		mBtn1.setText(getString(R.string.pc_start));
		mBtn2.setVisibility(View.GONE);
		SoundPlayUtils.getInstance().unPlayAllPermissionCheckAudio();
		setTextPosition();
	}

	/**
	 * The test sound plays as soon as this step opens, and the tv_pc_play control replays it.
	 */
	private void step1Speaker() {
		mStep = 1;
		isShow = false;
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getString(R.string.pc_speaker_check));
		mTvText.setText(getString(R.string.pc_mic_text));
		mTvText.setCompoundDrawables(null,null,null,null);
		mTvPlay.setVisibility(View.VISIBLE);
		mBtn1.setText(getString(R.string.pc_can_hear));
		mBtn2.setVisibility(View.VISIBLE);
		mBtn2.setText(getString(R.string.pc_can_not_hear));
		SoundPlayUtils.getInstance().playSpeakerCheckAudio(this);
		setTextPosition();

	}

	/**
	 * Reached only when camera permission is missing, so the error text and icon are shown
	 * unconditionally.
	 */
	private void step2Camera() {
		mStep = 2;
		isShow = false;
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getString(R.string.pc_camera_check));
		mTvText.setText(getString(R.string.pc_camera_error));
		ViewUtils.setDrawable(this,mTvText, 1,R.mipmap.icon_permission_camera_error);
		mTvPlay.setVisibility(View.GONE);
		mBtn1.setText(getString(R.string.pc_continue));
		mBtn2.setVisibility(View.GONE);
		SoundPlayUtils.getInstance().playCameraCheckAudio(this);
		setTextPosition();
	}

	private void step3Mic() {
		mStep = 3;
		isShow = false;
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getString(R.string.pc_mic_check));
		mTvText.setText(getString(R.string.pc_mic_error));
		ViewUtils.setDrawable(this,mTvText, 1,R.mipmap.icon_permission_mic_error);
		mTvPlay.setVisibility(View.GONE);
		mBtn1.setText(getString(R.string.pc_continue));
		mBtn2.setVisibility(View.GONE);
		SoundPlayUtils.getInstance().playMicCheckAudio(this);
		setTextPosition();
	}

	/**
	 * Permissions and the stored speaker flag are read again here, so the report reflects the
	 * state at display time. The heading says success only when all three checks pass. For
	 * example, with the camera granted, the microphone denied and the speaker confirmed, the
	 * report shows the error heading, plays the failure sound and shows the microphone line in red
	 * as abnormal.
	 */
	private void step4Result() {
		mStep = 4;
		isShow = false;
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getString(R.string.pc_device_report));
		mTvPlay.setVisibility(View.GONE);
		mBtn1.setText(getString(R.string.pc_continue));
		mBtn2.setVisibility(View.VISIBLE);
		mBtn2.setText(R.string.pc_retest);

		boolean isCamera = PermissionUtil.checkCameraPermission(this);
		boolean isSpeaker = (boolean) SPUtils.get(this,"PermissionCheck","isSpeakerChecked",false);
		boolean isMic = PermissionUtil.checkRecordAudioPermission(this);

		String report ;

		if (isCamera && isSpeaker && isMic){
			report = getString(R.string.pc_success);
			SoundPlayUtils.getInstance().playSuccessAudio(this);
		}else{
			report = getString(R.string.pc_error);
			SoundPlayUtils.getInstance().playFailedAudio(this);
		}

		// The heading is followed by a blank line, then one indented line each for speaker, camera
		// and microphone, coloured blue when the check passes and red when it fails.
		report += "<br><br>";

		if(isSpeaker){
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_speaker) + "</font>";
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_speaker_normal) + "</font>";
		}else{
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_speaker) + "</font>";
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_speaker_normal_not) + "</font>";
		}

		report += "<br>";

		if(isCamera){
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_camera) + "</font>";
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_normal) + "</font>";
		}else{
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_camera) + "</font>";
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_abnormal) + "</font>";
		}

		report += "<br>";

		if(isMic) {
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_mic) + "</font>";
			report += TAB;
			report += "<font color='#82ABEC'>" + getString(R.string.pc_normal) + "</font>";
		}else{
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_mic) + "</font>";
			report += TAB;
			report += "<font color='#FF7D7D'>" + getString(R.string.pc_abnormal) + "</font>";
		}

		mTvText.setText(Html.fromHtml(report));
		mTvText.setCompoundDrawables(null,null,null,null);
		setTextPosition();

	}

	/**
	 * Applies the same padding on every step from the dp_65, dp_21 and dp_24 dimensions; setting
	 * the unchanged layout params again requests a new layout pass.
	 */
	private void setTextPosition() {
		int left = (int) getResources().getDimension(R.dimen.dp_65);
		int top = (int) getResources().getDimension(R.dimen.dp_21);
		int right = (int) getResources().getDimension(R.dimen.dp_24);
		int bottom = (int) getResources().getDimension(R.dimen.dp_21);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvText.getLayoutParams();
		mTvText.setPadding(left,top,right,bottom);
		mTvText.setLayoutParams(layoutParams);

	}

	@Override
	public void onClick(View v) {
		// Status is read fresh on every click, so permissions granted while this screen is open
		// are taken into account.
		boolean isCamera = PermissionUtil.checkCameraPermission(this);
		boolean isMic = PermissionUtil.checkRecordAudioPermission(this);
		boolean isSpeaker = (boolean) SPUtils.get(this,"PermissionCheck","isSpeakerChecked",false);

		int id = v.getId();
		if (id == R.id.tv_pc_play) {
			SoundPlayUtils.getInstance().playSpeakerCheckAudio(this);
		} else if (id == R.id.bt_pc_btn1) {
			switch (mStep) {
				// From the start screen, the first failing check is shown, tested in the order
				// speaker, camera, microphone; if all pass, the report opens directly.
				case 0:
					if (!isSpeaker){
						step1Speaker();
					}else if (!isCamera) {
						step2Camera();
					}else if (!isMic){
						step3Mic();
					}else {
						step4Result();
					}
					break;
				case 1:
					// "Can hear" stores the speaker as passed before moving on; the second button
					// on this step stores it as failed instead.
					SPUtils.put(this, "PermissionCheck", "isSpeakerChecked",true);
					if (!isCamera) {
						step2Camera();
					}else if (!isMic){
						step3Mic();
					}else {
						step4Result();
					}
					break;
				// The microphone screen is skipped when its permission is already granted.
				case 2:
					if (!isMic){
						step3Mic();
					}else {
						step4Result();
					}
					break;
				case 3:
					step4Result();
					break;
				case 4:
					// isShow is set after finish() but before onStop runs, because the stop
					// happens later in the activity lifecycle.
					SPUtils.put(this,"PermissionCheck","isSpeakerChecked",true);
					setResult(YS_RESULT_CODE,new Intent());
					finish();
					isShow = true;
					break;
			}
		} else if (id == R.id.bt_pc_btn2) {
			// The second button is visible only on steps 1 and 4, so no other step needs handling
			// here.
			switch (mStep) {
				case 1:
					SPUtils.put(this,"PermissionCheck","isSpeakerChecked",false);
					if (!isCamera) {
						step2Camera();
					}else if (!isMic) {
						step3Mic();
					}else {
						step4Result();
					}
					break;
				case 4:
					step0Start();
					break;
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// The room is opened only when the stop follows a continue from the report; stopping for
		// any other reason does nothing.
		if (mStep == 4 && isShow ){
			RoomClient.getInstance().joinRoomActivity(this);
		}
	}

	@Override
	public void finish() {
		// The sound helper is reset on every path that calls finish(), including the default back
		// handling.
		super.finish();
		SoundPlayUtils.getInstance().resetInstance();
	}
}
