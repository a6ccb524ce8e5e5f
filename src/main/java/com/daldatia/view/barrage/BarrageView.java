/*
 * Shows scrolling text barrages as animated children of a RelativeLayout. setBarrages fills the
 * pool and starts a Handler loop that calls checkBarrage every INTERVAL ms; that picks a random
 * barrage and hands it to showBarrage, while addBarrage shows one at once. showBarrage wraps a
 * TextView in a ScrollView, sizes it, and gives it a free random top margin and a translate
 * animation. The animation's end removes the view and releases its margin and cache entry. When
 * allowRepeat is set, mCache holds the barrages on screen, so checkBarrage skips one that is
 * already showing.
 */
package com.daldatia.view.barrage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.daldatia.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * @Describe 弹幕控件
 */
public class BarrageView extends RelativeLayout {
	//弹幕大小
	private int maxBarrageSize;
	private final int DEFAULT_PADDING = 15;
	private final int DEFAULT_BARRAGESIZE = 10;
	private final int DEFAULT_MAXTEXTSIZE = 20;
	private final int DEFAULT_MINTEXTSIZE = 14;
	/**
	 * Converted to pixels with BarrageTools.dp2px when no line_height attribute is set; the row
	 * count is the usable height divided by this.
	 */
	private final int DEFAULT_LINEHEIGHT = 24/*dp*/;
	private final int DEFAULT_BORDERCOLOR = Color.BLACK;
	private final boolean DEFAULT_RANDOMCOLOR = true;
	private final boolean DEFAULT_ALLOWREPEAT = true;
	private int mTextLeftPadding;
	private int mTextRightPadding;
	private int mTextTopPadding;
	private int mTextBottomPadding;
	private int mMaxTextSize;
	private int mMinTextSize;
	private int mLineHeight;
	private int mBorderColor;
	private boolean randomColor;
	private boolean allowRepeat;

	private List<Barrage> mBarrages = new ArrayList<>();
	/**
	 * Top margins held by visible barrages, keyed by the exact double, so a new pick can avoid
	 * reusing one.
	 */
	private Set<Double> existMarginValues = new HashSet<>();
	private Random mRandom = new Random(System.currentTimeMillis());

	private int INTERVAL = 500/*ms*/;
	/**
	 * Row count, computed once in getRandomTopMargin; while it is 0 it does not cap the child
	 * count.
	 */
	private int mLinesCount;
	/**
	 * Newline count of the last barrage passed to addBarrage; later timer-driven barrages also use
	 * it until the next addBarrage call.
	 */
	private int mNewlineCount;
	private int mHeightSpace;
	private List<Barrage> mCache = new ArrayList<>();

	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BarrageView, 0, 0);
		try {
			mTextLeftPadding = a.getInt(R.styleable.BarrageView_text_left_padding,
					DEFAULT_PADDING);
			mTextRightPadding = a.getInt(R.styleable.BarrageView_text_right_padding,
					DEFAULT_PADDING);
			mTextTopPadding = a.getInt(R.styleable.BarrageView_text_top_padding,
					DEFAULT_PADDING);
			mTextBottomPadding = a.getInt(R.styleable.BarrageView_text_bottom_padding,
					DEFAULT_PADDING);
			maxBarrageSize = a.getInt(R.styleable.BarrageView_size,
					DEFAULT_BARRAGESIZE);
			mMaxTextSize = a.getInt(R.styleable.BarrageView_max_text_size,
					DEFAULT_MAXTEXTSIZE);
			mMinTextSize = a.getInt(R.styleable.BarrageView_min_text_size,
					DEFAULT_MINTEXTSIZE);
			mLineHeight = a.getDimensionPixelSize(
					R.styleable.BarrageView_line_height,
					BarrageTools.dp2px(context, DEFAULT_LINEHEIGHT));
			mBorderColor = a.getColor(R.styleable.BarrageView_border_color,
					DEFAULT_BORDERCOLOR);
			randomColor = a.getBoolean(R.styleable.BarrageView_random_color,
					DEFAULT_RANDOMCOLOR);
			allowRepeat = a.getBoolean(R.styleable.BarrageView_allow_repeat,
					DEFAULT_ALLOWREPEAT);
			// Caps the largest text size so that text fits the configured line height.
			if (BarrageTools.px2sp(context, mLineHeight) < mMaxTextSize) {
				mMaxTextSize = BarrageTools.px2sp(context, mLineHeight);
			}
		} finally {
			a.recycle();
		}

	}

	public void setBarrages(List<Barrage> barrages) {
		// An empty list is ignored, which keeps the previous pool and any running loop.
		if (!barrages.isEmpty()) {
			mBarrages.clear();
			mBarrages.addAll(barrages);
			// Each message re-posts itself, so any pending message is dropped first and a single
			// loop runs until destroy.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, INTERVAL);
		}
	}

	public void addBarrage(Barrage tb) {
		mBarrages.add(tb);
		if (allowRepeat) {
			mCache.add(tb);
		}
		//新行 有几个就多几行
		String[] strings = (tb.getContent().toString()).split("\n");
		// Java's split drops trailing empty parts, so a text ending in a newline does not count
		// that last break.
		mNewlineCount = strings.length - 1;
		showBarrage(tb);
	}

	public void checkBarrage() {
		//随机出现一条弹幕
		int random = (int) (Math.random() * mBarrages.size());
		Barrage tb = mBarrages.get(random);
		if (allowRepeat) {
			if (!mCache.contains(tb)) {
				mCache.add(tb);
			} else {
				return;
			}
		}
		int childCount = getChildCount();
		showBarrage(tb);
		// showBarrage can return without adding a view (row or size cap, zero width); the cache
		// entry is then rolled back so the barrage can be picked again.
		if (allowRepeat && getChildCount() == childCount) {
			mCache.remove(tb);
		}
	}

	private void showBarrage(final Barrage tb) {
		// Both caps count children, so a full view drops the barrage without showing it.
		if (mLinesCount != 0 && getChildCount() >= mLinesCount) {
			return;
		}
		if (getChildCount() >= maxBarrageSize) {
			return;
		}
		final ScrollView sl = new ScrollView(getContext());
		final TextView tv;
		if (tb.isShowBorder()) {
			tv = new BorderTextView(getContext(), mBorderColor);
		} else {
			tv = new TextView(getContext());
		}
		tv.setPadding(mTextLeftPadding, mTextTopPadding,
				mTextRightPadding, mTextBottomPadding);
		// The random pick is cast down, so with sizes 14 and 20 the result is 14 to 19 sp.
		int textSize = (int) (mMinTextSize + (mMaxTextSize - mMinTextSize) * Math.random());
		tv.setTextSize(textSize);
		tv.setText(tb.getContent());
		if (randomColor) {
			int colorRandom = mRandom.nextInt(5);
			tv.setTextColor(getResources().getColor(tb.getColor(colorRandom)));
		}
		int lineHeight = sp2px(getContext(), textSize);
		int textLength = tb.getContent().length();
		//长度不允许太短，否则textview大小不够，内容就显示不完全
		int realWidth = Math.max((textLength + 1) * lineHeight, BarrageTools.getScreenWidth(getContext()));
		int screenWidth = getRight() - getLeft() - getPaddingLeft();

		// Guards the division that follows.
		if (lineHeight == 0) {
			return;
		}
		// Estimates characters per row at one line height each: (1000-30)/32 = 30, so a
		// 10-character text with no newlines takes 10/30+1 = 1 line.
		int autoLinefeedCount = (screenWidth - mTextLeftPadding - mTextRightPadding)
				/ lineHeight;
		if (autoLinefeedCount == 0) {
			return;
		}
		int lines = (textLength / autoLinefeedCount) + 1 + mNewlineCount;
		final double topValue = getRandomTopMargin(lines);
		// Stored so onAnimationEnd can release this exact margin from existMarginValues.
		tv.setTag(Double.valueOf(topValue));
		RelativeLayout.LayoutParams params = new LayoutParams(
				realWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Margins below 3, including negative ones from getRandomTopMargin, are raised to 3.
		params.topMargin = (int) Math.max(3, topValue);
		tv.setLayoutParams(params);
		// The start and end offsets passed are the inner width and minus the text's layout width.
		Animation anim = AnimationHelper.createTranslateAnim(getContext(), screenWidth, -realWidth);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Frees the cache entry, the view and the margin so later barrages can reuse them.
				if (allowRepeat) {
					mCache.remove(tb);
				}
				sl.removeAllViews();
				removeView(sl);
				double topValue = (Double) tv.getTag();
				existMarginValues.remove(Double.valueOf(topValue));

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		tv.startAnimation(anim);
		sl.addView(tv);
		addView(sl);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adds 0.5 to round: 16 sp at scaledDensity 3 gives 48.5, stored as 48.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 看随机出来的值是否和已有的相等，相等则重新获取
	 */
	private double getRandomTopMargin(int lines) {
		// Measured lazily from the layout bounds; before layout it stays 0 and is retried on the
		// next call.
		if (mHeightSpace == 0) {
			mHeightSpace = getBottom() - getTop()
					- getPaddingTop() - getPaddingBottom();
		}
		if (mLinesCount == 0) {
			mLinesCount = mHeightSpace / mLineHeight;
			if (mLinesCount == 0) {
				return 0;
			}
		}

		double itemHeight;
		do {
			double random = Math.random();
			// The row position is drawn from [0, mLinesCount - lines - 1), and the row height uses
			// integer division. For example, 480px with 48px rows gives 10 rows, so a one-line
			// barrage lands between 0 and 384px.
			double positionRandom = random * (mLinesCount - lines - 1);
			itemHeight = (mHeightSpace / mLinesCount * positionRandom);
		} while (mLinesCount - lines - 1 != 0 && existMarginValues.contains(itemHeight));
		existMarginValues.add(itemHeight);
		return itemHeight;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * checkBarrage runs on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkBarrage();
			sendEmptyMessageDelayed(0, INTERVAL);
		}
	};

	/**
	 * Stops the timer and empties the pool and cache; views already on screen are not removed
	 * here.
	 */
	public void destroy() {
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mBarrages.clear();
		mCache.clear();
	}

	private Drawable tintDrawable(Drawable drawable, int color) {
		// Tints every drawable state with the one color through a DrawableCompat wrapper.
		final ColorStateList colorStateList = ColorStateList.valueOf(color);
		Drawable wrappedDrawable = DrawableCompat.wrap(drawable);

		DrawableCompat.setTintList(wrappedDrawable, colorStateList);
		return wrappedDrawable;
	}

}
