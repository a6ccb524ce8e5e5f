/*
 * A Gson-filled feedback entry holding its text, status, review remark, and creation and apply
 * times as strings, with the pictures as a raw list.
 */
package com.torroria.user.bean;

import java.util.List;

/** One "Question" item of the server's replies, filled by Gson. */
public class Question {
    private String contents;
    private String create_time;
    private String status;
    private String audit_remark;
    private String apply_time;
    /**
     * A raw List, so its element types come from the JSON itself.
     */
    private List pictures;

    public String getContents() { return contents; }
    public String getCreate_time() { return create_time; }
    public String getStatus() { return status; }
    public String getAudit_remark() { return audit_remark; }
    public String getApply_time() { return apply_time; }
    public List getPictures() { return pictures; }
}
