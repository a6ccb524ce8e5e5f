package com.daldatia.bean;

/**
 * An entry of the live Q&A list. All kinds carry the question's chat id and text: a question
 * (QuestionItem), an answer to one (ReplyItem) or a tip line (TipsItem).
 */
public abstract class QuestionBean {
    protected String chatid;
    protected String questionContent;

    public String getChatid() {
        return chatid;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    /** A question; state is true once it has been approved. */
    public static class QuestionItem extends QuestionBean {
        private String name;
        private String time;
        private boolean state;
        private String translateContent;

        public QuestionItem(String id, String content, String name, String time, boolean state) {
            this.chatid = id;
            this.questionContent = content;
            this.name = name;
            this.time = time;
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        public String getTranslateContent() {
            return translateContent;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }
    }

    /** An answer to the question with the same chat id. */
    public static class ReplyItem extends QuestionBean {
        private String name;
        private String replyContent;
        private String time;
        private String translateContent;

        public ReplyItem(String questionId, String questionContent, String sendName, String msg, String time) {
            this.chatid = questionId;
            this.questionContent = questionContent;
            this.name = sendName;
            this.replyContent = msg;
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getTime() {
            return time;
        }

        public String getTranslateContent() {
            return translateContent;
        }

        public void setTranslateContent(String translateContent) {
            this.translateContent = translateContent;
        }
    }

    /** A tip line about a question ("your question ... was approved"). */
    public static class TipsItem extends QuestionBean {
        private String tipsTime;

        public TipsItem(String questionId, String questionContent, String tipsTime) {
            this.chatid = questionId;
            this.questionContent = questionContent;
            this.tipsTime = tipsTime;
        }

        public String getTipsTime() {
            return tipsTime;
        }
    }
}
