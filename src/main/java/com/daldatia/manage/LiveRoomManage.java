/*
 * Keeps in-memory lists of live-room notices and of questions with their answers, filled from
 * remote publish events. onRemotePub dispatches on the event name. The two notice names append a
 * notice item stamped with the event time as hours and minutes. Question events do one of three
 * things: remove entries by message id, append an answer paired with its question text, or add or
 * approve a question. Both lists are static, so all callers share them until reset empties them.
 */
package com.daldatia.manage;

import android.text.TextUtils;

import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.QuestionBean;
import com.quabetra.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播数据管理
 */
public class LiveRoomManage {

    /**
     * Notice items from both notice events, in arrival order.
     */
    public static List<ListRoomItemBean> mRoomNotice = new ArrayList<>();
    /**
     * Question and reply entries together in arrival order; lookups below match on the chat id.
     */
    public static List<QuestionBean> mQuestion = new ArrayList<>();
    private static volatile LiveRoomManage instance = null;

    /**
     * Double-checked locking: the volatile field lets other threads see the fully built instance
     * without taking the lock.
     */
    public static LiveRoomManage getInstance() {
        if (instance == null) {
            synchronized (LiveRoomManage.class) {
                if (instance == null) {
                    instance = new LiveRoomManage();
                }
            }
        }
        return instance;
    }

    public void onRemotePub(String name, long ts, Object data) {
        if (name.equals("LiveNoticeInform")) { //直播公告
            JSONObject mapdata = Tools.objectToJsonObject(data);
            String content = Tools.optString(mapdata, "text");
            mRoomNotice.add(new ListRoomItemBean.NoticeItemBean("LiveNoticeInform", content, Tools.getTimeHHmm(ts)));

        } else if (name.equals("LiveNoticeBoard")) { //聊天室公告
            JSONObject mapdata = Tools.objectToJsonObject(data);
            String content = Tools.optString(mapdata, "text");
            mRoomNotice.add(new ListRoomItemBean.NoticeItemBean("LiveNoticeBoard", content, Tools.getTimeHHmm(ts)));

        } else if (name.equals("LiveQuestions")) { //直播问题

            JSONObject mapdata = Tools.objectToJsonObject(data);
            // A deletion event removes every entry of either kind whose chat id matches the id;
            // nothing else in the payload is processed.
            if (mapdata.has("delQuestionMsgId")) {
                String delQuestionMsgId = Tools.optString(mapdata, "delQuestionMsgId");
                if (!TextUtils.isEmpty(delQuestionMsgId) && mQuestion.size() > 0) {
                    // The iterator's remove is used so entries can be dropped while walking the
                    // list.
                    Iterator<QuestionBean> iterator = mQuestion.iterator();
                    while (iterator.hasNext()) {
                        QuestionBean next = iterator.next();
                        if (next.getChatid().equals(delQuestionMsgId)) {
                            iterator.remove();
                        }
                    }
                }
                return;
            }
            // Messages without the hasPassed key are handled as answers.
            boolean isReplayMsg = !mapdata.has("hasPassed"); //非hasPassed消息为回答消息
            boolean hasPassed = mapdata.optBoolean("hasPassed"); //是否审批过
            String questionId = Tools.optString(mapdata, "id");
            String toUserNickname = Tools.optString(mapdata, "toUserNickname");
            String sendName = "";
            JSONObject senderObject = mapdata.optJSONObject("sender");
            if (senderObject != null) {
                sendName = Tools.optString(senderObject, "nickname");
            }
            String time = Tools.getTimeHHmm(ts);
            String msg = Tools.optString(mapdata, "msg");
            if (isReplayMsg) { //回答问题

                //存在回答的问题未通过审核时，就通过问题id判断获取问题内容；如果问题消息审核通过，就取回答消息中的原始问题
                String questionContent = Tools.optString(mapdata, "selectUserQuestion");
                // A stored entry with the same id overrides the text from selectUserQuestion, and
                // the first match wins: a stored entry q1 with text A and payload text B gives a
                // reply carrying A.
                for (QuestionBean bean : mQuestion) {
                    if (bean.getChatid().equals(questionId)) {
                        questionContent = bean.getQuestionContent();
                        break;
                    }
                }
                // An answer with no question text from either source is dropped.
                if (!TextUtils.isEmpty(questionContent)) {
                    QuestionBean.ReplyItem item;
                    mQuestion.add(item = new QuestionBean.ReplyItem(questionId, questionContent, sendName, msg, time));
                }
                return;
            }

            // Questions with hasPassed false are not stored.
            if (hasPassed) { //问题
                boolean isFalage = false;
                // Marks every stored question with this id approved; isFalage records whether any
                // matched, so a repeated approval adds no duplicate.
                for (QuestionBean bean : mQuestion) {
                    if (bean instanceof QuestionBean.QuestionItem && bean.getChatid().equals(questionId)) {
                        isFalage = true;
                        ((QuestionBean.QuestionItem) bean).setState(true);
                    }
                }
                if (!isFalage) {
                    // The stored name is toUserNickname when present, otherwise the sender's
                    // nickname.
                    if (TextUtils.isEmpty(toUserNickname)) {
                        mQuestion.add(new QuestionBean.QuestionItem(questionId, msg, sendName, time, true));
                    } else {
                        mQuestion.add(new QuestionBean.QuestionItem(questionId, msg, toUserNickname, time, true));
                    }
                }
            }
        }
    }

    /**
     * Empties both shared lists so the next use starts with none.
     */
    public void reset() {
        if (mRoomNotice.size() > 0) {
            mRoomNotice.clear();
        }
        if (mQuestion != null) {
            mQuestion.clear();
        }
    }
}
