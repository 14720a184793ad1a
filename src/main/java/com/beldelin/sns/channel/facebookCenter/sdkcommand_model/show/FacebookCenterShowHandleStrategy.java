/*
 * Handles the show command. It checks that a server ID is set, then prepares the floating menu
 * items. On the main thread it builds a hide-confirmation dialog and a Facebook authorization
 * dialog, then shows the floating view and reports success or failure. Static helpers serve the
 * floating menu: checkIsLoginWithFacebook lets an action through only with a valid Facebook token.
 * Otherwise it saves the clicked view in clickView and starts login through BeldelinFbFBActivity.
 * After login, a Graph "me" request stores the Facebook id, refreshes the unread count and replays
 * the saved click. authorizationDialog is only set once run has posted its dialog setup.
 */
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.sns.channel.facebookCenter.FacebookCenterErrorCodeEnum;
import com.beldelin.sns.channel.facebookCenter.FacebookCenterSdkParams;
import com.beldelin.sns.channel.facebookCenter.BeldelinSnsLanguageConfigs;
import com.beldelin.sns.channel.facebookCenter.StringEnum;
import com.beldelin.sns.channel.facebookCenter.activity.BeldelinFbFBActivity;
import com.beldelin.sns.channel.facebookCenter.networkInterface_model.get_no_read.GetNoReadNetRequestBean;
import com.beldelin.sns.channel.facebookCenter.networkInterface_model.get_no_read.GetNoReadNetRespondBean;
import com.beldelin.sns.channel.facebookCenter.widget.float_view.FloatMenuItemEnum;
import com.beldelin.sns.channel.facebookCenter.widget.float_view.FloatView;
import com.beldelin.sns.core.BeldelinSNS;
import com.beldelin.sns.core.channel.PublisherHandleStrategy;
import com.beldelin.sns.core.channel.SdkParams;
import com.beldelin.sns.net_engine.global_data_cache.GlobalDataCacheForMemorySingleton;
import com.beldelin.sns.net_engine.my_network_engine.IRespondBeanAsyncResponseListenerWithUIControl;
import com.beldelin.sns.net_engine.my_network_engine.SimpleNetworkEngineSingleton;
import com.beldelin.sns.net_engine.my_network_engine.net_error_handle.BeldelinSNSErrorBean;
import com.beldelin.sns.net_engine.toolutils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示弹窗
 * 
 * 如果有消息弹窗提醒消息处理
 *
 */
public class FacebookCenterShowHandleStrategy extends PublisherHandleStrategy<FacebookCenterShowRequestBean, FacebookCenterShowRespondBean> {

    static final String TAG = FacebookCenterShowHandleStrategy.class.getSimpleName();
    /**
     * Built in initDialogAndShowFloatView. Its positive button marks the float button as HIDE and
     * hides the view.
     */
    static AlertDialog hideDialog;
    /**
     * Null until the posted runnable in initDialogAndShowFloatView has run, and
     * checkIsLoginWithFacebook shows it.
     */
    private static AlertDialog authorizationDialog;

    // 语言配置已初始化时设置悬浮菜单的点击监听
    static {
        // Runs once, at class load. If the language configs are not initialised by then, this
        // block never registers the menu listener.
        if (BeldelinSnsLanguageConfigs.hasInit()) {
            FloatView.setOnFlaotMenuItemClickListener(new FloatView.OnFlaotMenuItemClickListener() {
                @Override
                public void onFlaotMenuItemClickListener(FloatMenuItemEnum sdkCommandMoudleEnum,
                                                         FacebookCenterShowRequestBean facebookCenterShowRequestBean) {
                    DebugLog.e(TAG, "当前指令模块:" + sdkCommandMoudleEnum);
                    // Each menu item enum carries its own handling and receives the request bean.
                    sdkCommandMoudleEnum.handle(facebookCenterShowRequestBean);
                }

                @Override
                public void onDestroySelf() {

                }
            });
        }
    }

    @Override
    public void run() {
        DebugLog.e(TAG, "请求模型 ------------------->");
        DebugLog.e(TAG, requestBean.toString());
        SdkParams kalendsSdkParams = BeldelinSNS.getInstance.getSdkParams();

        // 再判断是否有设置服务器ID,否则不允许显示悬浮球.
        if (kalendsSdkParams == null || TextUtils.isEmpty(kalendsSdkParams.getServerID())) {
            BeldelinSNSErrorBean kalendsErrorBean = new BeldelinSNSErrorBean(FacebookCenterErrorCodeEnum.SHOW_FLOAT_BUTTON_ERROR.getCode(), "尚未选择游戏分服");
            onSdkFailure(TAG, kalendsErrorBean);
            return;
        }

        FloatMenuItemEnum.getInstance.init();

        // 显示悬浮球
        initDialogAndShowFloatView();
    }

    private void initDialogAndShowFloatView() {
        // 在主线程中创建弹窗并显示悬浮球
        handlerInMainLooper.post(new Runnable() {

            @Override
            public void run() {
                hideDialog = new AlertDialog.Builder(requestBean.getActivity())
                        .setMessage(BeldelinSnsLanguageConfigs.getString(StringEnum.HIDE_BUTTON_MESSAGE)).setNegativeButton(BeldelinSnsLanguageConfigs.getString(StringEnum.HIDE_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不做任何操作
                    }
                }).setPositiveButton(BeldelinSnsLanguageConfigs.getString(StringEnum.HIDE_BUTTON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatView.float_button_state = FloatView.FLOAT_BUTTON_STATE.HIDE;
                        FloatView.hide();
                    }
                }).create();

                authorizationDialog = new AlertDialog.Builder(requestBean.getActivity())
                        .setMessage(BeldelinSnsLanguageConfigs.getString(StringEnum.AUTHORIZATION_MESSAGE)).setNegativeButton(BeldelinSnsLanguageConfigs.getString(StringEnum.HIDE_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不做任何操作
                    }
                }).setPositiveButton(BeldelinSnsLanguageConfigs.getString(StringEnum.HIDE_BUTTON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        facebookLogin();
                    }
                }).create();
                // Called only after both dialogs exist, so menu clicks that need them find them
                // set.
                showFloatView();
            }
        });
    }

    static void getNewMessage() {
        GetNoReadNetRequestBean getNoReadNetRequestBean = new GetNoReadNetRequestBean();
        SimpleNetworkEngineSingleton.getInstance.requestDomainBean(getNoReadNetRequestBean, new IRespondBeanAsyncResponseListenerWithUIControl<GetNoReadNetRespondBean>() {

            @Override
            public void onSuccess(GetNoReadNetRespondBean respondDomainBean) {
                // retmsg holds the unread count as text, parsed with Integer.parseInt, which
                // throws on a null or non-numeric value. A count such as 3 sets the new-message
                // icon, while 0 only logs.
                if (Integer.parseInt(respondDomainBean.getRetmsg()) > 0) {
                    DebugLog.e(TAG, "新消息");
                    FloatView.setNewMessageIcons(GlobalDataCacheForMemorySingleton.getInstance.getApplication());
                } else {
                    DebugLog.e(TAG, "无新消息");
                }
            }

            @Override
            public void onFailure(BeldelinSNSErrorBean error) {
                // Failures are only logged; the float view stays as it is.
                DebugLog.e(DebugLog.TAG, error.getMsg());
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }
        });
    }

    private void showFloatView() {
        try {
            DebugLog.e(TAG, "即将显示悬浮窗");
            FloatView.show(requestBean.getActivity(), requestBean.getLocation());
            DebugLog.e(TAG, "悬浮窗显示成功");
            // Success is reported before the unread check. The result of getNewMessage never
            // affects the command's outcome.
            onSdkSuccess(new FacebookCenterShowRespondBean());
            getNewMessage();
        } catch (Exception e) {
            BeldelinSNSErrorBean kalendsErrorBean = new BeldelinSNSErrorBean(FacebookCenterErrorCodeEnum.SHOW_FLOAT_BUTTON_ERROR.getCode(), FacebookCenterErrorCodeEnum.SHOW_FLOAT_BUTTON_ERROR.getMessage());
            if (e != null) {
                kalendsErrorBean.setMsg(e.getLocalizedMessage());
            }
            onSdkFailure(TAG, kalendsErrorBean);
        }
    }

    /**
     * The view whose click was held back for login. It is replayed once the Facebook id is known.
     */
    static View clickView;

    /**
     * Returns true only with a non-expired token, and the caller then proceeds with the click.
     * Otherwise it saves v, starts authorization and returns false. For example, an account name
     * "player1" shows authorizationDialog first, while "x@facebook" or an empty name goes straight
     * to facebookLogin.
     */
    static boolean checkIsLoginWithFacebook(View v) {
        boolean result;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            clickView = v;
            String klUname = Beldelin.getUname();
            DebugLog.e(TAG, "klUname:" + klUname);
            if (!TextUtils.isEmpty(klUname) && !klUname.endsWith("@facebook")) {
                authorizationDialog.show();
            } else {
                facebookLogin();
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private static void facebookLogin() {
        // The listener is installed before the activity starts, so it is in place when the login
        // completes.
        BeldelinFbFBActivity.onCallback = new BeldelinFbFBActivity.onCallbackListener() {

            @Override
            public void callback(final Activity activity) {
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String id = "";
                        try {
                            // A null response object or a JSONException leaves id empty.
                            id = object == null ? "" : object.getString("id");
                        } catch (JSONException e) {
                        }
                        // Only with an id is the login treated as usable. Replaying the click
                        // re-enters checkIsLoginWithFacebook, which now finds a valid token and
                        // returns true.
                        if (!TextUtils.isEmpty(id)) {
                            ((FacebookCenterSdkParams) BeldelinSNS.getInstance.getSdkParams()).setFacebookId(id);
                            // 获取未读消息
                            getNewMessage();
                            clickView.performClick();
                        }
                        // The login activity is finished whether or not an id was obtained.
                        activity.finish();
                    }
                });
                request.executeAsync();
            }
        };
        Intent intent = new Intent(GlobalDataCacheForMemorySingleton.getInstance.getApplication(), BeldelinFbFBActivity.class);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalDataCacheForMemorySingleton.getInstance.getApplication().startActivity(intent);

    }

}
