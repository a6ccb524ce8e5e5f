/*
 * Arranges CHVideoView tiles in a centered grid. freeVideoDoLayout stores the screen size minus
 * 16, the aspect ratio parts and the context, then reorders the caller's list in place.
 * calculationLayout picks rows and columns from the tile count and calls calculationSize for the
 * tile size and margins, and setLayout writes each tile's layout params. These steps share state
 * through instance fields, so they must run in this order. Sorting goes through static scratch
 * lists that all calls share.
 */
package com.daldatia.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import gardavex.utils.Tool;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *         课堂自由布局处理工具类
 */
public class OneToManyFreeLayoutUtil {
	private static OneToManyFreeLayoutUtil mInstance;
	/**
	 * Gap in pixels between neighbouring tiles, used both in sizing and in positions.
	 */
	private int videoDivider = 8;// 每个视频之间的分割线宽度
	private int rowNumber = 1;// 排列的总行数
	private int columnNumber = 1;// 排列的总列数

	/**
	 * 排序用的临时容器
	 */
	private static List<CHVideoView> roomUserList = Collections.synchronizedList(new ArrayList<CHVideoView>());
	/**
	 * Static scratch lists cleared at the start of each sort; items holds role 5 and lecturer
	 * holds role 0.
	 */
	private static List<CHVideoView> items = new ArrayList<CHVideoView>();
	private static List<CHVideoView> lecturer = new ArrayList<CHVideoView>();

	private int videoWidth;
	private int videoHeight;
	/**
	 * 状态栏高度
	 */
	private int mHeightStatusBar;
	/**
	 * 屏幕宽度
	 */
	private int mScreenValueWidth;
	/**
	 * 屏幕高度
	 */
	private int mScreenValueHeight;
	
	/**
	 * 显示窗口的上边距
	 */
	private int layoutTopMargin;
	/**
	 * 显示窗口的左边距
	 */
	private int layoutLeftMargin;
	
	private Context mContext;

	/**
	 * Width and height parts of the tile aspect ratio; calculationSize divides by both, so a zero
	 * throws ArithmeticException.
	 */
	private int wid_ratio;
	private int hid_ratio;


	public static OneToManyFreeLayoutUtil getInstance() {
		if (mInstance == null) {
			synchronized (OneToManyFreeLayoutUtil.class) {
				if (mInstance == null) {
					mInstance = new OneToManyFreeLayoutUtil();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The caller's list, reordered in place by getSortPlayingList and then read for the count and
	 * order of tiles.
	 */
	private ArrayList<CHVideoView> notMoveVideoItems;
	/**
	 * 自由对齐显示
	 * 
	 * @param notMoveVideoItems
	 *            所有playring状态下的CHVideoView，包含不动的了
	 * @param screenValueWidth
	 *            屏幕宽度
	 * @param screenValueHeight
	 *            屏幕高度
	 * @param mHeightStatusBar
	 *            状态栏高度
	 */
	public void freeVideoDoLayout(ArrayList<CHVideoView> notMoveVideoItems, int screenValueWidth, int screenValueHeight, int mHeightStatusBar, int wid_ratio, int hid_ratio, Context context) {
		this.notMoveVideoItems = notMoveVideoItems;

		this.mHeightStatusBar = mHeightStatusBar;

		// 16 is subtracted from each dimension here, and the margin formulas add it back so tiles
		// are centered on the full size.
		this.mScreenValueWidth = screenValueWidth - 16;
		this.mScreenValueHeight = screenValueHeight - 16;
		this.wid_ratio = wid_ratio;
		this.hid_ratio = hid_ratio;
		mContext = context;

		// With an empty list the sort returns at once, no size branch matches, and doLayout(0, 0)
		// places nothing.
		getSortPlayingList(notMoveVideoItems);

		//计算行数，列数
		calculationLayout();
		//计算布局
		setLayout();
		
	}

	/**
	 * 获取当前正在播放的CHVideoView并排序
	 * 
	 * @param notMoveVideoItems
	 */
	public static void getSortPlayingList(ArrayList<CHVideoView> notMoveVideoItems) {
		if (notMoveVideoItems == null || notMoveVideoItems.size() <= 0)
			return;
		roomUserList.clear();
		items.clear();
		lecturer.clear();
		for (CHVideoView videoItems : notMoveVideoItems) {
			// The final order is role 0 tiles, then role 5, then all others, each group sorted by
			// PeerIDComparator with setisUp(true).
			if (videoItems.getRole() == 5) {
				items.add(videoItems);
			} else if (videoItems.getRole() == 0) {
				lecturer.add(videoItems);
			} else {
				roomUserList.add(videoItems);
			}
		}
		PeerIDComparator peerIDComparator = new PeerIDComparator();
		peerIDComparator.setisUp(true);
		Collections.sort(roomUserList, peerIDComparator);

		if (items.size() > 1) {
			Collections.sort(items, peerIDComparator);
		}
		if (lecturer.size() > 0) {
			Collections.sort(lecturer, peerIDComparator);

		}

		if (items.size() > 0) {
			// Inserting at index 0 from last to first keeps the group's sorted order at the front:
			// [a, b] inserts b and then a, giving [a, b, ...].
			for (int i = items.size() - 1; i >= 0; i--) {
				roomUserList.add(0, items.get(i));
			}

		}
		if (lecturer.size() > 0) {
			for (int i = lecturer.size() - 1; i >= 0; i--) {
				roomUserList.add(0, lecturer.get(i));
			}

		}
		// The merged order replaces the caller's contents, and the scratch list is emptied again.
		if(roomUserList != null && roomUserList.size() > 0){
			notMoveVideoItems.clear();
			notMoveVideoItems.addAll(roomUserList);
			roomUserList.clear();
		}
	}

	/**
	 * 计算布局
	 */
	private void calculationLayout() {
		// Examples: 7 tiles give 2 rows by 4 columns, 9 give 3 by 3, and 19 or more give 4 by 7.
		// On a pad, 13 to 16 tiles give 4 by 4 and more than 16 give 5 by 4, while 12 keeps 3 by
		// 4.
		if (notMoveVideoItems.size() == 1) {
			rowNumber = 1;
			columnNumber = 1;
		} else if (notMoveVideoItems.size() == 2) {
			rowNumber = 1;
			columnNumber = 2;
		} else if (notMoveVideoItems.size() > 2 && notMoveVideoItems.size() < 5) {
			rowNumber = 2;
			columnNumber = 2;
		} else if (notMoveVideoItems.size() > 4 && notMoveVideoItems.size() < 7) {
			rowNumber = 2;
			columnNumber = 3;
		} else if (notMoveVideoItems.size() > 6 && notMoveVideoItems.size() < 9) {
			rowNumber = 2;
			columnNumber = 4;
		} else if (notMoveVideoItems.size() > 8 && notMoveVideoItems.size() < 10) {
			rowNumber = 3;
			columnNumber = 3;
		} else if (notMoveVideoItems.size() > 9 && notMoveVideoItems.size() < 13) {
			rowNumber = 3;
			columnNumber = 4;
		}else if (notMoveVideoItems.size() > 12 && notMoveVideoItems.size() < 16) {
			rowNumber = 3;
			columnNumber = 5;
		}else if (notMoveVideoItems.size()>15 && notMoveVideoItems.size()<19) {
			rowNumber = 3;
			columnNumber = 6;
		}else if (notMoveVideoItems.size() >18) {
			rowNumber = 4;
			columnNumber = 7;
		}
		if(Tool.isPad(mContext)) {
			if(notMoveVideoItems.size() > 12 && notMoveVideoItems.size() <= 16) {
				rowNumber = 4;
				columnNumber = 4;
			} else if (notMoveVideoItems.size() > 16) {
				rowNumber = 5;
				columnNumber = 4;
			}
		} 
		// Tile size and margins depend on the rows and columns just chosen.
		calculationSize();

		
	}

	/**
	 * 设置布局
	 */
	private void setLayout() {
		// With three tiles, the 2-by-2 sizes are used: the first tile is centered alone on the top
		// row and the other two fill the second row from the grid's left margin.
		if (notMoveVideoItems.size() == 3) {
			// 处理第一个CHVideoView
			doLayout(notMoveVideoItems.get(0), layoutTopMargin, (mScreenValueWidth + 16 - videoWidth) / 2);

			// 处理第二个CHVideoView
			doLayout(notMoveVideoItems.get(1), layoutTopMargin + videoHeight + videoDivider, layoutLeftMargin);

			// 处理第三个CHVideoView
			doLayout(notMoveVideoItems.get(2),layoutTopMargin + videoHeight + videoDivider,layoutLeftMargin + videoWidth + videoDivider);
			return;
		} 
		
		// With five tiles and a 2-by-3 grid, two tiles are centered on the first row: a screen of
		// 1016 (stored as 1000) and a width of 300 give (1016 - 600 - 8) / 2 = 204.
		if (notMoveVideoItems.size() == 5) {
			// 第一行的左边距
			int firstRowLeftMargin = (mScreenValueWidth + 16 - videoWidth * 2 - videoDivider) / 2;

			// 第一行两个CHVideoView
			for (int i = 0; i < 2; i++) {
				doLayout(notMoveVideoItems.get(i), layoutTopMargin,
						firstRowLeftMargin + i * (videoWidth + videoDivider));
			}

			// 其余三个CHVideoView
			for (int i = 2; i < 5; i++) {
				doLayout(notMoveVideoItems.get(i),
						layoutTopMargin + videoHeight + videoDivider,
						layoutLeftMargin + (i - 2) * (videoWidth + videoDivider));
			}
			return;
		} 
		doLayout(0, notMoveVideoItems.size());
	}

	/**
	 * 处理布局
	 */
	private void doLayout(int start, int size) {
		for (int i = start; i < size; i++) {
			// Uses 1-based positions: index 3 with 4 columns gives 4 / 4 = 1 and 4 % 4 = 0, which
			// is corrected to row 0, column 4, the last cell of the first row.
			int itemRowNumber = (i + 1) / columnNumber;
			int itemColumnNumber = (i + 1) % columnNumber;
			if (itemColumnNumber == 0) {
				itemColumnNumber = columnNumber;
				itemRowNumber = itemRowNumber - 1;
			}

			doLayout(notMoveVideoItems.get(i), layoutTopMargin + (videoHeight + videoDivider) * itemRowNumber,
					layoutLeftMargin + (videoWidth + videoDivider) * (itemColumnNumber - 1));
		}
	}

	/**
	 * 计算大小
	 */
	private void calculationSize() {
		// 重新计算最小显示窗体的高度
		videoHeight = (mScreenValueHeight - (rowNumber - 1) * videoDivider) / rowNumber;

		// 重新根据videoHeight计算这么高视频窗体的宽度
		videoWidth = videoHeight * wid_ratio / hid_ratio;

		// The height is fitted first and shrunk only if the row overflows the width: a stored
		// height of 984 with 2 rows gives 488, and 4:3 gives a width of 650. With 3 columns, 1966
		// exceeds a stored width of 1264, so the width becomes (1264 - 16) / 3 = 416 and the
		// height 312. The margins are then (1000 - 624 - 8) / 2 = 184 from the top and (1280 -
		// 1248 - 16) / 2 = 8 from the left.
		if (videoWidth * columnNumber + (columnNumber - 1) * videoDivider > mScreenValueWidth) {// 长度大于屏幕宽度
			videoWidth = (mScreenValueWidth - videoDivider * (columnNumber - 1)) / columnNumber;
			videoHeight = videoWidth * hid_ratio / wid_ratio;
		}

		// 显示窗口的上边距

		layoutTopMargin = (mScreenValueHeight + 16 - videoHeight * rowNumber - (rowNumber -1) * videoDivider) / 2;

		// 显示窗口的左边距
		layoutLeftMargin = (mScreenValueWidth + 16 - videoWidth * columnNumber - videoDivider * (columnNumber - 1)) / 2;
	}

	/**
	 * 处理CHVideoView布局
	 * 
	 * @param videoItemToMany
	 *            需处理的CHVideoView
	 * @param topMargin
	 *            上边距
	 * @param leftMargin
	 *            左边距
	 */
	private void doLayout(CHVideoView videoItemToMany, int topMargin, int leftMargin) {
		// Uses the size cached by calculationSize.
		doLayout(videoWidth, videoHeight, videoItemToMany, topMargin, leftMargin);
	}

	/**
	 * The public overload lets callers pass an explicit size; removing ALIGN_PARENT_BOTTOM and
	 * CENTER_IN_PARENT lets the margins decide the position.
	 */
	public void doLayout(int videoWidth, int videoHeight, CHVideoView videoItemToMany, int topMargin,
			int leftMargin) {
		// 处理流布局
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoItemToMany.getLayoutParams();
		layout.width = videoWidth;
		layout.height = videoHeight;
		layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.removeRule(RelativeLayout.CENTER_IN_PARENT);
		// A negative margin leaves the tile's existing margin unchanged.
		if (topMargin >= 0) {
			layout.topMargin = topMargin;
		}
		if (leftMargin >= 0) {
			layout.leftMargin = leftMargin;

		}
		videoItemToMany.setLayoutParams(layout);
		videoItemToMany.setFreeVideo(true);
		
	}

}
