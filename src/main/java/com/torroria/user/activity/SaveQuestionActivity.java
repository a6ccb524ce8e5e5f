/*
 * A feedback form screen that fills the type grid from one server reply and sends the form in a
 * second request. Both replies arrive in setData through the shared mHandler, and the saving flag,
 * raised just before the send, tells them apart. The picture grid holds up to nine images chosen
 * through the gallery picker, and the picker's result replaces the grid's list.
 */
package com.torroria.user.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.user.bean.Types;
import com.torroria.user.holder.TypeListHolder;
import com.torroria.util.FullyGridLayoutManager;
import com.torroria.util.GlideEngine;
import com.torroria.util.GridQuestionImageAdapter;
import com.torroria.util.GridSpacingItemDecoration;
import com.torroria.util.ScreenUtils;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * New feedback: a type from the server's list, the text, a name and phone to reply to, and
 * pictures (uploaded by the grid as they are shown). A sent feedback returns result 100.
 */
public class SaveQuestionActivity extends BaseDetailActivity<Map> {
    GridView gv_list;
    RecyclerView mRecyclerView;
    TextView tvDeleteText;
    EditText contents;
    EditText name;
    EditText phone;
    LinearLayout fklxbg;
    private TypeListHolder typeListHolder;
    private List<Types> types = new ArrayList<>();
    /**
     * Id of the tapped type. It stays null when the user sends without picking one, and it goes to
     * the server as it is.
     */
    private String typeId;
    private GridQuestionImageAdapter mAdapter;
    /**
     * False while the type list is loading; saveQuestion sets it, so the next successful reply is
     * taken as the save result.
     */
    private boolean saving;

    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_save_question;
    }

    @Override
    protected int getTitleRes() {
        return R.string.save_question;
    }

    @Override
    protected void initData() {
        super.initData();
        // Tapping a cell records its type id and moves the holder's highlight. The grid is redrawn
        // so the old selection clears.
        gv_list.setOnItemClickListener((parent, view, position, id) -> {
            typeId = types.get(position).getId();
            typeListHolder.setSeclection(position);
            typeListHolder.notifyDataSetChanged();
        });
        // Four columns of pictures. The layout manager does not scroll vertically, so the grid
        // grows inside the page.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        // The add tile opens the gallery for images only, at most nine, compressed, with the
        // grid's current items preselected. The returned list is the whole new selection and
        // replaces the old one.
        mAdapter = new GridQuestionImageAdapter(this, () -> PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9)
                .isCompress(true)
                .selectionData(mAdapter.getData())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        mAdapter.setList(result);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
        mAdapter.setSelectMax(9);
        mRecyclerView.setAdapter(mAdapter);
        try {
            // The type list reply comes back through mHandler to setData while saving is still
            // false.
            YuanbaoApi.questionType(new Params(), mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveQuestion() {
        String text = contents.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            SimplexToast.show(getApplicationContext(), "请输入反馈内容");
            return;
        }
        // Picture paths are sent comma-joined, so two entries give "a.jpg,b.jpg"; with no entries
        // the field is an empty string.
        List<String> pictures = new ArrayList<>();
        for (LocalMedia media : mAdapter.getList1()) {
            pictures.add(media.getPath());
        }
        Params params = new Params();
        params.put("type_id", typeId);
        params.put("contents", text);
        params.put("name", name.getText().toString().trim());
        params.put("phone", phone.getText().toString().trim());
        params.put("pictures", TextUtils.join(",", pictures));
        saving = true;
        try {
            YuanbaoApi.saveQuestion(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setData(Result<Map> result) {
        // Any code but "100" shows the server's message and leaves the screen as it is, for both
        // kinds of reply.
        if (!"100".equals(result.getCode())) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            return;
        }
        if (saving) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            // Result code 100 and the starting intent go back to the caller before the screen
            // closes.
            setResult(100, getIntent());
            finish();
            return;
        }
        Gson gson = new Gson();
        // The data map holds the list as Gson's generic maps. Writing it back to JSON and reading
        // it as List<Types> turns each entry into a Types.
        types = gson.fromJson(gson.toJson(result.getData().get("list")), new TypeToken<List<Types>>() {
        }.getType());
        typeListHolder = new TypeListHolder(this, types);
        gv_list.setAdapter(typeListHolder);
    }
}
