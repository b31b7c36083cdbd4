/*
 * Sends the registration form (phone, password, name and gender) to the register endpoint. On
 * success it saves the returned user id and sign as the session and passes the result to the view.
 * If an avatar path is given, the same parameters go out as an image post with the file attached;
 * otherwise a plain post is used. Both callbacks hide the progress indicator first. On failure the
 * code and message go to the view's onError.
 */
package com.jalrodex.login;

import android.text.TextUtils;

import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegisterUserNamePresenter extends BasePresenter<IRegisterUserNameView> {

    public void register(String mobile, String password, String userName, String gender, final String avatarFilePath) {
        showProgress();
        Map<String, String> param = new HashMap<>();
        param.put("phone", mobile);
        param.put("password", password);
        param.put("name", userName);
        param.put("gender", gender);
        // TextUtils.isEmpty treats null and "" the same, so either one sends the form without a
        // file.
        if (!TextUtils.isEmpty(avatarFilePath)) {  //一次性上传头像和注册信息
            networkRequest.postImage(UrlName.REGISTER, param, new File(avatarFilePath), true, new NetworkCallback<LoginBean>() {
                @Override
                public void onSuccess(LoginBean loginBean) {
                    hideProgress();
                    // Saves the id and sign in memory and in preferences, so a later
                    // UserConfig.init call can restore this session.
                    UserConfig.setUserInfo(loginBean.getUser().getUserId(), loginBean.getUser().getSign());
                    HttpConnection.getInstance().setSign(loginBean.getUser().getSign());
                    getView().registerSuccess(loginBean);
                }

                @Override
                public void onFail(int code, String msg) {
                    hideProgress();
                    getView().onError(code, msg);
                }
            });
        } else {
            networkRequest.post(UrlName.REGISTER, param, true, new NetworkCallback<LoginBean>() {
                @Override
                public void onSuccess(LoginBean loginBean) {
                    hideProgress();
                    UserConfig.setUserInfo(loginBean.getUser().getUserId(), loginBean.getUser().getSign());
                    HttpConnection.getInstance().setSign(loginBean.getUser().getSign());
                    getView().registerSuccess(loginBean);
                }

                @Override
                public void onFail(int code, String msg) {
                    hideProgress();
                    getView().onError(code, msg);
                }
            });
        }
    }
}
