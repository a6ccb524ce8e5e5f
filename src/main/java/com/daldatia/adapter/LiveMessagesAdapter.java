/*
 * Feeds a list view of live-session chat rows from a list of MessageBean subclasses. Each bean
 * becomes one of six row layouts: tips, messages from others, own messages, images from others,
 * own images and gifts. getItemViewType maps the bean's runtime class to a type constant, and
 * getView inflates the matching layout, fills a holder and binds the bean's fields to it. Text
 * messages pass through getFace so "[em_N]" codes show as emoji images read from assets. Tapping
 * the translate icon sends the text to Translate, whose callback onResult stores the translation
 * on the bean and refreshes the list so the next getView shows it, while image rows load through
 * Glide with a tap-to-retry on failure.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
 * Acts as its own TranslateCallback, so results requested through mTranslate come back to onResult
 * together with the row position that was passed to translate.
 */
public class LiveMessagesAdapter extends BaseAdapter implements TranslateCallback {

    /**
     * Row type codes returned by getItemViewType; they run from 0 to 5 so every value stays below
     * the count of 6 reported by getViewTypeCount, as a list view requires.
     */
    private static final int TIP = 0;
    private static final int OTHER = 1;
    private static final int SELF = 2;
    private static final int GIFT = 3;
    private static final int IMAGE = 4;
    private static final int IMAGESelf = 5;
    /**
     * The adapter's own list: the constructor and setList copy the caller's items into it, so
     * later changes to the caller's list are not seen until setList is called again.
     */
    private List<MessageBean> mList = new ArrayList<MessageBean>();
    private Context mContext;
    private Translate mTranslate = new Translate();
    /**
     * When true, text rows show the translate icon, titles drop the " · " separator, and tapping a
     * title does not report the user to OnChatUserClickListener.
     */
    private boolean isTranslate;
    private OnChatListImageClickListener mOnChatListImageClickListener;

    private OnChatUserClickListener mOnChatUserClickListener;
    /**
     * Receives the URL of an image row whose image loaded successfully and was then tapped.
     */
    public interface OnChatListImageClickListener{
        void onChatListImageClick(String url);
    }

    public void setOnChatListImageClickListener(OnChatListImageClickListener listImageClickListener) {
        mOnChatListImageClickListener = listImageClickListener;
    }

    /**
     * Receives the sender's id and name when the title of an other-user text row or an image row
     * is tapped, which is wired up only when isTranslate is false.
     */
    public interface OnChatUserClickListener{
        void onChatUserClick(String id,String name);
    }

    public void setOnChatUserClickListener(OnChatUserClickListener listener) {
        mOnChatUserClickListener = listener;
    }

    /**
     * Registers this adapter as the translation callback so onResult can reach the rows, and
     * copies the list rather than keeping the caller's instance.
     */
    public LiveMessagesAdapter(Context context, List<MessageBean> list,boolean isTranslate) {
        super();
        mTranslate.setCallback(this);
        mContext = context;
        mList.clear();
        mList.addAll(list);
        this.isTranslate = isTranslate;
    }

    /**
     * Replaces the contents with a copy of the given list and asks the list view to redraw every
     * row.
     */
    public void setList(List<MessageBean> list){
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
        // Row ids are just positions, so an id follows the position and not the message when
        // setList reorders or replaces items.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder = null;
        View view = null;
        int type = getItemViewType(position);
        if(type == TIP){
            view = inflater.inflate(R.layout.item_message_for_tip_live, null, false);
            viewHolder = new TipsViewHolder(view);
        } else if(type == OTHER){
            view = inflater.inflate(R.layout.item_message_for_other_live, null, false);
            viewHolder = new OtherViewHolder(view);
        } else if(type == SELF){
            view = inflater.inflate(R.layout.item_message_for_self_live, null, false);
            viewHolder = new SelfViewHolder(view);
        }else if(type == IMAGE){
            view = inflater.inflate(R.layout.item_message_for_image_live, null, false);
            viewHolder = new ImageViewHolder(view);
        }else if(type == IMAGESelf){
            view = inflater.inflate(R.layout.item_message_for_image_self_live, null, false);
            viewHolder = new ImageViewSelfHolder(view);
        }
        else {
            view = inflater.inflate(R.layout.item_message_for_gift_live, null, false);
            viewHolder = new GiftViewHolder(view);
        }

        // getItemViewType reports TIP for positions past the end of the list, so this guard leaves
        // that row unbound instead of reading past the list.
        if (mList.size() > position) {
            if(viewHolder instanceof TipsViewHolder){
                TipsViewHolder tipsViewHolder = (TipsViewHolder) viewHolder;
                MessageBean.MessageItemForTips item = (MessageBean.MessageItemForTips)mList.get(position);
                // Speak tips show the time and the message text; other tips show the time and name
                // followed by the message_out string when the user left, or message_in otherwise.
                if (item.isChatSpeak()){
                    tipsViewHolder.mTvTips.setText(" "+item.getTime()+" "+item.getMsg());
                }else {
                    if(! item.isOut()){
                        tipsViewHolder.mTvTips.setText(" "+item.getTime() + " " + item.getTipsName() + mContext.getString(R.string.message_in));
                    }else{
                        tipsViewHolder.mTvTips.setText(" "+item.getTime() + " " + item.getTipsName() + mContext.getString(R.string.message_out));

                    }
                }


            }else if(viewHolder instanceof OtherViewHolder){
                final OtherViewHolder otherViewHolder = (OtherViewHolder) viewHolder;
                final MessageBean.MessageItemForOthers others = (MessageBean.MessageItemForOthers)mList.get(position);
               // Private messages show the sender's name in quotes, colored through an HTML font
               // tag parsed by Html.fromHtml, followed by the msg_tell_me string and the time.
               if(others.isIsprivateChat()){
                   String msg = "<font color='#5A8CDC'>\"" + others.getName() + "\"</font>" +
                           mContext.getString(R.string.msg_tell_me) + " · " + others.getTime();
                   otherViewHolder.mTvTitle.setText(Html.fromHtml(msg));
               }else{
                    if (isTranslate){
                        otherViewHolder.mIvTranslate.setVisibility(View.VISIBLE);
                        otherViewHolder.mTvTitle.setText(others.getName() + " " + others.getTime());
                    }else {
                        otherViewHolder.mTvTitle.setText(others.getName() + " · " + others.getTime());
                    }


               }

                // An empty or null message leaves the content view as inflated; otherwise emoji
                // codes become image spans through getFace.
                if(!TextUtils.isEmpty(others.getMessage())){
                    SpannableStringBuilder spannableStringBuilder = getFace(others.getMessage());
                    otherViewHolder.mTvContent.setText(spannableStringBuilder);
                }

                // display is set by onResult once a translation arrives; when translation text is
                // present, its block is shown and the icon switches to the disabled image. If
                // display is true but the text is null, these views stay as inflated.
                if(others.isDisplay()){
                    if (others.getTranslateContent() != null){
                        otherViewHolder.mTvTranslate.setText(others.getTranslateContent());
                        otherViewHolder.mTranslatelayout.setVisibility(View.VISIBLE);
                        otherViewHolder.mIvTranslate.setImageResource(R.mipmap.icon_translate_disable);
                    }

                }else{
                    otherViewHolder.mTranslatelayout.setVisibility(View.GONE);
                    otherViewHolder.mIvTranslate.setImageResource(R.mipmap.icon_translate_default);
                }

                // Title taps report the sender only outside translate mode.
                if(!isTranslate){
                    otherViewHolder.mTvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnChatUserClickListener != null){
                                mOnChatUserClickListener.onChatUserClick(others.getId(),others.getName());
                            }
                        }
                    });
                }

                // The handler captures this row's position and bean; items already showing a
                // translation are skipped so no second request is sent. Emoji codes are removed
                // first, so "hi [em_4]" is sent as "hi ", and the result returns through onResult
                // with the same position.
                otherViewHolder.mIvTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (others.isDisplay()){
                            return;
                        }
                        mTranslate.translate(position,others.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                    }
                });
            }else if(viewHolder instanceof SelfViewHolder){
                final SelfViewHolder selfViewHolder = (SelfViewHolder) viewHolder;
                final MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf)mList.get(position);
               // Own private messages read as the time, msg_I_tell, the recipient's send name in
               // quotes, then msg_say; own text rows get no title click handler in any mode.
               if(item.isIsprivateChat()){
                   selfViewHolder.mTvTitle.setText(item.getTime() +" · " + mContext.getString(R.string.msg_I_tell)
                           + "\"" + item.getSendName()+ "\"" + mContext.getString(R.string.msg_say));
               }else{
                   if (isTranslate){
                       selfViewHolder.mIvTranslate.setVisibility(View.VISIBLE);
                       selfViewHolder.mTvTitle.setText(item.getName() + " " + item.getTime());
                   }else {
                       selfViewHolder.mTvTitle.setText(item.getTime() + " · " +item.getName());
                   }

               }


                if(!TextUtils.isEmpty(item.getMessage())){
                    SpannableStringBuilder spannableStringBuilder = getFace(item.getMessage());
                    selfViewHolder.mTvContent.setText(spannableStringBuilder);
                }

                // Same translation display rules as for other users' messages.
                if(item.isDisplay()){
                    if (item.getTranslateContent() != null){
                        selfViewHolder.mTvTranslate.setText(item.getTranslateContent());
                        selfViewHolder.mTranslatelayout.setVisibility(View.VISIBLE);
                        selfViewHolder.mIvTranslate.setImageResource(R.mipmap.icon_translate_disable);
                    }

                }else{
                    selfViewHolder.mTranslatelayout.setVisibility(View.GONE);
                    selfViewHolder.mIvTranslate.setImageResource(R.mipmap.icon_translate_default);
                }

                // Same as the other-user handler: translated items are skipped, and emoji codes
                // are stripped before the text goes to Translate with this position.
                selfViewHolder.mIvTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isDisplay()){
                            return;
                        }
                        mTranslate.translate(position,item.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                    }
                });


            } else if (viewHolder instanceof ImageViewHolder){
                final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                final MessageBean.MessageItemForImages item = (MessageBean.MessageItemForImages)mList.get(position);

                // Private image titles are tinted a fixed green; in translate mode the color comes
                // from the chat_item_color resource, and otherwise the layout's own color stays.
                if(item.isIsprivateChat()){
                    imageViewHolder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                    imageViewHolder.mTvtitle.setText("\"" + item.getName() + "\"" +
                            mContext.getString(R.string.msg_tell_me) + " · " + item.getTime());
                }else {
                    if (isTranslate){
                        imageViewHolder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.chat_item_color));
                        imageViewHolder.mTvtitle.setText(item.getName() +" " + item.getTime());
                    }else {
                        imageViewHolder.mTvtitle.setText(item.getName() + " · "+item.getTime());
                    }

                }
                if (!isTranslate){
                    imageViewHolder.mTvtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnChatUserClickListener != null){
                                mOnChatUserClickListener.onChatUserClick(item.getId(),item.getName());
                            }
                        }
                    });
                }

                // Only a non-empty URL starts a load; otherwise the image view keeps whatever the
                // layout gives it.
                if(item.getImageUrl() != null && ! TextUtils.isEmpty(item.getImageUrl())){
                    // The placeholder shows while the request runs, and the error image replaces
                    // it if loading fails.
                    final RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.icon_chat_load)
                            .error(R.mipmap.icon_chat_reload);



                    RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, final Object model, final Target<Bitmap> target, boolean isFirstResource) {
                            imageViewHolder.mTvLoad.setText(mContext.getString(R.string.msg_reload));
                            imageViewHolder.mIvImage.setOnClickListener(new View.OnClickListener() {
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
                            imageViewHolder.mTvLoad.setVisibility(View.GONE);
                            imageViewHolder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mOnChatListImageClickListener != null){
                                        mOnChatListImageClickListener.onChatListImageClick(item.getImageUrl());
                                    }
                                }
                            });
                            return false;
                        }
                    };
                    // Requests a Bitmap so the result type matches the RequestListener<Bitmap>
                    // attached here.
                    Glide.with(mContext).asBitmap().
                            load(item.getImageUrl())
                            .apply(options)
                            .listener(listener)
                            .into(imageViewHolder.mIvImage);
                }
            }else if (viewHolder instanceof ImageViewSelfHolder){
                final ImageViewSelfHolder imageViewHolder = (ImageViewSelfHolder) viewHolder;
                final MessageBean.MessageItemForImagesSelf item = (MessageBean.MessageItemForImagesSelf)mList.get(position);

                // Same title rules as the other-user image row, except that the translate-mode
                // color comes from the items_bg resource.
                if(item.isIsprivateChat()){
                    imageViewHolder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                    imageViewHolder.mTvtitle.setText("\"" + item.getName() + "\"" +
                            mContext.getString(R.string.msg_tell_me) + " · " + item.getTime());
                }else {
                    if (isTranslate){
                        imageViewHolder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.items_bg));
                        imageViewHolder.mTvtitle.setText(item.getName() +" " + item.getTime());
                    }else {
                        imageViewHolder.mTvtitle.setText(item.getName() + " · "+item.getTime());
                    }

                }

                if (!isTranslate){
                    imageViewHolder.mTvtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnChatUserClickListener != null){
                                mOnChatUserClickListener.onChatUserClick(item.getId(),item.getName());
                            }
                        }
                    });
                }

                // Loading, the failure retry and the tap behaviour work exactly as for other
                // users' images above.
                if(item.getImageUrl() != null && ! TextUtils.isEmpty(item.getImageUrl())){
                    final RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.icon_chat_load)
                            .error(R.mipmap.icon_chat_reload);



                    RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, final Object model, final Target<Bitmap> target, boolean isFirstResource) {
                            imageViewHolder.mTvLoad.setText(mContext.getString(R.string.msg_reload));
                            imageViewHolder.mIvImage.setOnClickListener(new View.OnClickListener() {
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
                            imageViewHolder.mTvLoad.setVisibility(View.GONE);
                            imageViewHolder.mIvImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(mOnChatListImageClickListener != null){
                                        mOnChatListImageClickListener.onChatListImageClick(item.getImageUrl());
                                    }
                                }
                            });
                            return false;
                        }
                    };
                    Glide.with(mContext).asBitmap().
                            load(item.getImageUrl())
                            .apply(options)
                            .listener(listener)
                            .into(imageViewHolder.mIvImage);
                }
            }
            else{
                // Gift rows show the time, the sender's nickname and the msg_send_to_lecturer
                // string, with the count written as "x" plus the number, so a count of 3 shows
                // "x3".
                GiftViewHolder giftViewHolder = (GiftViewHolder) viewHolder;
                MessageBean.MessageItemForGifts item = (MessageBean.MessageItemForGifts)mList.get(position);
                giftViewHolder.mTvTips.setText(item.getTime()+"  " + item.getNickname()
                        + mContext.getString(R.string.msg_send_to_lecturer));
                giftViewHolder.mTvNum.setText("x" + item.getNum());
            }
        }
        return view;
    }
    /**
     * Empty base type that lets getView hold any of the row holders in one variable and then
     * branch on its subclass.
     */
    class ViewHolder{

    }
    /**
     * Each holder looks up its row's views once when it is built; an id missing from the inflated
     * layout leaves that field null.
     */
    class TipsViewHolder extends ViewHolder{

        private TextView mTvTips;

        public TipsViewHolder(View itemView) {
            mTvTips = (TextView) itemView.findViewById(R.id.tv_msg_tips);
        }
    }

    /**
     * Views of an other-user text row, including the translate icon, the translation block and its
     * text.
     */
    class OtherViewHolder extends ViewHolder{

        private TextView mTvTitle;
        private TextView mTvContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;
        private LinearLayout mOtherlayout;

        public OtherViewHolder(View itemView) {
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_msg_other_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_msg_other_content);
            mIvTranslate = (ImageView) itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = (TextView) itemView.findViewById(R.id.tv_msg_translater_content);
            mOtherlayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_other);
        }
    }

    /**
     * Views of an own text row; the translation views use the same ids as the other-user row, so
     * both layouts must define them.
     */
    class SelfViewHolder extends ViewHolder{

        private TextView mTvTitle;
        private TextView mTvContent;
        private LinearLayout mLLContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;

        public SelfViewHolder(View itemView) {
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_msg_self_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_msg_self_content);
            mLLContent = (LinearLayout) itemView.findViewById(R.id.ll_msg_self);
            mIvTranslate = (ImageView) itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = (LinearLayout) itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = (TextView) itemView.findViewById(R.id.tv_msg_translater_content);
        }
    }
    /**
     * Views of a gift row: the description text and the count.
     */
    class GiftViewHolder extends ViewHolder{

        private TextView mTvTips;
        private TextView mTvNum;
        private ImageView mIvFlower;

        public GiftViewHolder(View itemView) {
            mTvTips = (TextView) itemView.findViewById(R.id.tv_msg_gift_tip);
            mTvNum = (TextView) itemView.findViewById(R.id.tv_msg_gift_num);
            mIvFlower = (ImageView) itemView.findViewById(R.id.iv_msg_gift_flower);
        }
    }
    /**
     * Views of an image row from another user: the title, the loading or reload label and the
     * image itself.
     */
    class ImageViewHolder extends ViewHolder{

        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;
        private LinearLayout mOtherImagebg;

        public ImageViewHolder(View itemView) {
            mTvtitle = (TextView) itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = (TextView) itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = (LinearLayout) itemView.findViewById(R.id.ll_other_image_bg);
        }
    }
    /**
     * Looks up the same ids as ImageViewHolder, so the own-image layout must define all of them
     * too.
     */
    class ImageViewSelfHolder extends ViewHolder{

        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;
        private LinearLayout mOtherImagebg;

        public ImageViewSelfHolder(View itemView) {

            mTvtitle = (TextView) itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = (TextView) itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = (LinearLayout) itemView.findViewById(R.id.ll_other_image_bg);
        }
    }
    @Override
    public int getItemViewType(int position) {
        if (mList.size() <= position){
            return TIP;
        }

        if(mList.get(position) instanceof MessageBean.MessageItemForTips){
            return TIP;
        }else if (mList.get(position)  instanceof MessageBean.MessageItemForOthers){
            return OTHER;
        }else if(mList.get(position)  instanceof MessageBean.MessageItemForSelf){
            return SELF;
        }else if(mList.get(position)  instanceof MessageBean.MessageItemForImages){
            return IMAGE;
        }else if(mList.get(position)  instanceof MessageBean.MessageItemForImagesSelf){
            return IMAGESelf;
        }
        else {
            return GIFT;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of type constants, six here, because every value from
        // getItemViewType has to be below it.
        return 6;
    }

    @Override
    public void onResult(int index, String text) {
        if (mList.size() >index){
            Object object = mList.get(index);

            if (object instanceof MessageBean.MessageItemForOthers){
                MessageBean.MessageItemForOthers others = (MessageBean.MessageItemForOthers) mList.get(index);
                others.setTranslateContent(text);
                others.setDisplay(true);
                notifyDataSetChanged();
            }else if (object instanceof MessageBean.MessageItemForSelf){
                MessageBean.MessageItemForSelf self = (MessageBean.MessageItemForSelf) mList.get(index);
                self.setTranslateContent(text);
                self.setDisplay(true);
                notifyDataSetChanged();
            }

        }
    }



    /**
     * Scans for codes made of "[em_", exactly one digit and "]", so "[em_12]" stays plain text.
     * Each match is covered by a square image span, dp_20 on each side and aligned to the text
     * bottom, decoded from the assets folder; codes whose asset cannot be read stay as text.
     */
    private SpannableStringBuilder getFace(String strCode) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(strCode);
        final String regex = "(\\[em_)\\d{1}(\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(strCode);

        while (m.find()) {
            String tempText = m.group();
            try {
                // Strips the brackets and adds an extension: "[em_3]" becomes "em_3.png", read
                // from "gardavex_face/em_3.png".
                String end = tempText.substring("[".length(), tempText.length() - "]".length()) + ".png";
                // A missing asset throws here; the catch below prints the error, that code stays
                // as text, and the loop goes on to later matches.
                InputStream is = mContext.getAssets().open("gardavex_face/" + end);
                Bitmap face;
                // The finally block closes the stream even if decoding throws.
                try {
                    face = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                Drawable dr = new BitmapDrawable(face);
                dr.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_20), (int) mContext.getResources().getDimension(R.dimen.dp_20));
                ImageSpan span = new ImageSpan(dr, DynamicDrawableSpan.ALIGN_BOTTOM);
                // Matcher offsets are valid in the builder because it starts as an unchanged copy
                // of strCode and only spans are added. EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge outside the span.
                spannableString.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;
    }
}
