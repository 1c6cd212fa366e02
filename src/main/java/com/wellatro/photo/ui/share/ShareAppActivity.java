/*
 * Lets the user pick a share target for the newsData extra and reports the choice to the caller.
 * onCreate reads the doc and its like state and shows the like button only when showLikeButton is
 * set. onTargetClicked maps the tapped view to a ShareType and runs the share for the two
 * services, logging the share or showing a toast. Every branch then finishes with the action name.
 */
package com.wellatro.photo.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;

import unnamed.Analytics;
import unnamed.NewsItem;
import unnamed.ShareType;
import unnamed.SinaWeiboUtil;
import unnamed.TencentWeiboUtil;
import unnamed.ToastUtil;
import unnamed.UrlUtil;

/**
 * The share screen: Sina Weibo, Tencent Weibo and, when asked, a like or unlike choice. Returns
 * RESULT_OK with the chosen ShareType's actionName as "name"; back or cancel returns nothing.
 */
public class ShareAppActivity extends HipuBaseActivity {
    private NewsItem news;
    private boolean isLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_app_title);
        setContentView(R.layout.share_app_layout);
        news = (NewsItem) getIntent().getSerializableExtra("newsData");
        isLike = getIntent().getBooleanExtra("isLike", false);
        if (getIntent().getBooleanExtra("showLikeButton", false)) {
            Button likeButton = (Button) findViewById(R.id.share_app_like);
            // The label offers the opposite of the current state, so a liked doc shows unlike.
            likeButton.setText(isLike ? R.string.share_app_unlike : R.string.share_app_like);
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    public void onTargetClicked(View view) {
        ShareType type;
        if (view.getId() == R.id.share_app_like) {
            // The like choice only picks SHARE_LIKE or SHARE_UNLIKE; no share call runs for it
            // here.
            type = isLike ? ShareType.SHARE_UNLIKE : ShareType.SHARE_LIKE;
        } else if (view.getId() == R.id.share_app_sina_weibo) {
            type = ShareType.WEIBO;
            share(type, SinaWeiboUtil.share(news.title,
                    UrlUtil.buildShareUrl(news.docId, "com.sina.weibo", "weibo"), null));
        } else {
            // Any view id not matched above falls into this branch.
            type = ShareType.TENCENT_WEIBO;
            share(type, TencentWeiboUtil.share(news.title,
                    UrlUtil.buildShareUrl(news.docId, "com.tencent.weibo", "weibo"), null));
        }
        // The result is set even when the share call reports that nothing was shared, so the
        // caller still gets the type's name.
        Intent data = new Intent();
        data.putExtra("name", type.actionName);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onCancelClicked(View view) {
        finish();
    }

    /**
     * Logs a share the service made, or tells that none was made.
     */
    private void share(ShareType type, boolean shared) {
        if (shared) {
            // channelId comes straight from the intent; when the extra is absent, null is logged.
            Analytics.logShare(news.docId, getIntent().getStringExtra("channelId"), null, null,
                    type.platform, news.impressionId);
        } else {
            ToastUtil.show(this, R.string.share_app_not_shared);
        }
    }
}
