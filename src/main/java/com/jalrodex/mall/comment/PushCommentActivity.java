package com.jalrodex.mall.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.util.XMToast;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Form for commenting on the items of the order named by the "orderId" query parameter.
 */
public class PushCommentActivity extends BaseMvpActivity<IPushCommentView, PushCommentPresenter> implements IPushCommentView {
    private static final int REQUEST_CODE_SELECT_PICTURE = 0;
    private RecyclerView rv;
    private PushCommentAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.mc_activity_push_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我要评价");

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        final String orderId = getQueryParameter("orderId");
        adapter = new PushCommentAdapter(this, orderId);
        rv.setAdapter(adapter);

        presenter.loadData(orderId);
    }

    @Override
    public void onLoadSuccess(CommentReadyBean response, boolean isRefresh) {
        adapter.setDatas(response);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    @NonNull
    public PushCommentPresenter createPresenter() {
        return new PushCommentPresenter();
    }

    /**
     * The SKU whose picture request is still pending. onActivityResult adds the picked paths to
     * it, so only one pick can be in flight at a time. It is null in a screen recreated while the
     * picker was open, whose form is loaded anew.
     */
    private CommentReadyBean.SkuInfosBean beanToSelectImage;

    public void selectPicture(CommentReadyBean.SkuInfosBean bean) {
        beanToSelectImage = bean;
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Each SKU allows at most 6 images, so the picker is asked only for the free slots. For
        // example, with 4 already picked, max_num is 2.
        intent.putExtra("max_num", 6 - bean.localPaths.size());
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results, other request codes and picks with no pending SKU are
        // ignored.
        if (requestCode == REQUEST_CODE_SELECT_PICTURE && resultCode == RESULT_OK && data != null && beanToSelectImage != null) {
            List<String> images = (List<String>) data.getSerializableExtra("extra_result");
            // The picked paths are added to the bean, and the whole list is redrawn so the new
            // images appear under that SKU.
            beanToSelectImage.localPaths.addAll(images);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPushCommentSuccess() {
        // The event is posted before finish() so that screens listening for order changes can
        // reload the order's state.
        EventBus.getDefault().post(new OrderChangedEvent());
        XMToast.makeText("评价成功", Toast.LENGTH_LONG).show();
        finish();
    }
}
