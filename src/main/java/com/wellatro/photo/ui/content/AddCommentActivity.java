/*
 * Lets the user write a comment on one doc and posts it. onCreate resolves the doc id, preferring
 * the docid extra over the news item's own id, and shows the title. onSend checks the text, builds
 * an AddCommentRequest with this activity as its listener, registers it with the base so it is
 * detached on destroy, and runs it. onFinished gets the request back and either returns the parsed
 * comment to the caller or turns sending back on.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.photo.ui.HipuBaseActivity;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BaseRequest;
import unnamed.Comment;
import unnamed.DataListener;
import unnamed.NewsItem;

/**
 * The comment editor for one doc (the "docid" and "news" extras). Sends the comment to the server
 * and returns the new comment as the "comment" extra with RESULT_OK.
 */
public class AddCommentActivity extends HipuBaseActivity implements DataListener {
    EditText commentEdit = null;
    View sendButton = null;
    String docId = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.wellatro.photo.R.layout.add_comment_layout);
        NewsItem news = (NewsItem) this.getIntent().getSerializableExtra("news");
        this.docId = this.getIntent().getStringExtra("docid");
        // Without a news extra, the title view keeps its layout text and docId comes only from the
        // docid extra.
        if (news != null) {
            if (this.docId == null) {
                this.docId = news.docId;
            }
            ((TextView) this.findViewById(com.wellatro.photo.R.id.txtTitle)).setText(news.title);
        }
        this.commentEdit = (EditText) this.findViewById(com.wellatro.photo.R.id.edtComment);
        this.sendButton = this.findViewById(com.wellatro.photo.R.id.btnSend);
    }

    /**
     * An empty comment is refused and nothing is sent. Send stays off while the request runs.
     */
    public void onSend(View view) {
        // The text is trimmed, so a comment of only spaces counts as empty.
        String text = this.commentEdit.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, com.wellatro.photo.R.string.add_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        AddCommentRequest request = new AddCommentRequest(this);
        request.setParams(this.docId, AppSettings.getInstance().getUser().nickname, text);
        this.registerTask(request);
        // Send is turned off before execute, so a second tap cannot post the comment twice;
        // onFinished turns it back on only when the request fails.
        this.sendButton.setEnabled(false);
        request.execute();
    }

    public void onCancel(View view) {
        this.finish();
    }

    @Override
    public void onFinished(BaseRequest request) {
        this.unregisterTask(request);
        Comment comment = ((AddCommentRequest) request).comment;
        // Success needs all three: the transport status, the server's result and a parsed comment.
        // Any other case shows operation_fail and lets the user retry.
        if (request.getStatus().isSuccess() && request.getResult().isSuccess() && comment != null) {
            Intent data = new Intent();
            data.putExtra("comment", comment);
            this.setResult(RESULT_OK, data);
            this.finish();
        } else {
            this.sendButton.setEnabled(true);
            Toast.makeText(this, com.wellatro.photo.R.string.operation_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * /interact/add-comment: the answer holds the new comment.
     */
    static class AddCommentRequest extends BaseRequest {
        Comment comment = null;

        AddCommentRequest(DataListener listener) {
            super("/interact/add-comment", listener);
        }

        void setParams(String docId, String nickname, String text) {
            param("docid", docId);
            param("nickname", nickname);
            param("comment", text);
        }

        @Override
        protected void parse(JSONObject json) throws Exception {
            // Only the nested comment object is kept. If it is missing, getJSONObject throws and
            // comment stays null.
            comment = Comment.fromJson(json.getJSONObject("comment"));
        }
    }
}
