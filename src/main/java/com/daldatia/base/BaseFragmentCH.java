/*
 * Base fragment that subclasses extend by naming a layout and an init step, and that receives two
 * remote-message notifications for its whole attached life. onAttach registers the fragment with
 * the shared NoticeManager and onDetach unregisters it, so the notification callback only runs
 * between those two calls. onCreateView inflates the layout once and hands back the same view on
 * every later view creation. Each notification is posted to the UI thread, its argument array is
 * unpacked by position, and the values go to one of two no-op hooks that subclasses override.
 */
package com.daldatia.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daldatia.utils.TextResourceUtil;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.WBSession;

/**
 * Base fragment that keeps one inflated root view across view recreations and forwards
 * notifications WBSession.onRemoteMsg and onRemoteDelMsg to overridable hooks on the UI thread.
 */
public abstract class BaseFragmentCH extends Fragment implements NoticeManager.NotificationCenterDelegate {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both ids go to the same observer, so didReceivedNotification has to branch on the id it
        // receives.
        NoticeManager.getInstance().addObserver(this, WBSession.onRemoteMsg);
        NoticeManager.getInstance().addObserver(this, WBSession.onRemoteDelMsg);
    }

    /**
     * Kept across view destruction, so the layout is inflated at most once per fragment instance
     * and any state held in its widgets survives.
     */
    public View rootView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(setLayoutResourceID(), container, false);
        } else {
            // A reused view may still be attached to the container of an earlier pass, and Android
            // refuses to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every view creation, including when rootView is reused, so init sees the same
        // view again and anything it adds rather than sets is repeated.
        init(rootView);
        return rootView;
    }

    public abstract int setLayoutResourceID();

    /**
     * Receives the root view returned by onCreateView.
     */
    public abstract void init(View v);

    @Override
    public void onDetach() {
        super.onDetach();
        NoticeManager.getInstance().removeObserver(this);
    }

    /**
     * Depends on the host activity, so it should only be called while the fragment is attached.
     */
    public String getStrings(int resid) {
        return TextResourceUtil.getStrings(getActivity(), resid);
    }

    @Override public void didReceivedNotification(final int id, final Object... args) {
        // A null array or a detached fragment drops the notification, because there is no activity
        // whose UI thread could run the hook.
        if (args ==null || getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                switch (id) {
                    // remote message
                    case WBSession.onRemoteMsg:
                        // The sender must pass at least nine elements in this order with these
                        // runtime types; index 3 is skipped, and a shorter or differently typed
                        // array throws on the UI thread.
                        String idRemoteMsg =(String) args[0];
                        String nameRemoteMsg =(String) args[1];
                        long tsRemoteMsg =(long) args[2];
                        Object dataRemoteMsg = args[4];
                        boolean inList =(boolean) args[5];
                        String fromIDRemoteMsg =(String) args[6];
                        String associatedMsgIDRemoteMsg =(String) args[7];
                        String associatedUserIDRemoteMsg =(String) args[8];
                        onRemoteMsg(idRemoteMsg, nameRemoteMsg,  tsRemoteMsg, dataRemoteMsg, inList, fromIDRemoteMsg,
                            associatedMsgIDRemoteMsg, associatedUserIDRemoteMsg);
                        break;
                    // remote message deleted
                    case WBSession.onRemoteDelMsg:
                        // This id uses a different layout from the one above: index 7 is skipped
                        // and the timestamp sits at index 6 instead of 2.
                        String idRemoteDelMsg =(String) args[0];
                        String nameRemoteDelMsg =(String) args[1];
                        String fromIDRemoteDelMsg =(String) args[2];
                        String dataRemoteDelMsg =(String) args[3];
                        String associatedUserIDRemoteDelMsg =(String) args[4];
                        String associatedMsgIDRemoteDelMsg =(String) args[5];
                        long tsRemoteDelMsg =(long) args[6];
                        String extraData =(String) args[8];
                        onRemoteDelMsg(idRemoteDelMsg, nameRemoteDelMsg,  fromIDRemoteDelMsg, dataRemoteDelMsg,
                            associatedUserIDRemoteDelMsg, associatedMsgIDRemoteDelMsg, tsRemoteDelMsg,extraData);
                        break;
                }
            }
        });
    }

    /**
     * Empty default, called on the UI thread for each onRemoteMsg notification; override it to
     * react to incoming messages.
     */
    public void onRemoteMsg(String idRemoteMsg, String nameRemoteMsg, long tsRemoteMsg, Object dataRemoteMsg, boolean b,
        String fromIDRemoteMsg, String associatedMsgIDRemoteMsg, String associatedUserIDRemoteMsg) {

    }

    /**
     * Empty default, called on the UI thread for each onRemoteDelMsg notification, with arguments
     * already cast from the notification array.
     */
    public void onRemoteDelMsg(String idRemoteDelMsg, String nameRemoteDelMsg, String fromIDRemoteMsg, String dataRemoteMsg, String associatedUserIDRemoteMsg,
        String associatedMsgIDRemoteMsg, long tsRemoteDelMsg, String extraData) {

    }

    /**
     * Refreshes the tab's list from the shared room data; the tab fragments override it.
     */
    public void notifyDataSetChanged() {

    }

}
