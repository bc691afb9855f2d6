/*
 * Keeps the signed-in user as Gson JSON under the key "user" in the "user" preferences file. Every
 * read parses the JSON again, so isLogin and isVip reflect the last saveUser.
 */
package com.velvelix.zhuo.das.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velvelix.zhuo.das.App;
import com.velvelix.zhuo.das.loginAndVip.model.User;
import com.velvelix.zhuo.das.loginAndVip.model.UserEvent;

import org.greenrobot.eventbus.EventBus;

/** The signed-in user, kept in the app's preferences; saving posts a UserEvent. */
public final class UserManager {
    private static final String KEY_USER = "user";
    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public User getCurrentUser() {
        String json = prefs().getString(KEY_USER, null);
        // A missing entry means nobody is signed in.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public boolean isLogin() {
        return getCurrentUser() != null;
    }

    public boolean isVip() {
        User user = getCurrentUser();
        // Any non-zero isVip counts as VIP; no user means false.
        return user != null && user.getIsVip() != 0;
    }

    public void saveUser(User user) {
        // commit writes synchronously, so listeners of the UserEvent posted next read the new
        // user.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).commit();
        EventBus.getDefault().post(new UserEvent(user));
    }
}
