/*
 * Lists HandRoomUser entries, each with a name and a stage icon styled by whether the user's id is
 * a key in RoomSession.videoList. Tapping the icon of a user not in that map sends publishstate 1
 * to all through CHRoomInterface, unless the map already holds RoomInfo's maximum video count.
 * After the tap the whole list is redrawn. The list given to the constructor or setData is held by
 * reference and shared with the caller.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class HandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero and no row is bound.
     */
    private ArrayList<HandRoomUser> mList;
    private Context mContext;

    public HandAdapter(Context context, ArrayList<HandRoomUser> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Swaps the held reference without copying it and redraws every row.
     */
    public void setData(ArrayList<HandRoomUser> list) {
        mList = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_hand_num_pop, viewGroup, false);
        return new HandViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        HandViewHolder holder = (HandViewHolder) viewHolder;
        // Null entries are skipped, so their recycled rows keep the name, icon and listener they
        // last showed.
        HandRoomUser user = mList.get(position);
        if (user != null) {
            holder.mTvName.setText(user.getName());
            // Members of videoList get the untinted stage image and ch_color3 text, and others get
            // the tinted classroom2 icon and ch_color4 text. The tint is cleared first because a
            // recycled view may still carry a non-member's tint.
            if (RoomSession.videoList.containsKey(user.getId())) {
                holder.mIvStage.setImageTintList(null);
                holder.mIvStage.setImageResource(R.mipmap.icon_stage_but);
                holder.mTvName.setTextColor(SkinCompatResources.getColor(mContext,R.color.ch_color3));
            } else {
                holder.mIvStage.setImageResource(R.drawable.classroom2_ic_stage);
                int color1 = SkinCompatResources.getColor(mContext, R.color.ch_color4);
                ViewUtils.setImageTint(holder.mIvStage, color1);
                holder.mTvName.setTextColor(SkinCompatResources.getColor(mContext,R.color.ch_color4));
            }
            holder.mIvStage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit is checked before membership, so with videoList at getMaxVideo,
                    // for example 6 of 6, tapping any row only shows the publish_tip toast.
                    if (RoomSession.videoList.size() >= RoomInfo.getInstance().getMaxVideo()) {
                        ToastUtils.show(mContext, R.string.publish_tip);
                        return;
                    }
                    if (!RoomSession.videoList.containsKey(user.getId())) {
                        // With isAllNoAudio set, publishstate goes out in one call together with a
                        // mic object that sets mute to 1 and copies the user's current afail. That
                        // call is keyed by the RoomUser's peerId, and a user unknown to
                        // CHRoomInterface is ignored.
                        if (RoomSession.isAllNoAudio){
                            RoomUser roomUser = CHRoomInterface.getInstance().getUser(user.getId());
                            if (roomUser == null) return;
                            HashMap<String, Object> map = new HashMap<>();
                            JSONObject mic = new JSONObject();
                            try {
                                mic.put("mute", 1);
                                mic.put("afail", roomUser.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            map.put("publishstate", 1);
                            map.put("mic", mic);
                            CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), map);
                        }else {
                            CHRoomInterface.getInstance().changeUserProperty(user.getId(), MsgType.__all.name(), "publishstate", 1);
                        }
                    }
                    // This also runs when the user was already in videoList, so every icon is
                    // re-checked against the map.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class HandViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvStage;
        private TextView mTvName;

        public HandViewHolder( View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_hand_name);
            mIvStage = itemView.findViewById(R.id.iv_hand_stage);
        }
    }

}
