/*
 * Reads room feature switches out of one shared flag string, chairmanControl, which callers assign
 * before querying. Each getter checks one 0-based character position and returns true only when
 * that character is '1'. An empty string, or one too short to reach the position, yields false.
 */
package com.ralvovo.manage;

import android.text.TextUtils;

/**
 * 整个房间里的功能控制类,开关类功能在此统一管理
 * 下标从0开始
 */
public class RoomControler {
    /**
     * Public and static, so any code may replace it. Every getter reads the current value at call
     * time, and the empty default turns every switch off.
     */
    public static String  chairmanControl = "";  //主席控制字符串

    public static boolean isAutomaticUp() {
        // The length() <= 23 test guards charAt: index 23 needs at least 24 characters, so a
        // 23-character string returns false rather than throwing.
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 23)
            return false;
        return chairmanControl.charAt(23) == '1';
    }

    /**
     * 学生区是否可以自由翻页
     */
    public static boolean isStudentCanTurnPage(){
        // Any character other than '1', such as '0' or '2', also counts as off.
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 38)
            return false;
        return chairmanControl.charAt(38) == '1';
    }

    /**
     * 是否可以选中视频后不关闭
     */
    public static boolean isNotCloseVideoPlayer() {
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 52)
            return false;
        return chairmanControl.charAt(52) == '1';
    }

    /**
     * 全班默认在播放视频文档页且同步进度
     */
    public static boolean isVideoConsistent(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 79)
            return false;
        // The length test and the index always use the same number, here 79, so changing a
        // position means changing both.
        return chairmanControl.charAt(79) == '1';
    }

    /**
     * 定制白板按键,对应自定义白板
     */
    public static boolean isCustomizeWhiteboard(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 81)
            return false;
        return chairmanControl.charAt(81) == '1';
    }

    /**
     * 是否可以看教师消息
     */
    public static boolean isMessages(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 119)
            return false;
        return chairmanControl.charAt(119) == '1';
    }

    /**
     * 是否显示中日翻译内容
     */
    public static boolean isChineseJapaneseTranslation(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 122)
            return false;
        return chairmanControl.charAt(122) == '1';
    }
    /**开启多摄像头**/
    public static boolean isMulticameras() {
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 137)
            return false;
        // At index 137 the string needs 138 characters, and a longer string whose character 137 is
        // '0' still returns false.
        return chairmanControl.charAt(137) == '1';
    }
    /**是否用眼提醒**/
    public static boolean isRemindEye() {
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 141)
            return false;
        return chairmanControl.charAt(141) == '1';
    }
    /**是否需要强制镜像**/
    public static boolean forceMirrorOrNot() {
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 148)
            return false;
        return chairmanControl.charAt(148) == '1';
    }
    /**是否开放多白板**/
    public static boolean isMultiWhiteboard(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 150)
            return false;
        return chairmanControl.charAt(150) == '1';
    }
    /**是否展开课前互动**/
    public static boolean isPreClassInteraction(){
        // Positions do not follow file order: this method checks 201, while isShowArtScene below
        // checks 151.
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 201)
            return false;
        return chairmanControl.charAt(201) == '1';
    }
    /**是否开启私聊**/
    public static boolean isPrivateConversation(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 202)
            return false;
        return chairmanControl.charAt(202) == '1';
    }
    /**是否弹出暖场视频信息**/
    public static boolean isShowWarmVideo(){
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 204)
            return false;
        return chairmanControl.charAt(204) == '1';
    }
    /**是否显示艺术场景布局**/
    public static boolean isShowArtScene() {
        // Uses the same pattern at index 151, just after the multiple-whiteboard flag at 150. A
        // string of exactly 151 characters reports false here even if it turns that flag on.
        if (TextUtils.isEmpty(chairmanControl) || chairmanControl.length() <= 151)
            return false;

        return chairmanControl.charAt(151) == '1';
    }



}
