/*
 * Holds one barrage's span-styled text, a border flag and a background color. It also carries a
 * fixed five-entry palette of color resource IDs that BarrageView picks from at random.
 */
package com.daldatia.view.barrage;

import android.text.SpannableStringBuilder;

import com.daldatia.R;

/** 
 * @Describe 弹幕信息类，使用者可以根据需求自定义一些UI表现与数据函数
 */
public class Barrage {
	private SpannableStringBuilder mContent;
	private boolean showBorder = false;
	/**
	 * -1 is the default when no background color is passed.
	 */
	private int mBackGroundColor = -1;
	/**
	 * These are resource IDs, not color values; BarrageView resolves them through
	 * Resources.getColor.
	 */
	private int[] mColor = new int[]{R.color.white,R.color.barrage_color1,R.color.barrage_color2,R.color.barrage_color3,R.color.barrage_color4};

	private Barrage(SpannableStringBuilder content, int color, boolean showBorder, int backGroundColor) {
		mContent = content;
		this.showBorder = showBorder;
		this.mBackGroundColor = backGroundColor;
	}

	public Barrage(SpannableStringBuilder content) {
		this(content, R.color.white, false, -1);
	}

	public Barrage(SpannableStringBuilder content, int color) {
		this(content, color, false, -1);
	}

	public Barrage(SpannableStringBuilder content, boolean showBorder) {
		this(content, R.color.white, showBorder, -1);
	}

	public Barrage(SpannableStringBuilder content, int color, int backGroundColor) {
		this(content, color, false, backGroundColor);
	}

	public boolean isShowBorder() {
		return this.showBorder;
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public SpannableStringBuilder getContent() {
		return this.mContent;
	}

	public void setContent(SpannableStringBuilder content) {
		this.mContent = content;
	}

	public int getColor(int position) {
		// Out-of-range positions yield 0 instead of throwing; BarrageView asks for indices 0 to 4,
		// which matches the five entries.
		if (position >= mColor.length || position < 0) {
			return 0;
		}
		return mColor[position];
	}

	public int getBackGroundColor() {
		return this.mBackGroundColor;
	}

	public void setBackGroundColor(int color) {
		this.mBackGroundColor = color;
	}
}
