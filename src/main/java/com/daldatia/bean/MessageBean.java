/*
 * Data rows for a chat-style list, all typed as the abstract MessageBean so one collection can
 * hold rows of different shapes. The abstract parent has no members of its own, so a consumer
 * tells the rows apart by their concrete nested type and then reads that type's fields. Each
 * nested class only stores values: the constructor fills the fields, and getters and setters read
 * or replace them, with no validation or derived values. The tip, text and gift rows can be
 * changed after construction through setters. The two image rows only allow their id to be
 * replaced.
 */
package com.daldatia.bean;

/**
 * Declares no fields or methods, so a holder of a MessageBean reference must cast to a nested type
 * to read anything.
 */
public abstract class MessageBean {
    /**
     * Serves two row forms through two constructors that fill different fields; whichever fields a
     * constructor skips stay null or false until a setter changes them.
     */
    public static class MessageItemForTips extends MessageBean {
        private String time;
        private String tipsName;
        private boolean isOut;
        private String msg;
        private boolean isChatSpeak;

        /**
         * Leaves msg null and isChatSpeak false, so this form only carries time, tipsName and
         * isOut.
         */
        public MessageItemForTips(String time, String tipsName, boolean isOut) {
            this.time = time;
            this.tipsName = tipsName;
            this.isOut = isOut;
        }

        /**
         * Leaves tipsName null and isOut false; the boolean comes before msg here, opposite to the
         * other constructor's order.
         */
        public MessageItemForTips(String time, boolean isChatSpeak, String msg) {
            this.time = time;
            this.msg = msg;
            this.isChatSpeak = isChatSpeak;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Stays false for rows built with the three-argument (time, tipsName, isOut) constructor
         * unless setChatSpeak is called.
         */
        public boolean isChatSpeak() {
            return isChatSpeak;
        }

        public void setChatSpeak(boolean chatSpeak) {
            isChatSpeak = chatSpeak;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTipsName() {
            return tipsName;
        }

        public void setTipsName(String tipsName) {
            this.tipsName = tipsName;
        }

        /**
         * Stays false for rows built with the msg constructor.
         */
        public boolean isOut() {
            return isOut;
        }

        public void setOut(boolean out) {
            isOut = out;
        }
    }

    /**
     * Text row whose constructor takes every field except display and translateContent; those
     * begin as false and null.
     */
    public static class MessageItemForOthers extends MessageBean {
        private String id;
        private boolean display;
        private String translateContent;
        private String name;
        private String time;
        private String msgType;
        private String message;
        private boolean isprivateChat;

        /**
         * All arguments are stored as given, with no null checks, so a null name or message
         * reaches whatever renders the row.
         */
        public MessageItemForOthers(String id, String name, String time, String msgType, String message,
            boolean isprivateChat) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.msgType = msgType;
            this.message = message;
            this.isprivateChat = isprivateChat;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * False until setDisplay(true) is called; the constructor never touches it.
         */
        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        /**
         * Null until setTranslateContent is called, so readers must handle a missing translation.
         */
        public String getTranslateContent() {
            return translateContent;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }

        /**
         * Returns the flag passed as the constructor's last argument, or the latest value given to
         * setIsprivateChat.
         */
        public boolean isIsprivateChat() {
            return isprivateChat;
        }

        public void setIsprivateChat(boolean isprivateChat) {
            this.isprivateChat = isprivateChat;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Kept as a free-form String; nothing here limits which values are allowed.
         */
        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Carries the same fields as MessageItemForOthers plus sendName, which is the constructor's
     * last argument.
     */
    public static class MessageItemForSelf extends MessageBean {
        private String id;
        private boolean display;
        private String translateContent;
        private String name;
        private String time;
        private String msgType;
        private String message;
        private boolean isprivateChat;
        private String sendName;

        /**
         * The argument order matches MessageItemForOthers with sendName appended, so existing
         * callers can add one argument to switch types.
         */
        public MessageItemForSelf(String id, String name, String time, String msgType, String message,
            boolean isprivateChat, String sendName) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.msgType = msgType;
            this.message = message;
            this.isprivateChat = isprivateChat;
            this.sendName = sendName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Null until set, like the matching field on the other text row.
         */
        public String getTranslateContent() {
            return translateContent;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }

        /**
         * Starts false because the constructor does not set it.
         */
        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        /**
         * Holds whatever the constructor or setSendName stored, null included.
         */
        public String getSendName() {
            return sendName;
        }

        public void setSendName(String sendName) {
            this.sendName = sendName;
        }

        public boolean isIsprivateChat() {
            return isprivateChat;
        }

        public void setIsprivateChat(boolean isprivateChat) {
            this.isprivateChat = isprivateChat;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Image row in which every field except id is fixed at construction, because only setId is
     * offered.
     */
    public static class MessageItemForImagesSelf extends MessageBean {

        private String id;
        private String name;
        private String time;
        private String msgType;
        private boolean isprivateChat;
        private String imageUrl;

        /**
         * Unlike the text rows, there is no message argument; the image location goes in the final
         * imageUrl argument.
         */
        public MessageItemForImagesSelf(String id, String name, String time, String msgType, boolean isprivateChat,
            String imageUrl) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.msgType = msgType;
            this.isprivateChat = isprivateChat;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        /**
         * The only field of this row that can change after construction.
         */
        public void setId(String id) {
            this.id = id;
        }

        public boolean isIsprivateChat() {
            return isprivateChat;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getMsgType() {
            return msgType;
        }

        /**
         * Returned exactly as stored; nothing checks its form or that it is non-null.
         */
        public String getImageUrl() {
            return imageUrl;
        }

    }

    /**
     * Same fields, constructor order and accessors as MessageItemForImagesSelf; the two differ
     * only in their type, which is how a consumer tells them apart.
     */
    public static class MessageItemForImages extends MessageBean {
        private String id;
        private String name;
        private String time;
        private String msgType;
        private boolean isprivateChat;
        private String imageUrl;

        public MessageItemForImages(String id, String name, String time, String msgType, boolean isprivateChat,
            String imageUrl) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.msgType = msgType;
            this.isprivateChat = isprivateChat;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        /**
         * As in the other image row, id is the only field with a setter.
         */
        public void setId(String id) {
            this.id = id;
        }

        public boolean isIsprivateChat() {
            return isprivateChat;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

    }

    /**
     * Gift row that stores a count and a name with a time string; none of the three is checked.
     */
    public static class MessageItemForGifts extends MessageBean {

        private String time;
        private int num;
        private String nickname;

        /**
         * num is stored unchecked, so zero or a negative count is kept as given.
         */
        public MessageItemForGifts(String time, int num, String nickname) {
            this.time = time;
            this.num = num;
            this.nickname = nickname;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getNum() {
            return num;
        }

        /**
         * Replaces the count outright rather than adding to it.
         */
        public void setNum(int num) {
            this.num = num;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

}
