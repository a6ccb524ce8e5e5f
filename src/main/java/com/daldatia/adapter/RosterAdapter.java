/*
 * Binds one roster row per room user, showing the name, device icon, chat-ban state, publish state
 * and gift count, and turns the row's three tap areas into room commands. Publishing, toggling
 * chat and kicking all go through CHRoomInterface as user-property changes or an eviction. Shared
 * room state from RoomSession and RoomInfo is read both when a row is bound and when a tap is
 * handled. setRoomUserList replaces the whole user list, and the bind step skips users that are
 * null or have no property map.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RoomUser> mRoomUsers = new ArrayList<>();
    private Context mContext;
    /**
     * One reusable property map for the multi-property publish call. It is cleared before each
     * use, so entries never carry over between taps.
     */
    private HashMap<String, Object> mMap = new HashMap<>();

    public RosterAdapter(Context context) {
        mContext = context;
    }

    /**
     * This does not notify the RecyclerView; after calling it, the caller must refresh the list to
     * see the new users.
     */
    public void setRoomUserList(ArrayList<RoomUser> roomUser) {
        mRoomUsers.clear();
        mRoomUsers.addAll(roomUser);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_roster, viewGroup, false);
        return new FileViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FileViewHolder holder = (FileViewHolder) viewHolder;
        final RoomUser roomUser = mRoomUsers.get(position);
        if (roomUser != null && roomUser.properties != null) {
            setRosterType(roomUser, holder.mType);
            holder.mName.setText(roomUser.nickName);
            // True when the user's "disablechat" property is set. The value is captured for the
            // chat tap below, so a tap toggles against the state seen at bind time.
            final boolean isSpeak = Tools.isTrue(roomUser.properties.get("disablechat"));
            // Alpha is reset here because a holder recycled from a disabled row keeps the 0.3
            // alpha set in the else branch.
            holder.mChat.setAlpha(1.0f);
            if (isSpeak) {
                holder.mChat.setImageResource(R.mipmap.icon_no_speak);
            } else {
                holder.mChat.setImageResource(R.mipmap.icon_speak);
            }

            // Controls are only active for other users' rows and when the local role is not 4
            if (roomUser.role != 1 && RoomInfo.getInstance().getMySelfRole() != 4) {
                holder.mKick.setAlpha(1.0f);
                holder.mPublish.setEnabled(true);
                holder.mChat.setEnabled(true);
                holder.mKick.setEnabled(true);
                holder.mFLKick.setEnabled(true);
                holder.mFLChat.setEnabled(true);
                holder.mFLPublish.setEnabled(true);
                holder.mGift.setVisibility(View.VISIBLE);

                // The publish control is only drawn at full strength once class has begun. Before
                // that it is dimmed, and the publish tap handler returns early anyway.
                if (RoomSession.isClassBegin) {
                    holder.mPublish.setAlpha(1.0f);
                    if (roomUser.publishstate > 0) {
                        holder.mPublish.setImageResource(R.mipmap.icon_publish);
                    } else {
                        holder.mPublish.setImageResource(R.mipmap.icon_unpublish);
                    }
                } else {
                    holder.mPublish.setAlpha(0.3f);
                }
                // The gift count defaults to 0 when the property is absent. Counts above 99 are
                // capped in the label, so 7 shows as "x 7" and 150 as "x 99+".
                int giftnumber = 0;
                if (roomUser.properties.containsKey("giftnumber")) {
                    giftnumber = Tools.objectToInt(roomUser.properties.get("giftnumber"));
                }
                String gift;
                if (giftnumber > 99) {
                    gift = "x 99+";
                } else {
                    gift = "x " + giftnumber;
                }

                holder.mGift.setText(gift);
            } else {
                // Rows that fail the role check get dimmed, disabled controls and no gift label.
                // The listeners below are still attached, and the disabled frames are what keep
                // taps from reaching them.
                holder.mPublish.setAlpha(0.3f);
                holder.mChat.setAlpha(0.3f);
                holder.mKick.setAlpha(0.3f);

                holder.mPublish.setEnabled(false);
                holder.mChat.setEnabled(false);
                holder.mKick.setEnabled(false);

                holder.mFLKick.setEnabled(false);
                holder.mFLChat.setEnabled(false);
                holder.mFLPublish.setEnabled(false);

                holder.mGift.setVisibility(View.GONE);

            }
            holder.mFLPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!RoomSession.isClassBegin) {
                        return;
                    }

                    // The video-slot limit applies only when the user is not publishing at all.
                    // For example, with a maximum of 6 and 6 entries in mVideoNumbers, an attempt
                    // to start publishing shows a toast and stops.
                    if (roomUser.publishstate == 0 && RoomSession.mVideoNumbers.size() >= RoomInfo.getInstance().getMaxVideo()) {
                        ToastUtils.show(mContext, R.string.publish_tip);
                        return;
                    }
                    // A user who is currently publishing is switched to the no-publish state for
                    // everyone. Any other state falls to the else branch and is set to publishing.
                    if (roomUser.publishstate == RoomUser.PUBLISH_STATE) {
                        CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "publishstate", RoomUser.PUBLISH_STATE_NONE);
                    } else {
                        String tobuid;
                        // In a big room the change is addressed to the user's own peer id;
                        // otherwise it goes to all participants.
                        if (RoomSession.isBigroom) {
                            tobuid = roomUser.peerId;
                        } else {
                            tobuid = MsgType.__all.name();
                        }


                        // When all audio is muted, publish with the microphone muted
                        if (RoomSession.isAllNoAudio) {
                            mMap.clear();
                            JSONObject mic = new JSONObject();
                            try {
                                mic.put("mute", 1);
                                mic.put("afail", roomUser.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mMap.put("publishstate", RoomUser.PUBLISH_STATE);
                            mMap.put("mic", mic);
                            CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, tobuid, mMap);
                        } else {
                            CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, tobuid, "publishstate", RoomUser.PUBLISH_STATE);
                        }


                    }
                }
            });

            holder.mFLChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the opposite of the chat state seen at bind time: a banned user is
                    // unbanned and vice versa.
                    if (isSpeak) {
                        CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "disablechat", false);
                    } else {
                        CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "disablechat", true);
                    }
                }
            });
            holder.mFLKick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new confirmation dialog. The eviction is sent only from
                    // the dialog's confirm callback, and tapping outside the dialog does not
                    // dismiss it.
                    CHNoticeDialog noticeDialog = new CHNoticeDialog(mContext);
                    noticeDialog.setTitle(mContext.getString(R.string.notice));
                    noticeDialog.setMessage(mContext.getString(R.string.notice_kick));
                    noticeDialog.canceledOnTouchOutside(false);
                    noticeDialog.setListener(new CHDialog.OnCHDialogListener() {
                        @Override
                        public void onSureClick(String data) {
                            CHRoomInterface.getInstance().evictUser(roomUser.peerId, 1);
                        }
                    });
                    if (!noticeDialog.isShowing()) {
                        noticeDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Maps the "devicetype" property to a device icon. A missing property, missing map or
     * unrecognized string all fall back to the unknown-device icon.
     */
    private void setRosterType(RoomUser roomUser, ImageView im_type) {
        if (roomUser != null && roomUser.properties != null && roomUser.properties.containsKey("devicetype")) {
            String type = (String) roomUser.properties.get("devicetype");
            switch (type) {
                case "AndroidPad":
                    im_type.setImageResource(R.mipmap.icon_android_pad);
                    break;
                case "iPad":
                    im_type.setImageResource(R.mipmap.icon_ipad);
                    break;
                case "AndroidPhone":
                    im_type.setImageResource(R.mipmap.icon_androidphone);
                    break;
                case "iPhone":
                    im_type.setImageResource(R.mipmap.icon_iphone);
                    break;

                case "WindowClient":
                    im_type.setImageResource(R.mipmap.icon_windowclient);
                    break;

                case "WindowPC":
                    im_type.setImageResource(R.mipmap.icon_windowpc);
                    break;

                case "MacClient":
                    im_type.setImageResource(R.mipmap.icon_macclient);
                    break;

                case "MacPC":
                    im_type.setImageResource(R.mipmap.icon_macpc);
                    break;

                default:
                    im_type.setImageResource(R.mipmap.icon_device_nuknow);
                    break;
            }
        } else {
            im_type.setImageResource(R.mipmap.icon_device_nuknow);
        }
    }

    @Override
    public int getItemCount() {
        if (mRoomUsers != null) {
            return mRoomUsers.size();
        }
        return 0;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView mGift;
        private TextView mName;
        private ImageView mType;
        private ImageView mPublish;
        private ImageView mChat;
        private ImageView mKick;

        private FrameLayout mFLKick, mFLChat, mFLPublish;

        public FileViewHolder(View itemView) {
            super(itemView);
            mGift = (TextView) itemView.findViewById(R.id.tv_gift);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mType = (ImageView) itemView.findViewById(R.id.iv_type);
            mPublish = (ImageView) itemView.findViewById(R.id.iv_publish);
            mChat = (ImageView) itemView.findViewById(R.id.iv_chat);
            mKick = (ImageView) itemView.findViewById(R.id.iv_kick);
            mFLKick = (FrameLayout) itemView.findViewById(R.id.fl_kick);
            mFLChat = (FrameLayout) itemView.findViewById(R.id.fl_chat);
            mFLPublish = (FrameLayout) itemView.findViewById(R.id.fl_publish);
        }
    }
}
