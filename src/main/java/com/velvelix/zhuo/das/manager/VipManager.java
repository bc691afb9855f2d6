/*
 * Answers VIP questions from the stored user and re-reads that user from the server. refresh()
 * repeats the login request with the stored username and password value. On code 200 it saves the
 * returned user through UserManager; other codes and errors change nothing.
 */
package com.velvelix.zhuo.das.manager;

import com.velvelix.zhuo.das.App;
import com.velvelix.zhuo.das.loginAndVip.model.ApiModel;
import com.velvelix.zhuo.das.loginAndVip.model.User;
import com.velvelix.zhuo.das.util.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/** The VIP state of the signed-in user; refresh() reads it again from the server. */
public final class VipManager {
    private static final VipManager INSTANCE = new VipManager();

    private VipManager() {
    }

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return UserManager.getInstance().isVip();
    }

    public void refresh() {
        User user = UserManager.getInstance().getCurrentUser();
        // Without a signed-in user there is nothing to re-read.
        if (user == null) {
            return;
        }
        String hashedPassword = user.getPassword();
        RxHttp.postForm("api/dologin")
                .add("appid", "YOUR_APP_ID")
                .add("username", user.getUsername())
                .add("pwd", hashedPassword)
                .add("packageName", App.getInstance().getPackageName())
                .asClass(ApiModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 200) {
                        User fresh = response.getObj();
                        // The stored password value is copied into the returned user, so the next
                        // refresh can send it again.
                        fresh.setPassword(hashedPassword);
                        UserManager.getInstance().saveUser(fresh);
                    }
                }, Throwable::printStackTrace);
    }
}
