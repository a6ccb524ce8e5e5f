/*
 * Grid adapter for ten emoticons. getView decodes each image from assets on every bind and sets a
 * click that calls insertFace. insertFace decodes the same image again, wraps it in an ImageSpan
 * over the [em_N] text and writes it into the held EditText at the selection. That EditText is the
 * only target of insertions for the adapter's whole life.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldatia.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 表情网格：assets/gardavex_face/em_0..em_9，点击后把 [em_N] 以图片插入输入框光标处
 */
public class FaceGVAdapter extends BaseAdapter {

    /**
     * The chat lists turn only one-digit tokens [em_0] to [em_9] into images.
     */
    private static final int FACE_COUNT = 10;

    private Context mContext;
    private EditText mEditText;

    public FaceGVAdapter(Context context, EditText editText) {
        this.mContext = context;
        this.mEditText = editText;
    }

    @Override
    public int getCount() {
        return FACE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Position 3 gives "[em_3]", the text that is inserted; loadFace opens em_3.png for the
        // same position.
        return "[em_" + position + "]";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell is reused only if it is an ImageView, which every cell built below is; a
        // new cell gets a fixed dp_30 square.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            int size = (int) mContext.getResources().getDimension(R.dimen.dp_30);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The bitmap is not cached, so it is decoded again on each bind; a null bitmap from a
        // missing asset leaves the cell blank.
        imageView.setImageBitmap(loadFace(position));
        // The listener is replaced on every bind, so a recycled cell inserts the face for its
        // current position rather than the one it first showed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertFace(position);
            }
        });
        return imageView;
    }

    private Bitmap loadFace(int position) {
        // try-with-resources closes the asset stream even if decoding throws; an IOException, such
        // as a missing file, yields null.
        try (InputStream in = mContext.getAssets().open("gardavex_face/em_" + position + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the selection with the token, drawn as its image, and leaves the cursor after it.
     */
    private void insertFace(int position) {
        String token = (String) getItem(position);
        SpannableString face = new SpannableString(token);
        Bitmap bitmap = loadFace(position);
        // Without a bitmap, the token is inserted as plain text.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            int size = (int) mContext.getResources().getDimension(R.dimen.dp_20);
            // An ImageSpan draws its drawable at the drawable's bounds, so these must be set;
            // dp_20 makes the inline face smaller than the dp_30 grid cell.
            drawable.setBounds(0, 0, size, size);
            face.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, token.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Editable editable = mEditText.getText();
        // getSelectionStart and getSelectionEnd return -1 when the field has no selection;
        // clamping to 0 then inserts at the start of the text.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        // min and max put the pair in order, because a backward selection can have its start after
        // its end; for example, start 5 and end 2 replace characters 2 to 5.
        editable.replace(Math.min(start, end), Math.max(start, end), face);
    }
}
