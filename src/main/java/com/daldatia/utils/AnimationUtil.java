/*
 * Runs view animations through one shared instance built from the application context. The
 * isChange flag links three methods: changePosition moves two views to new vertical offsets or
 * back again, and recoveryPosition and movePosition act only while the flag says the views are
 * moved. hideViewAniamtion plays a hide animation resource and then sets the view to GONE.
 * sendGiftAnim adds a temporary image at the center of a RelativeLayout, grows it, then shrinks it
 * while it flies to the center of a TextView, and finally removes it.
 */
package com.daldatia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.ClassSizeInfo;

public class AnimationUtil {

	/**
	 * True after an odd number of changePosition calls; only changePosition writes it, and
	 * recoveryPosition and movePosition read it.
	 */
	private boolean isChange = false;
	private Context mContext;
	
	private static AnimationUtil mInstance = null;
	private AnimationUtil(Context context) {
		// Holding the application context keeps the singleton from retaining the caller's
		// Activity; sendGiftAnim uses it to build its ImageView.
		mContext = context.getApplicationContext();
	}
	/**
	 * The first caller's context creates the instance, and contexts passed later are ignored.
	 */
	public static AnimationUtil getInstance(Context context){
		synchronized ("") {
			if(mInstance == null){
				mInstance = new AnimationUtil(context);
			}
			return mInstance;
		}
	}
	
	/**
	 * Alternates between moving and restoring: frameLayout goes down by relativeLayout's height
	 * and relativeLayout goes up by frameLayout's height, so heights of 200 and 300 give offsets
	 * of +200 and -300.
	 */
	public void changePosition(FrameLayout frameLayout, RelativeLayout relativeLayout){
		if(!isChange){//frameLayout下移
			ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", relativeLayout.getHeight());
			animator.setDuration(500);
			animator.start();
			
			//relativeLayout上移
			ObjectAnimator vanImator = ObjectAnimator.ofFloat(relativeLayout, "translationY", -frameLayout.getHeight());
			vanImator.setDuration(500);
			vanImator.start();
			
		} else {//恢复原位置
			// A single-value ofFloat animates from the property's current value, so the restore
			// starts from whatever offset the views have now.
			ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY",0);
			animator.setDuration(500);
			animator.start();
			
			ObjectAnimator vanImator = ObjectAnimator.ofFloat(relativeLayout, "translationY", 0);
			vanImator.setDuration(500);
			vanImator.start();
		}
		
		// The flag flips as soon as the animators start, so a second call during the 500 ms
		// animation reverses the motion.
		isChange = !isChange;
	}
	
	//恢复View到原始位置
	public void recoveryPosition(RelativeLayout frameLayout, RelativeLayout relativeLayout){
		
		//仅在已移动时恢复
		if(isChange){
			// Restores with the default duration and leaves isChange set, so the next
			// changePosition call still takes its restore branch.
			ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY",0);
			animator.start();
			ObjectAnimator vanImator = ObjectAnimator.ofFloat(relativeLayout, "translationY", 0);
			vanImator.start();
		}
	}
	
	public void movePosition(RelativeLayout frameLayout, RelativeLayout relativeLayout){
		// Re-applies a moved state only while isChange is set; relativeLayout's offset here comes
		// from its own height, so 200 gives -200/2 - 20 = -120.
		if(isChange){
			//frameLayout下移
			ObjectAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", relativeLayout.getHeight());
			animator.start();
			
			//relativeLayout上移
			ObjectAnimator vanImator = ObjectAnimator.ofFloat(relativeLayout, "translationY", -relativeLayout.getHeight()/2 - 20);
			vanImator.start();
		}
	}
	//以动画隐藏View
	public void hideViewAniamtion(final View view, Context context){
		// Views that are already GONE or INVISIBLE are left untouched.
		if(view.getVisibility() == View.VISIBLE){
			AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.chat_button_hide_anim);
			view.startAnimation(animationSet);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility changes only when the animation ends, so the view stays visible
					// while it plays.
					view.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void sendGiftAnim(RelativeLayout rootView, TextView tvGift, final int printWidth, final int printHeight){
		final ImageView img_gift = new ImageView(mContext);
		img_gift.setScaleType(ImageView.ScaleType.FIT_XY);
		img_gift.setAdjustViewBounds(true);
		img_gift.setImageResource(R.mipmap.ys_icon_gift);
		
		// The square side is a quarter of ClassSizeInfo's content height, so 800 gives 200.
		final int size = ClassSizeInfo.getInstance().getContentHeight() / 4;
		android.widget.RelativeLayout.LayoutParams relparam = new android.widget.RelativeLayout.LayoutParams(size, size);
		relparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		relparam.height = size;
		relparam.width = size;
		img_gift.setLayoutParams(relparam);
		
		rootView.addView(img_gift);
		// Posting runs the code after the new image has been laid out, so getLocationInWindow
		// returns its placed position.
		rootView.post(new Runnable() {
			
			@Override
			public void run() {
				int[] local = new int[2];
				tvGift.getLocationInWindow(local);
				float videoX = local[0] +tvGift.getWidth()/2 ;
				float videoY = local[1] +tvGift.getHeight()/2 ;
				
				int[] giflocal = new int[2];
				img_gift.getLocationInWindow(giflocal);
				// These are the offsets from the image center to the TextView center in window
				// coordinates: a text center at x=500, an image left edge at 300 and a size of 200
				// give dx = 500 - (100 + 300) = 100.
				float dx = videoX - (size/2 + giflocal[0]);
				float dy = videoY - (size/2 + giflocal[1]);
				/**
				 * AnimatorSet放一块使用
				 */
				ObjectAnimator smlTobigXScale = ObjectAnimator.ofFloat(img_gift, "scaleX", 1f, 2f);
				ObjectAnimator smlTobigYScale = ObjectAnimator.ofFloat(img_gift, "scaleY", 1f, 2f);

				ObjectAnimator bigToSmlXScale = ObjectAnimator.ofFloat(img_gift, "scaleX", 2f, 0f);
				ObjectAnimator bigToSmlYScale = ObjectAnimator.ofFloat(img_gift, "scaleY", 2f, 0f);
				
				ObjectAnimator translateX = ObjectAnimator.ofFloat(img_gift, "translationX", 0f, dx);
				ObjectAnimator translateY = ObjectAnimator.ofFloat(img_gift, "translationY", 0f, dy);

				AnimatorSet scaleSet = new AnimatorSet();
				scaleSet.play(smlTobigXScale).with(smlTobigYScale);
				scaleSet.setDuration(1000);

				AnimatorSet scaleAndTranSet = new AnimatorSet();
				scaleAndTranSet.playTogether(bigToSmlXScale, bigToSmlYScale, translateX, translateY);
				scaleAndTranSet.setDuration(1500);

				
				AnimatorSet animatorSet = new AnimatorSet();
				// before() chains the two sets: first a 1000 ms growth from 1x to 2x, then 1500 ms
				// of shrinking to 0 while moving, 2500 ms in total.
				animatorSet.play(scaleSet).before(scaleAndTranSet);
				animatorSet.start();
				animatorSet.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						img_gift.clearAnimation();
						img_gift.setVisibility(View.GONE);
						// Removing the image at the end means each call leaves no extra child in
						// rootView.
						rootView.removeView(img_gift);
					}
				});
			}
		});
		
	}
}
