/*
 * Keeps chat messages in an ArrayList that, when built with a capacity, drops its oldest element
 * before an add would exceed that capacity. Before each drop, syncArrayList looks at the element
 * being dropped and may remove the head of the matching list in RoomSession, adminMessages or
 * myselfMessages. Built with no arguments, the list has no limit.
 */
package com.daldatia.utils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.bean.MessageBean;
import com.daldatia.manage.RoomSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息列表长度
 */
public class FixedLengthArrayList<T> extends ArrayList<T> {
    /**
     * -1 means no limit; only the sized constructor sets a real capacity.
     */
    private int mCapacity = -1;

    public FixedLengthArrayList(){

    }

    public FixedLengthArrayList(int detailMessageMaxCount) {
        super(detailMessageMaxCount);
        this.mCapacity = detailMessageMaxCount;
    }

    @Override
    public synchronized boolean add(T t) {
    	if(mCapacity != -1){
            // With capacity 3 and three items, 3 + 1 > 3, so element 0 is removed before the add
            // and the size stays 3. Only add(T) enforces the limit.
            if (size() + 1 > mCapacity) {
            	 syncArrayList();
            	super.remove(0);
          }
    	}
        return super.add(t);
    }
    
    /**
     * 根据条件移除items中下标为0 的MessageBean
     */
    private synchronized  void syncArrayList(){
    	// For others' messages, the first admin message is removed only when the sender's RoomUser
    	// has the teacher role. For own messages, it is removed only when the ids match. In every
    	// other case nothing is removed.
    	T msgBean = get(0);
    	if(msgBean instanceof MessageBean.MessageItemForOthers){
    		List<MessageBean> adminMessages = RoomSession.adminMessages;
        	if(adminMessages != null && adminMessages.size() > 0){
        		String id = ((MessageBean.MessageItemForOthers)msgBean).getId();
        		RoomUser User = CHRoomInterface.getInstance().getUser(id);
                if(User != null){
	        		if(User.role == RoomUser.ROLE_TYPE_TEACHER){
	            		RoomSession.adminMessages.remove(0);
	            		return;
	        		}
                }
        	}
    	}else if(msgBean instanceof MessageBean.MessageItemForSelf){
    		List<MessageBean> myselfMessages = RoomSession.myselfMessages;
        	if(myselfMessages != null && myselfMessages.size() > 0){
        		String id = ((MessageBean.MessageItemForSelf)msgBean).getId();
        		MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf) myselfMessages.get(0);
        		if(item != null && id.equals(item.getId())){
            		RoomSession.myselfMessages.remove(0);
            		return;
        		}
        	}
    	}
    }
}
