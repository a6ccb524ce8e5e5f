/*
 * A dice widget. A click publishes a random roll with the user's nickname to the room as a "Dice"
 * message. updateData plays the rolling frame animation and, once all its frames have run, shows
 * the face for the given number. mDuration is shared between the two: it is nonzero while a roll
 * is animating, and onClick then ignores taps.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骰子
 */

public class CHDiceView extends LinearLayout implements View.OnClickListener
{

    private Context mContext;

    private ImageView mDice;

    private AnimationDrawable animationDrawable;

    /**
     * Sum of the frame durations of the running roll, or 0 when idle; it also serves as the busy
     * flag for onClick.
     */
    private int mDuration = 0;

    /**
     * Maps msg.what 1 to 6 to a face image; any other value leaves the image unchanged.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int number = msg.what;

            switch (number){
                case 1:
                    mDice.setImageResource(R.mipmap.icon_roll_1);
                    break;
                case 2:
                    mDice.setImageResource(R.mipmap.icon_roll_2);
                    break;
                case 3:
                    mDice.setImageResource(R.mipmap.icon_roll_3);
                    break;
                case 4:
                    mDice.setImageResource(R.mipmap.icon_roll_4);
                    break;
                case 5:
                    mDice.setImageResource(R.mipmap.icon_roll_5);
                    break;
                case 6:
                    mDice.setImageResource(R.mipmap.icon_roll_6);
                    break;
            }

        }
    };


    public CHDiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();
    }

    public CHDiceView(Context context) {
        this(context,null);
    }

    public CHDiceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initView()
    {
        LayoutInflater.from(mContext).inflate(com.daldatia.R.layout.layout_dice_ch, this, true);
        mDice = findViewById(com.daldatia.R.id.im_dice);

        mDice.setOnClickListener(this);

        // One AnimationDrawable is reused for every roll.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rolling);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_dice)
        {
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser == null)
                return;
            // Users without the canDraw flag can't roll.
            if (!roomUser.canDraw){
                return;
            }
            if (mDuration != 0){
                //正在转动
                return;
            }

            // Math.random gives [0,1), so the result spans 1.0 up to below 7.0 and the cast
            // truncates it to 1..6; for example, 0.5 becomes 4.
            int iRand = (int) (Math.random() * 6 + 1);

            JSONObject data = new JSONObject();
            try {
                data.put("state", 1);
                data.put("iRand", iRand);
                data.put("nickname", roomUser.nickName);

                // Only publishes the roll; the image here changes only when updateData is called.
                CHRoomInterface.getInstance().pubMsg("Dice", "Dice", MsgType.__all.name(), data.toString(), true, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateData(final int iRand)
    {

        // Drops the pending face update of an earlier roll so that its result can't overwrite this
        // one. It also stops a running animation and resets the sum so that it restarts from zero.
        mHandler.removeCallbacksAndMessages(null);
        if (mDuration != 0){
            animationDrawable.stop();
            mDuration = 0;
        }

        mDice.setImageDrawable(animationDrawable);
        // For example, 10 frames of 50 ms add up to a 500 ms delay before the face appears.
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            mDuration += animationDrawable.getDuration(i);
        }
        animationDrawable.start();

        // After the full animation time, hands iRand to the handler for the face image and clears
        // mDuration, which allows clicks again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = iRand;
                mHandler.sendMessage(message);

                mDuration = 0;
            }
        },mDuration);


    }

}
