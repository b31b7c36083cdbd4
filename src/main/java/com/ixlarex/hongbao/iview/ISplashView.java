package com.ixlarex.hongbao.iview;

/**
 * View callbacks for either loaded data or an error code with a message.
 */
public interface ISplashView {


    /**
     * 加载数据成功
     *
     * @param response
     * @param isRefresh
     */
    void onLoadSuccess(Object response, boolean isRefresh);

    /**
     * 加载数据失败
     *
     * @param code
     * @param message
     */
    void onError(int code, String message);


}
