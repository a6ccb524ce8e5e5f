/*
 * A paged roster panel that keeps two sets of paging state: the normal list, with its total, page
 * and current rows, and a search list with its own total, page and full result. The isSearch flag
 * picks which set updatePageNum and the arrow clicks use. In a normal room, refreshList slices the
 * current page locally from RoomInfo's member list. In a big room, the arrows call getRoomUser,
 * which asks RoomOperation for one page, and the users are later shown through refreshBigRoomList.
 * A search submitted from the keyboard switches to search mode and requests matches, which are
 * paged locally, and the clean icon returns to normal mode.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import gardavex.bean.RoomUser;

import com.daldatia.R;
import com.daldatia.adapter.RosterAdapter;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * description: 此类是名册列表的处理，
 * <p>
 * 主要是学生数量显示，名册的分页功能，以及搜索功能。
 */
public class CHRosterView extends SkinCompatLinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView mTvRoster, mTvNum;
    private ImageView mIvLeft, mIvRight, mIvClean;
    private EditText mEtSearch;
    private RecyclerView mRecyclerViewRoster;
    private RosterAdapter mAdapter;
    private Context mContext;
    private LinearLayout llView;
    /**
     * 以下几个对象是这个类的主要内容，列表数据要看明白
     * 1.非搜索时，列表总数； 2.非搜索时，页面下标；3.非搜索时，也就是初始化状态时的本地数据；
     */
    private int mTotalNum;//总数
    private int mPageNum = 1;//点击当前页先为 1
    private ArrayList<RoomUser> mRoomUsers = new ArrayList<>();

    /**
     * 以下几个对象是搜索功能才会使用的。
     * 1.一旦开始搜索，就会改变true/ false 2.频繁切换上首页与下一页，需要使用的列表下标
     * 3.真实的数据列表
     */
    private boolean isSearch;//是否为搜索按钮点击出来的 true:代表搜索出来的界面按钮，false代表主界面的按钮；
    private int mSearchTotalNum;//总数
    private int mSearchPageNum = 1;//点击当前页先为 1
    private ArrayList<RoomUser> mSearchRoomUsers = new ArrayList<>();

    private RecyclerLinearManager recyclerLinearManager;

    public CHRosterView(Context context) {
        this(context, null);
    }

    public CHRosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHRosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_roster, this, true);
        mRecyclerViewRoster = findViewById(R.id.lv_roster);
        mTvRoster = findViewById(R.id.tv_roster);
        mEtSearch = findViewById(R.id.et_search);
        mIvLeft = findViewById(R.id.iv_left);
        mIvRight = findViewById(R.id.iv_right);
        mTvNum = findViewById(R.id.tv_num);
        mIvClean = findViewById(R.id.iv_clean);
        llView = findViewById(R.id.ll_view);
        mIvClean.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(this);
        recyclerLinearManager = new RecyclerLinearManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerViewRoster.setLayoutManager(recyclerLinearManager);
        mAdapter = new RosterAdapter(mContext);
        mRecyclerViewRoster.setAdapter(mAdapter);
        refreshList();
    }

    public void refreshRosterNum(int rosterNum, int rosterTeacherOrAssistNum) {
        // The total used for paging includes teachers or assistants, while the header shows only
        // the student count.
        this.mTotalNum = rosterNum + rosterTeacherOrAssistNum;
        if (mTvRoster != null && mIvRight != null) {
            mTvRoster.setText(getResources().getString(R.string.roster_students) + ":" + rosterNum);
            updatePageNum();
        }
    }

    /**
     * Computes the page count as total divided by page size, rounded up, with a minimum of one.
     * With pages of 10, a total of 25 leaves 5 over and gives 3 pages, and a total of 0 gives 0
     * pages, raised to 1 so the label reads "1 / 1".
     */
    private void updatePageNum() {
        int totalNum = this.isSearch ? this.mSearchTotalNum : this.mTotalNum;
        int curentNum = this.isSearch ? this.mSearchPageNum : this.mPageNum;
        int remainder = totalNum % RoomOperation.sizeForPage;
        int totalPage = remainder > 0 ? totalNum / RoomOperation.sizeForPage + 1 : totalNum / RoomOperation.sizeForPage;
        totalPage = totalPage == 0 ? 1 : totalPage;
        mTvNum.setText(curentNum + " / " + totalPage);
        // The left arrow is disabled on page 1, which keeps the page number from reaching 0
        // through clicks.
        mIvLeft.setEnabled(curentNum != 1);
        // The right arrow stays enabled while page * pageSize < total. For example, page 2 of 25
        // is enabled because 20 < 25, and page 3 is disabled because 30 >= 25.
        mIvRight.setEnabled(!(curentNum * RoomOperation.sizeForPage >= totalNum));
    }

    /**
     * 普通非大房间的 名册列表
     */
    public void refreshList() {
        mRoomUsers.clear();
        ArrayList<RoomUser> allStudents = RoomInfo.getInstance().getMemberList(true);
        //有的时候有学生，有的时候没有学生
        if (allStudents != null && mPageNum >= 1) {
            // The header gets the student-only size, then mTotalNum is replaced by the size
            // including teachers, and that value drives the paging.
            int studentSize = RoomInfo.getInstance().getMemberSize(false);
            refreshRosterNum(studentSize, 0);
            mTotalNum = RoomInfo.getInstance().getMemberSize(true);
            this.updatePageNum();
            // Both bounds are clamped to the list size, so with pages of 10 and 15 members, page 2
            // takes indices 10 to 15, and a page past the end gives an empty slice instead of
            // throwing.
            int min = Math.min((mPageNum - 1) * RoomOperation.sizeForPage, allStudents.size());
            int max = Math.min(mPageNum * RoomOperation.sizeForPage, allStudents.size());
            mRoomUsers.addAll(allStudents.subList(min, max));
            notifyData(mRoomUsers);
        }
    }

    /**
     * 刷新大房间的列表
     *
     * @param bigRoomUsers 通过接口从服务器上获取的大房间列表
     */
    public void refreshBigRoomList(ArrayList<RoomUser> bigRoomUsers) {
        // In search mode the whole result is stored and paged locally from page mSearchPageNum.
        // Otherwise the list is shown as given, with no slicing.
        if (this.isSearch) {
            this.mSearchTotalNum = bigRoomUsers.size();
            mSearchRoomUsers.clear();
            mSearchRoomUsers.addAll(bigRoomUsers);
            refreshSearchList();
        } else {
            mRoomUsers.clear();
            mRoomUsers.addAll(bigRoomUsers);
            notifyData(mRoomUsers);
        }
    }

    /**
     * 这里对应搜索功能相关的列表进行更新
     */
    private void refreshSearchList() {
        int min = Math.min((mSearchPageNum - 1) * RoomOperation.sizeForPage, mSearchRoomUsers.size());
        int max = Math.min(mSearchPageNum * RoomOperation.sizeForPage, mSearchRoomUsers.size());
        // Copies the slice into its own list, so the adapter does not hold a view backed by
        // mSearchRoomUsers.
        ArrayList<RoomUser> roomUsers = new ArrayList<>(mSearchRoomUsers.subList(min, max));
        notifyData(roomUsers);
        this.updatePageNum();
    }

    private void notifyData(ArrayList<RoomUser> list) {
        if (list != null) {
            mAdapter.setRoomUserList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            if (this.isSearch) {
                // There is no lower bound check here; the left arrow being disabled on page 1
                // keeps the page from dropping below 1.
                mSearchPageNum--;
                refreshSearchList();
            } else {
                mPageNum--;
                // A big room requests the new page from RoomOperation, while a normal room
                // re-slices the local member list at once.
                if (RoomSession.isBigroom) {
                    this.getRoomUser();
                } else {
                    this.refreshList();
                }
                mIvLeft.setEnabled(mPageNum != 1);
                mIvRight.setEnabled(!(mPageNum * RoomOperation.sizeForPage > mTotalNum));
                this.updatePageNum();
            }
        } else if (v.getId() == R.id.iv_right) {
            if (this.isSearch) {
                // There is no upper bound check; updatePageNum disables the right arrow once the
                // page covers the search total.
                mSearchPageNum++;
                refreshSearchList();
            } else {
                mPageNum++;
                if (RoomSession.isBigroom) {
                    this.getRoomUser();
                } else {
                    this.refreshList();
                }
                mIvLeft.setEnabled((mPageNum - 1) >= 1);
                mIvRight.setEnabled(!(mPageNum * RoomOperation.sizeForPage > mTotalNum));
                this.updatePageNum();
            }
        } else if (v.getId() == R.id.iv_clean) {
            // Leaves search mode but keeps the old search results, asks RoomOperation to reload
            // big-room counts and users, redraws the cached normal page at once, and clears the
            // search text.
            this.isSearch = false;
            RoomOperation.getInstance().getBigRoomUnmberAndUsers(mContext);
            this.notifyData(mRoomUsers);
            this.updatePageNum();
            mEtSearch.setText("");
        }
    }

    /**
     * 大房间，点击上下页相关的处理
     */
    private void getRoomUser() {
        if (!RoomSession.isBigroom) {
            return;
        }
        int roles[] = {1, 2};
        // The offset is zero-based, so with pages of 10, page 3 starts at 30; it is also stored in
        // RoomOperation.start.
        int start = (mPageNum - 1) * RoomOperation.sizeForPage;
        RoomOperation.start = start;
        HashMap<String, Object> orderBy = new HashMap<String, Object>();
        // Asks for users sorted ascending on the ts and role keys.
        orderBy.put("ts", "asc");
        orderBy.put("role", "asc");
        RoomOperation.getInstance().getRoomUsers(roles, start, RoomOperation.sizeForPage, null, orderBy);
    }

    /**
     * 大房间搜索功能的处理
     *
     * @param key 搜索的key
     */
    private void searchUser(String key) {
        int roles[] = {1, 2};
        HashMap<String, Object> orderBy = new HashMap<String, Object>();
        orderBy.put("ts", "asc");
        orderBy.put("role", "asc");
        // Requests matches from offset 0 with a limit of mTotalNum, so one request covers the
        // whole known roster and the result is paged locally afterwards.
        RoomOperation.getInstance().getRoomUsers(roles, 0, mTotalNum, key, orderBy);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed; every other editor action returns false
        // and is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideKeyboard(mEtSearch);
            String content = mEtSearch.getText().toString().trim();
            // A blank query shows a hint toast and leaves the current mode and page untouched.
            if (!TextUtils.isEmpty(content)) {
                this.isSearch = true;
                this.mSearchPageNum = 1;
                // The pending big-room member load is cancelled before the search request goes
                // out.
                RoomOperation.getInstance().cancelGetBigRoomUnmberAndUsers();
                searchUser(content);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.search_tips), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }
}
