package com.daldatia.bean;

/**
 * An entry of the live room's "room" tab. NoticeItemBean is a notice (LiveNoticeBoard or
 * LiveNoticeInform) with its optional translation.
 */
public class ListRoomItemBean {
    protected String type;
    protected String content;
    protected String time;
    protected String translateContent;
    /** the translation is shown */
    protected boolean display;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public static class NoticeItemBean extends ListRoomItemBean {

        public NoticeItemBean(String type, String content, String time) {
            this.type = type;
            this.content = content;
            this.time = time;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }
    }
}
