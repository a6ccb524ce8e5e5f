/*
 * Binds a list of chat messages to a list widget, picking one of six row layouts from the runtime
 * subclass of each MessageBean. getView asks getItemViewType for the row kind, inflates a new row
 * and its holder, then fills it from the bean. Tips and gifts get plain text. Text messages get
 * emoji images through getFace and a translate button. Image messages load through Glide and can
 * be tapped to retry after a failure. Translation is a round trip: the button passes the position
 * and text to the owned Translate, whose callback onResult stores the result on the bean and
 * redraws the list.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daldatia.R;
import com.daldatia.bean.MessageBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is its own TranslateCallback, so the Translate it owns reports back into onResult
 * with the same position that was passed to translate.
 */
public class MessagesAdapter extends BaseAdapter implements TranslateCallback {


    /**
     * Adapter-owned list of rows. The constructor and setList copy the caller's entries into it,
     * so later changes to the caller's list appear only after another setList.
     */
    private List<MessageBean> mList = new ArrayList<>();
    private Context mContext;

    /**
     * View type codes returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
     * 1, which is why the count is 6 with IMAGESelf at 5.
     */
    private static final int TIP = 0;
    private static final int OTHER = 1;
    private static final int SELF = 2;
    private static final int GIFT = 3;
    private static final int IMAGE = 4;
    private static final int IMAGESelf = 5;
    private Translate mTranslate = new Translate();

    private OnChatListImageClickListener mOnChatListImageClickListener;
    private OnChatUserClickListener mOnChatUserClickListener;
    /**
     * When true, non-private text rows show the translate button and a name-and-time title, and
     * non-private image rows get that title in ch_color3. When false, those titles keep whatever
     * the inflated layout holds.
     */
    private boolean isTranslate;

    public MessagesAdapter(Context context, List<MessageBean> list, boolean isTranslate) {
        // Registering here makes every translate call from this adapter end in onResult.
        mTranslate.setCallback(this);
        mContext = context;
        mList.clear();
        mList.addAll(list);
        this.isTranslate = isTranslate;
    }

    /**
     * Replaces all rows with a copy of the given entries and redraws.
     */
    public void setList(List<MessageBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder viewHolder;
        // Every call inflates a fresh row and a matching holder; convertView is not consulted, so
        // no view state carries over between positions.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int type = getItemViewType(position);
        if (type == TIP) {
            view = inflater.inflate(R.layout.item_message_for_tip, null, false);
            viewHolder = new TipsViewHolder(view);
        } else if (type == OTHER) {
            view = inflater.inflate(R.layout.item_message_for_other, null, false);
            viewHolder = new OtherViewHolder(view);
        } else if (type == SELF) {
            view = inflater.inflate(R.layout.item_message_for_self, null, false);
            viewHolder = new SelfViewHolder(view);
        } else if (type == IMAGE) {
            view = inflater.inflate(R.layout.item_message_for_image, null, false);
            viewHolder = new ImageViewHolder(view);
        } else if (type == IMAGESelf) {
            view = inflater.inflate(R.layout.item_message_for_image_self, null, false);
            viewHolder = new ImageViewSelfHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_message_for_gift, null, false);
            viewHolder = new GiftViewHolder(view);
        }

        // getItemViewType reports TIP for a position past the end. This guard then leaves such a
        // row as an unfilled tip layout rather than reading a missing item.
        if (mList.size() > position) {
            if (viewHolder instanceof TipsViewHolder) {
                TipsViewHolder holder = (TipsViewHolder) viewHolder;
                // The cast matches because the holder type was chosen from the same instanceof
                // test on this item.
                MessageBean.MessageItemForTips tips = (MessageBean.MessageItemForTips) mList.get(position);

                // Speech tips show time and message. Other tips show time and name followed by
                // message_in or message_out, chosen by isOut, e.g. " <time> <name>" plus
                // message_in.
                if (tips.isChatSpeak()) {
                    holder.mTvTips.setText(" " + tips.getTime() + " " + tips.getMsg());
                } else {
                    if (!tips.isOut()) {
                        holder.mTvTips.setText(" " + tips.getTime() + " " + tips.getTipsName() + mContext.getString(R.string.message_in));
                    } else {
                        holder.mTvTips.setText(" " + tips.getTime() + " " + tips.getTipsName() + mContext.getString(R.string.message_out));
                    }
                }
            } else if (viewHolder instanceof OtherViewHolder) {
                OtherViewHolder holder = (OtherViewHolder) viewHolder;
                final MessageBean.MessageItemForOthers others = (MessageBean.MessageItemForOthers) mList.get(position);
                // 是否是私信
                if (others.isIsprivateChat()) {
                    // The name is HTML-encoded before being wrapped in the font tag, so characters
                    // such as < or & in a name show literally instead of being parsed by
                    // Html.fromHtml.
                    String str = "<font color='#5A8CDC'>\"" + TextUtils.htmlEncode(others.getName()) + "\"</font>" + mContext.getString(R.string.msg_tell_me) + " · " + others.getTime();
                    holder.mTvTitle.setText(Html.fromHtml(str));
                } else {
                    // The translate button only becomes visible here, so private messages and
                    // adapters built with isTranslate false keep the layout's default visibility
                    // for it.
                    if (isTranslate) {
                        holder.mIvTranslate.setVisibility(View.VISIBLE);
                        holder.mTvTitle.setText(others.getName() + " " + others.getTime());
                    }
                }
                // A null or empty message leaves the content view as inflated.
                if (!TextUtils.isEmpty(others.getMessage())) {
                    SpannableStringBuilder sb = getFace(others.getMessage());
                    holder.mTvContent.setText(sb);
                }
                // The translation block shows only when the bean is flagged for display and
                // already holds text. The icon then switches to its disabled image.
                if (others.isDisplay()) {
                    if (others.getTranslateContent() != null) {
                        holder.mTvTranslate.setText(others.getTranslateContent());
                        holder.mTranslatelayout.setVisibility(View.VISIBLE);
                        holder.mIvTranslate.setImageResource(R.mipmap.icon_translate_disable);
                    }
                } else {
                    holder.mTranslatelayout.setVisibility(View.GONE);
                    holder.mIvTranslate.setImageResource(R.mipmap.icon_translate_default);
                }
                // The listener captures this row's position and bean. Once onResult has set
                // isDisplay, further clicks return at once.
                holder.mIvTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (others.isDisplay()) return;
                        // Emoji markers of the form [em_ plus one digit plus ] are stripped before
                        // sending, so "hi[em_3]" is sent as "hi". A two-digit marker such as
                        // [em_12] does not match and is sent unchanged.
                        mTranslate.translate(position, others.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                    }
                });

            } else if (viewHolder instanceof SelfViewHolder) {
                SelfViewHolder holder = (SelfViewHolder) viewHolder;
                final MessageBean.MessageItemForSelf self = (MessageBean.MessageItemForSelf) mList.get(position);
                // Private titles for own messages are plain text with the recipient name in
                // quotes. Unlike the other branch, the name is not HTML-encoded because no HTML is
                // parsed here.
                if (self.isIsprivateChat()) {
                    holder.mTvTitle.setText(self.getTime() + " · " + mContext.getString(R.string.msg_I_tell) + "\"" + self.getSendName() + "\"" + mContext.getString(R.string.msg_say));
                } else {
                    if (isTranslate) {
                        holder.mIvTranslate.setVisibility(View.VISIBLE);
                        holder.mTvTitle.setText(self.getName() + " " + self.getTime());
                    }
                }
                if (!TextUtils.isEmpty(self.getMessage())) {
                    SpannableStringBuilder sb = getFace(self.getMessage());
                    holder.mTvContent.setText(sb);
                }
                if (self.isDisplay()) {
                    if (self.getTranslateContent() != null) {
                        holder.mTvTranslate.setText(self.getTranslateContent());
                        holder.mTranslatelayout.setVisibility(View.VISIBLE);
                        holder.mIvTranslate.setImageResource(R.mipmap.icon_translate_disable);
                    }
                } else {
                    holder.mTranslatelayout.setVisibility(View.GONE);
                    holder.mIvTranslate.setImageResource(R.mipmap.icon_translate_default);
                }
                // Same once-only guard and marker stripping as the branch for other senders.
                holder.mIvTranslate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (self.isDisplay()) return;
                        mTranslate.translate(position, self.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                    }
                });
            } else if (viewHolder instanceof ImageViewHolder) {
                // Rows for images from others; the branch below for own images repeats this logic
                // against its own layout.
                final ImageViewHolder holder = (ImageViewHolder) viewHolder;
                final MessageBean.MessageItemForImages others = (MessageBean.MessageItemForImages) mList.get(position);
                // 是否是私信
                if (others.isIsprivateChat()) {
                    // Private image titles always use this fixed green, overriding any colour from
                    // the layout.
                    holder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                    holder.mTvtitle.setText("\"" + others.getName() + "\""+ mContext.getString(R.string.msg_tell_me)+" · " + others.getTime() );
                } else {
                    if (isTranslate) {
                        holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.ch_color3));
                        holder.mTvtitle.setText(others.getName() + " " + others.getTime());
                    }
                }
                // An empty or null URL skips loading, so the row keeps the layout's image and load
                // text.
                if (!TextUtils.isEmpty(others.getImageUrl())) {

                    // The placeholder shows while loading and the error image after a failure. The
                    // same options object is reused by the retry click below.
                    final RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_chat_load).error(R.mipmap.icon_chat_reload);
                    RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure, the load text switches to the reload prompt and the
                            // image itself becomes the retry button.
                            holder.mTvLoad.setText(mContext.getString(R.string.msg_reload));
                            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry loads the same model into the same target with the
                                    // same options but without this listener. notifyDataSetChanged
                                    // then rebuilds every row, and each rebuilt image row starts
                                    // its own listened load.
                                    Glide.with(mContext).asBitmap()
                                            .load(model)
                                            .apply(options)
                                            .into(target);
                                    notifyDataSetChanged();
                                }
                            });
                            // Returning false leaves Glide to put the error drawable on the target
                            // as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // On success the load text is hidden, and a tap hands the image URL to
                            // the host listener if one is set.
                            holder.mTvLoad.setVisibility(View.GONE);
                            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mOnChatListImageClickListener != null) {
                                        mOnChatListImageClickListener.onChatListImageClick(others.getImageUrl());
                                    }
                                }
                            });
                            // Returning false lets Glide set the bitmap on the ImageView itself.
                            return false;
                        }
                    };
                    Glide.with(mContext).asBitmap()
                            .load(others.getImageUrl())
                            .apply(options)
                            .listener(listener)
                            .into(holder.mIvImage);
                }

            } else if (viewHolder instanceof ImageViewSelfHolder) {
                // Own image messages are handled the same way as those from others, using the
                // image_self layout.
                final ImageViewSelfHolder holder = (ImageViewSelfHolder) viewHolder;
                final MessageBean.MessageItemForImagesSelf others = (MessageBean.MessageItemForImagesSelf) mList.get(position);
                // 是否是私信
                if (others.isIsprivateChat()) {
                    holder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                    holder.mTvtitle.setText("\"" + others.getName() + "\""+ mContext.getString(R.string.msg_tell_me)+" · " + others.getTime() );
                } else {
                    if (isTranslate) {
                        holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.ch_color3));
                        holder.mTvtitle.setText(others.getName() + " " + others.getTime());
                    }
                }
                if (!TextUtils.isEmpty(others.getImageUrl())) {

                    final RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_chat_load).error(R.mipmap.icon_chat_reload);
                    RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.mTvLoad.setText(mContext.getString(R.string.msg_reload));
                            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Glide.with(mContext).asBitmap()
                                            .load(model)
                                            .apply(options)
                                            .into(target);
                                    notifyDataSetChanged();
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.mTvLoad.setVisibility(View.GONE);
                            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mOnChatListImageClickListener != null) {
                                        mOnChatListImageClickListener.onChatListImageClick(others.getImageUrl());
                                    }
                                }
                            });
                            return false;
                        }
                    };
                    Glide.with(mContext).asBitmap()
                            .load(others.getImageUrl())
                            .apply(options)
                            .listener(listener)
                            .into(holder.mIvImage);
                }

            } else {
                // The fallback branch; any MessageBean that matched none of the other types
                // arrives here and is cast to the gift type.
                GiftViewHolder holder = (GiftViewHolder) viewHolder;
                final MessageBean.MessageItemForGifts gifts = (MessageBean.MessageItemForGifts) mList.get(position);
                // The text is time, two spaces, nickname, then the msg_send_to_lecturer string.
                holder.mTvTips.setText(gifts.getTime() + "  " + gifts.getNickname() + mContext.getString(R.string.msg_send_to_lecturer));
                // The count is shown with a leading x, e.g. a count of 3 shows as "x3".
                holder.mTvNum.setText("x" + gifts.getNum());
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report TIP so getView still has a layout to inflate.
        if (mList.size() <= position) {
            return TIP;
        }
        // Each test reads the item again; anything that matches none of the five checks falls
        // through to GIFT.
        if (mList.get(position) instanceof MessageBean.MessageItemForTips) {
            return TIP;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForOthers) {
            return OTHER;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForSelf) {
            return SELF;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForImages) {
            return IMAGE;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForImagesSelf) {
            return IMAGESelf;
        } else {
            return GIFT;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Six kinds, matching codes 0 through 5 above.
        return 6;
    }

    /**
     * Translate calls this with the position given to translate. If the list has since shrunk
     * below that index, the result is dropped. Only text rows take a result; a row of another kind
     * at that index is left alone.
     */
    @Override
    public void onResult(int index, String result) {
        if (mList.size() > index) {
            MessageBean bean = mList.get(index);
            if (bean instanceof MessageBean.MessageItemForOthers) {
                MessageBean.MessageItemForOthers item = (MessageBean.MessageItemForOthers) mList.get(index);
                item.setTranslateContent(result);
                item.setDisplay(true);
                // The redraw makes getView show translateContent and switch the icon to disabled,
                // because isDisplay is now true.
                notifyDataSetChanged();
            } else if (bean instanceof MessageBean.MessageItemForSelf) {
                MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf) mList.get(index);
                item.setTranslateContent(result);
                item.setDisplay(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * An empty base type that lets getView keep any holder in one variable and branch with
     * instanceof.
     */
    class ViewHolder {

    }

    /**
     * Holds the single text view of a tip row.
     */
    class TipsViewHolder extends ViewHolder {
        private TextView mTvTips;

        public TipsViewHolder(View itemView) {
            super();
            mTvTips = (TextView) itemView.findViewById(R.id.tv_msg_tips);
        }

    }

    /**
     * Caches the title, load-status text and image views of an image row from others.
     */
    class ImageViewHolder extends ViewHolder {
        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;
        private LinearLayout mOtherImagebg;

        public ImageViewHolder(View itemView) {
            super();
            mTvtitle = (TextView) itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = (TextView) itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = (LinearLayout) itemView.findViewById(R.id.ll_other_image_bg);
        }
    }

    /**
     * Uses the same view ids as ImageViewHolder, found in the image_self layout.
     */
    class ImageViewSelfHolder extends ViewHolder {
        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;
        private LinearLayout mOtherImagebg;

        public ImageViewSelfHolder(View itemView) {
            super();
            mTvtitle = (TextView) itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = (TextView) itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = (LinearLayout) itemView.findViewById(R.id.ll_other_image_bg);
        }
    }


    /**
     * Caches the title, content, translate button and translation views of a text row from others.
     */
    class OtherViewHolder extends ViewHolder {
        private TextView mTvTitle;
        private TextView mTvContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;
        private LinearLayout mOtherlayout;

        public OtherViewHolder(View itemView) {
            super();
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_msg_other_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_msg_other_content);
            mIvTranslate = (ImageView) itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = (TextView) itemView.findViewById(R.id.tv_msg_translater_content);
            mOtherlayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_other);
        }

    }

    /**
     * Caches the same kind of views as OtherViewHolder, but with ids from the self layout.
     */
    class SelfViewHolder extends ViewHolder {
        private TextView mTvTitle;
        private TextView mTvContent;
        private LinearLayout mLLContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;

        public SelfViewHolder(View itemView) {
            super();
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_msg_self_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_msg_self_content);
            mLLContent = (LinearLayout) itemView.findViewById(R.id.ll_msg_self);
            mIvTranslate = (ImageView) itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = (TextView) itemView.findViewById(R.id.tv_msg_translater_content);
        }

    }

    /**
     * Caches the text and count views of a gift row.
     */
    class GiftViewHolder extends ViewHolder {
        private TextView mTvTips;
        private TextView mTvNum;
        private ImageView mIvFlower;

        public GiftViewHolder(View itemView) {
            super();

            mTvTips = (TextView) itemView.findViewById(R.id.tv_msg_gift_tip);
            mTvNum = (TextView) itemView.findViewById(R.id.tv_msg_gift_num);
            mIvFlower = (ImageView) itemView.findViewById(R.id.iv_msg_gift_flower);
        }

    }

    // 将 [em_N] 表情标记替换为 assets 中对应的表情图片
    private SpannableStringBuilder getFace(String content) {
        // The builder starts as the full text. Each match becomes a span over its own characters,
        // so the text length never changes.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // The same pattern the translate clicks use for stripping, so exactly the markers drawn as
        // images are the ones removed before translation.
        String regex = "(\\[em_)\\d{1}(\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        // Each match is handled on its own. A failure on one leaves that marker as plain text and
        // moves on to the next.
        while (m.find()) {
            String tempText = m.group();
            try {
                // This strips the brackets, so "[em_3]" becomes "em_3" and then the asset
                // "gardavex_face/em_3.png".
                String num = tempText.substring("[".length(), tempText.length() - "]".length());
                String png = num + ".png";
                // A missing asset throws here and is caught below, so an unknown digit simply
                // stays visible as its marker text.
                InputStream is = mContext.getAssets().open("gardavex_face/" + png);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed even when decoding throws.
                    is.close();
                }
                Drawable drawable = new BitmapDrawable(bitmap);
                // Bounds are a square of dp_20 on each side, so every emoji draws at the same size
                // whatever the pixel size of its PNG.
                drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_20), (int) mContext.getResources().getDimension(R.dimen.dp_20));
                // ALIGN_BOTTOM aligns the image with the bottom of the line, not the text
                // baseline.
                ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                // 开始替换，注意第2和第3个参数表示从哪里开始替换到哪里替换结束（start和end）
                sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // Errors are only logged, and the returned builder keeps the markers that could
                // not be replaced.
                e.printStackTrace();
            }
        }
        // Markers without a match and all other text come back as typed, with spans only where an
        // image loaded.
        return sb;
    }

    /**
     * Passing null turns off image taps, since the click handlers check for null before calling.
     */
    public void setOnChatListImageClickListener(OnChatListImageClickListener listImageClickListener) {
        mOnChatListImageClickListener = listImageClickListener;
    }

    /**
     * Called with the URL of an image that finished loading, when the user taps it.
     */
    public interface OnChatListImageClickListener {
        void onChatListImageClick(String imageUrl);
    }

    public void setOnChatUserClickListener(OnChatUserClickListener listener) {
        mOnChatUserClickListener = listener;
    }

    public interface OnChatUserClickListener {
        void onChatUserClick(String accountId, String nickname);
    }

}
