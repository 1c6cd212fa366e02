/*
 * Signs the user in on the device. The login button replaces the current user with user id 1 and
 * account type 1, named from a string resource, and reports the change to the caller. Callers
 * check for a non-guest user when it returns, so this swap is what lets them go on to comment.
 */
package com.wellatro.photo.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatro.photo.ui.HipuBaseActivity;

import unnamed.AppSettings;
import unnamed.UserInfo;

/**
 * Stand-in for the sign-in service, which cannot be had: no outside account is bound. Its one
 * button makes the app's user a signed-in account of this device and returns RESULT_OK with
 * "accountChanged" true; back returns no data. The same screen serves requests 113 (write a
 * comment) and 1001 (thumb up a comment).
 */
public class CommentLoginActivity extends HipuBaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.wellatro.photo.R.layout.comment_login_layout);
    }

    public void onLogin(View view) {
        UserInfo user = new UserInfo();
        user.userId = 1;
        user.accountType = 1;
        user.nickname = this.getString(com.wellatro.photo.R.string.comment_login_nickname);
        AppSettings.getInstance().setUser(user);
        Intent data = new Intent();
        data.putExtra("accountChanged", true);
        this.setResult(RESULT_OK, data);
        this.finish();
    }
}
