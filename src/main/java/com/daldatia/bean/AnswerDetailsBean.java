/*
 * An immutable holder of four strings, set only through the constructor; time and answer are kept
 * as the given text, with no parsing or formatting. Any of the four may be null, since nothing
 * here checks them.
 */
package com.daldatia.bean;

/**
 * One student's answer in the clicker details list.
 */
public class AnswerDetailsBean {
    private String userId;
    private String nickname;
    private String time;
    private String answer;

    public AnswerDetailsBean(String userId, String nickname, String time, String answer) {
        this.userId = userId;
        this.nickname = nickname;
        this.time = time;
        this.answer = answer;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public String getAnswer() {
        return answer;
    }
}
