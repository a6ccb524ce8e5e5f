/*
 * Builds a room's settings from one JSON properties object in a single constructor pass. Most
 * values are read straight from top-level keys. Resolution is the one conditional case: room type
 * 3 takes it from the nested auto_video.high object, and any other type takes it from top-level
 * keys.
 */
package gardavex.bean;

import com.quabetra.utils.Tools;

import org.json.JSONObject;

public class CHRoomInfo {

    public String mRoomId;// 房间号 serial
    public int mMaxvideo;//最大上课数量
    public String grouproom;//分组房
    public int mRoomType = -1; // 房间类型, 为3时分辨率取自 auto_video.high
    public String mCompanyid;
    public String chairmancontrol; // 举手上麦是否需要主席控制
    public int videowidth;//分辨率的宽
    public int videoheight;//分辨率的高
    public int videoframerate;//帧率



    public CHRoomInfo(JSONObject properties) {
        mRoomId = Tools.optString(properties, "serial");
        mRoomType = properties.optInt("roomtype");
        mCompanyid = Tools.optString(properties, "companyid");
        chairmancontrol = Tools.optString(properties, "chairmancontrol");
        mMaxvideo = properties.optInt("maxvideo");
        // For type 3, top-level videowidth and videoheight are ignored. If auto_video or high is
        // absent, both stay 0.
        if (mRoomType == 3) {
            JSONObject auto_video = properties.optJSONObject("auto_video");
            if (auto_video != null) {
                JSONObject high = auto_video.optJSONObject("high");
                if (high != null) {
                    videowidth = high.optInt("videowidth");
                    videoheight = high.optInt("videoheight");
                }
            }
        } else {
            videowidth = properties.optInt("videowidth");
            videoheight = properties.optInt("videoheight");
        }
        // Frame rate is always read from the top level, whatever the room type.
        videoframerate = properties .optInt("videoframerate");
        grouproom = Tools.optString(properties, "grouproom");
    }
}
