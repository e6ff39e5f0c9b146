/*
 * Drives one-tap phone-number login through the gateway auth SDK's PhoneNumberAuthHelper.
 * getInstance builds one process-wide instance whose init() wires an internal token listener into
 * the helper, sets the auth key, checks that the login service is available and pre-fetches the
 * number. Callers then call getLoginToken, which lays out a portrait or landscape auth page with
 * the app icon on it and requests a token. The internal listener closes the page and passes either
 * the bare token or the raw failure JSON to the caller's listener, which is kept in a static
 * field. getErrorMsg turns that failure JSON into a message for the user.
 */
package com.pn.sdk.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.pn.sdk.utils.PnLayout;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wight.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AliMobileLoginHelper {
    private static final String TAG = "PnSDK " + "AliMobileLoginHelper 一键登录：";
    /**
     * Rebuilt by initDynamicView on every getLoginToken call and registered on the auth page as a
     * custom view.
     */
    private ImageView logoImg;
    /**
     * Assigned only by showLoadingDialog.
     */
    private Dialog mDialog;
    private PhoneNumberAuthHelper mAlicomAuthHelper; // 阿里云一键登录服务
    /**
     * Created once. Later getInstance calls reuse it, so an aliAuthSdkInfo passed after the first
     * call has no effect.
     */
    private static AliMobileLoginHelper instance = null;
    /**
     * Replaced on every getInstance call, so only the most recent caller receives token results. A
     * null listener is tolerated, and results are then dropped.
     */
    private static TokenResultListener sdkTokenResultListener;
    /**
     * Overwritten on every getInstance call. getLoginToken uses this context, not the one the
     * instance was built with.
     */
    private static Context mContext;
    private String mSdkInfo = "";
    private boolean checkRet;
    /**
     * Passed to checkEnvAvailable to ask whether the login service type is usable on this device.
     */
    private final int SERVICE_TYPE_LOGIN = 2;
    private String mTerm1 = "";
    private String mTerm2 = "";

    /**
     * PnLayout is initialised before init() so that layout helpers are ready before any page is
     * configured. Only whether the key is empty is logged, never the key itself.
     */
    private AliMobileLoginHelper(Context context, String aliAuthSdkInfo) {
        PnLog.v(TAG, "**----AliMobileLoginHelper()----**");
        this.mSdkInfo = aliAuthSdkInfo;
        PnLog.i_permission(TAG, "aliAuthSdkInfo is empty: " + TextUtils.isEmpty(mSdkInfo));
        PnLayout.init(context);
        init(context);
    }

    /**
     * A null context returns null without touching any state. Otherwise the static context and
     * listener are replaced first, even when the instance already exists, and then the instance is
     * built under a class lock with a second null check, so concurrent first calls create only
     * one.
     */
    public static AliMobileLoginHelper getInstance(Context context, TokenResultListener tokenResultListener, String aliAuthSdkInfo) {
        PnLog.d(TAG, "AliMobileLoginHelper getInstance");
        if (context == null) {
            PnLog.d(TAG, "context is null , getInstance fail!");
            return null;
        }
        mContext = context;
        sdkTokenResultListener = tokenResultListener;
        if (instance == null) {
            synchronized (AliMobileLoginHelper.class) {
                if (instance == null) {
                    instance = new AliMobileLoginHelper(context,aliAuthSdkInfo);
                }
            }
        }
        return instance;
    }

    /**
     * term1 and term2 are only stored here. The two layouts differ in status bar, number size and
     * button offsets, and both clear earlier page registrations before adding the logo again. The
     * SDK receives 5000 as its timeout argument, and the outcome arrives asynchronously through
     * the listener set in init().
     */
    public void getLoginToken(int screenOrientation, String term1, String term2) {
        PnLog.v(TAG, "**--getLoginToken()--**");
        // The helper is assigned in init(), so this only trips if the SDK handed back null.
        if (mAlicomAuthHelper == null) {
            PnLog.e(TAG, "getLoginToken()>> mAlicomAuthHelper is null , not init() eturn!");
            return;  // 直接返回，保证空指针异常不会出现在用户代码中。
        }
        this.mTerm1 = term1;
        this.mTerm2 = term2;
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value selects the landscape layout. Reverse
        // or sensor landscape values get the portrait layout.
        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            configLoginTokenLandscape(mContext, screenOrientation);
        }else {
            configLoginTokenPort(mContext, screenOrientation);
        }
        PnLog.i(TAG,"请求登录token");
        mAlicomAuthHelper.getLoginToken(mContext, 5000);
    }

    private void init(Context context){
        PnLog.v(TAG, "**--init()--**");
        // The SDK reports page events and token results through onTokenSuccess as JSON carrying a
        // code, so that method branches on the code instead of treating every call as success.
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                PnLog.i(TAG,"TokenResultListener>> onTokenSuccess()>> : " + ret);
                // An empty payload is logged and dropped, and the caller receives no callback at
                // all.
                if (TextUtils.isEmpty(ret)) {
                    PnLog.e(TAG,"ret is empty!");
                    return;
                }
                TokenRet tokenRet = null;
                try {
                    // A parse failure leaves tokenRet null, which the next check turns into a
                    // silent return.
                    tokenRet = TokenRet.fromJson(ret);
                } catch (Exception e) {
                    PnLog.e(TAG,"TokenResultListener>> onTokenSuccess()>> " + "tokenRet 赋值失败！");
                    e.printStackTrace();
                }
                if (tokenRet == null) {
                    PnLog.e(TAG,"TokenResultListener>> onTokenSuccess()>> " + "tokenRet is null ,return!");
                    return;
                }
                // On success the page is closed before only the token string, not the whole JSON,
                // is forwarded.
                if ("600000".equals(tokenRet.getCode())) {
                    PnLog.i_permission(TAG,"TokenResultListener>> onTokenSuccess()>> get token success");
                    mAlicomAuthHelper.quitLoginPage();
                    if (sdkTokenResultListener != null) {
                        sdkTokenResultListener.onTokenSuccess(tokenRet.getToken());
                    }
                    return;
                }
                // 600001：唤起授权页成功，无需处理
                if (!"600001".equals(tokenRet.getCode())) {
                    // Any other code closes the page and forwards the whole JSON, which
                    // getErrorMsg can turn into a message. Example: a payload with code 700000
                    // reaches onTokenFailed and maps to the user-cancelled text.
                    PnLog.d(TAG,"code: " + tokenRet.getCode());
                    mAlicomAuthHelper.quitLoginPage();
                    if (sdkTokenResultListener != null) {
                        sdkTokenResultListener.onTokenFailed(ret);
                    }
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // Unlike the non-success codes in onTokenSuccess, this path does not close the
                // auth page and only forwards the raw JSON.
                PnLog.e(TAG,"init()>> onTokenFailed:" + ret);
                if (sdkTokenResultListener != null) {
                    sdkTokenResultListener.onTokenFailed(ret);
                }

            }
        };

        // 初始化
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, tokenResultListener);
        mAlicomAuthHelper.setAuthListener(tokenResultListener);

        // SDK logging follows the PnUtils private-track-log switch.
        if (PnUtils.isPrivateTrackLog()){  // 开启日志
            mAlicomAuthHelper.getReporter().setLoggerEnable(true);
        }else {
            mAlicomAuthHelper.getReporter().setLoggerEnable(false);
        }
        // Without a key, the helper still exists, so getLoginToken proceeds. The environment
        // check, click listener and pre-fetch below are skipped.
        if(TextUtils.isEmpty(mSdkInfo)){
            PnLog.e(TAG,"mSdkInfo is empty , setAuthSDKInfo faild!");
            return;
        }
        //设置鉴权密钥。用户在阿里云提交应用认证获取。
        mAlicomAuthHelper.setAuthSDKInfo(mSdkInfo);
        mAlicomAuthHelper.checkEnvAvailable(SERVICE_TYPE_LOGIN);
        // Clicks on the auth page's own controls are only logged. Results still arrive through the
        // token listener.
        mAlicomAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                PnLog.e("authSDK","OnUIControlClick:code=" + code + ", jsonObj=" + jsonObj);
            }
        });
        // 加速授权页拉起
        mAlicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                PnLog.d(TAG,s + " 预取号成功！");

            }

            @Override
            public void onTokenFailed(String s, String s1) {
                PnLog.d(TAG,s + " 预取号失败！" + s1);
            }
        });

    }

    /**
     * @param tokenFailedJson
     * onTokenFailed 返回的获取token失败信息，json格式
     * @Desc 根据问题码确定问题细分原因
     */
    public static String getErrorMsg(String tokenFailedJson){
        if(TextUtils.isEmpty(tokenFailedJson)){
            PnLog.d(TAG,"tokenFailedJson is empty");
            return "取消一键登录";
        }
        String msg = "取消一键登录";
        String code = "-1";
        try {
            JSONObject jsonObject = new JSONObject(tokenFailedJson);
            if(jsonObject.has("msg")) {
                msg = jsonObject.getString("msg");
            }
            if(jsonObject.has("code")) {
                code = jsonObject.getString("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code){
            case "600000": msg = "获取token成功";
                break;
            case "600001": msg = "唤起授权页成功";
                break;
            case "600002": msg = "一键登录" + "唤起授权页失败(600002)";
                break;
            case "600004": msg = "一键登录" + "获取运营商配置信息失败(600004)";
                break;
            case "600005": msg = "一键登录" + "手机终端不安全，切换登录方式(600005)";
                break;
            case "600007": msg = "一键登录" + "未检测到sim卡(600007)";
                break;
            case "600008": msg = "一键登录" + "蜂窝网络未开启(600008)";
                break;
            case "600009": msg = "一键登录" + "无法判断运营商(600009)";
                break;
            case "600010": msg = "一键登录" + "未知异常(600010)";
                break;
            case "600011": msg = "一键登录" + "获取token失败，切换登录方式(600011)";
                break;
            case "600012": msg = "一键登录" + "预取号失败(600012)";
                break;
            case "600013": msg = "一键登录" + "系统维护，功能不可\u2f64";
                break;
            case "600014": msg = "一键登录" + "运营商维护升级";
                break;
            case "600015": msg = "一键登录" + "登录超时(600015)";
                break;
            case "600017": msg = "一键登录" + "初始失败(600017)";
                break;
            case "600021": msg = "一键登录" + "运营商已切换(600021)";
                break;
            case "600024": msg = "一键登录" + "支持终端认证(600024)";
                break;
            case "700000": msg = "点击返回，\u2f64户取消免密登录(700000)";
                break;
            case "700001": msg = "点击切换按钮，\u2f64户取消免密登录(700001)";
                break;
            case "700002": msg = "一键登录" + "点击登录按钮";
                break;
            case "700003": msg = "";
                break;
            case "700004": msg = "";
                break;
            case "700005": msg = "一键登录" + "点击协议";
                break;
        }
        return msg;
    }

    /**
     * Portrait layout. The logo is registered under the key "switch_acc_tv" with root view id 0.
     * The number field and slogan are placed by fixed dp offsets below the navigation bar, 180 and
     * 220.
     */
    private void configLoginTokenPort(Context context, int screenOrientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");
        initDynamicView(context, screenOrientation);
        // Clears earlier XML and view registrations so that only the logo view built by this call
        // stays attached.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig(); // 清除
        mAlicomAuthHelper.removeAuthRegisterViewConfig(); // 清除
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setView(logoImg) //要添加的自定义view
                .setRootViewId(0)  // 设置自定义控件在授权页的参照物位置
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        PnLog.d(TAG, "click logo image");
                    }
                }).build());

        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意")//自定义运营商协议入口前文案
                .setCheckboxHidden(true) //设置授权页check box是否隐藏。
                .setStatusBarColor(Color.TRANSPARENT) // 状态栏颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) // 状态栏
                .setLightColor(false) // true,状态栏字体深色    false,状态栏字体浅色
                .setNavHidden(true) // 设置导航栏是否隐藏
                .setNavColor(Color.parseColor("#FC4F08")) // 导航栏颜色
                .setStatusBarHidden(false)//设置状态栏是否隐藏
                .setAuthPageActIn("in_activity", "out_activity")//授权页动画
                .setAuthPageActOut("in_activity", "out_activity")//授权页返回动画
                .setSloganTextColor(Color.parseColor("#d2d2d2"))//设置授权页面品牌标签（“认证服务由 XXX 提供”）字体颜色。
                .setLogBtnText("本机号码一键登录") // 设置登录按钮文字
                .setLogBtnTextColor(Color.WHITE) // 设置登录按钮文字颜色
                .setLogBtnBackgroundPath("pn_phonenumber_submit") // 设置登录按钮背景
                .setSwitchAccText("其他方式登录 >") // 设置切换账号的文本
                .setVendorPrivacyPrefix("《") // 协议前缀符号
                .setVendorPrivacySuffix("》") // 协议后缀符号
                .setScreenOrientation(screenOrientation) // 设置屏幕方向
                .setSloganTextSize(12)
                .setNumFieldOffsetY(180) // 距离导航栏底部的距离偏移 单位:dp
                .setSloganOffsetY(220) // 授权页面品牌标签（“认证服务由 XXX 提供”）相对于导航栏底部的距离偏移
                .create());
    }


    /**
     * Landscape layout. It matches portrait except that the status bar is hidden, the number size
     * is fixed at 25 and the button, switch and privacy positions are computed from the screen.
     */
    private void configLoginTokenLandscape(Context context,int screenOrientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");
        initDynamicView(context, screenOrientation);
        mAlicomAuthHelper.removeAuthRegisterXmlConfig(); // 清除
        mAlicomAuthHelper.removeAuthRegisterViewConfig(); // 清除
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setView(logoImg) //要添加的自定义view
                .setRootViewId(0)  // 设置自定义控件在授权页的参照物位置
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        PnLog.d(TAG, "click logo image");
                    }
                }).build());

        // The cast applies to the product before the integer division. Example: a height that
        // converts to 400 gives 400 * 0.6 = 240, then 240 / 2 = 120, then 120 + 50 = 170 for the
        // login-button offset.
        int logBtnOffsetY = (int) (AppUtils.px2dp(context, AppUtils.getPhoneHeightPixels(context)) * 0.6) / 2 + 50;
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意")//自定义运营商协议入口前文案
                .setCheckboxHidden(true) //设置授权页check box是否隐藏。
                .setStatusBarColor(Color.TRANSPARENT) // 状态栏颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) // 状态栏
                .setLightColor(false) // true,状态栏字体深色    false,状态栏字体浅色
                .setNavHidden(true) // 设置导航栏是否隐藏
                .setNavColor(Color.parseColor("#FC4F08")) // 导航栏颜色
                .setStatusBarHidden(true)//设置状态栏是否隐藏
                .setAuthPageActIn("in_activity", "out_activity")//授权页动画
                .setAuthPageActOut("in_activity", "out_activity")//授权页返回动画
                .setSloganTextColor(Color.parseColor("#d2d2d2"))//设置授权页面品牌标签（“认证服务由 XXX 提供”）字体颜色。
                .setNumberSize(25) // 设置手机号码字体大小
                .setLogBtnText("本机号码一键登录") // 设置登录按钮文字
                .setLogBtnTextColor(Color.WHITE) // 设置登录按钮文字颜色
                .setLogBtnBackgroundPath("pn_phonenumber_submit") // 设置登录按钮背景
                .setLogBtnOffsetY(logBtnOffsetY) // 登录按钮纵向偏移 单位:dp
                .setLogBtnWidth(AppUtils.px2dp(context, 932))
                .setSwitchAccText("其他方式登录 >") // 设置切换账号的文本
                .setVendorPrivacyPrefix("《") // 协议前缀符号
                .setVendorPrivacySuffix("》") // 协议后缀符号
                .setScreenOrientation(screenOrientation) // 设置屏幕方向
                .setSloganTextSize(12)
                .setNumFieldOffsetY(100) // 相对于导航栏底部的位移
                .setSloganOffsetY(140) // 授权页面品牌标签（“认证服务由 XXX 提供”）相对于导航栏底部的距离偏移
                .setSwitchOffsetY_B(AppUtils.px2dp(context,125))
                .setPrivacyOffsetY_B(AppUtils.px2dp(context,35))
                .create());
    }

    /**
     * Replaces logoImg with a new ImageView on each call, so the view registered by a previous
     * call is not reused.
     */
    private void initDynamicView(Context cxt,int screenOrientation){
        logoImg = new ImageView(cxt);
        //指定图片大小，这里可以自己控制
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(cxt,82),AppUtils.dp2px(cxt,82));
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Exact landscape gets the much smaller top margin, derived from 5 instead of 315, to
        // match the shorter landscape page.
        imgParams.topMargin = (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? AppUtils.px2dp(cxt, 5) : AppUtils.px2dp(cxt, 315);
        //使用应用图标
        logoImg.setImageDrawable(getAppIcon(cxt));
        logoImg.setLayoutParams(imgParams);

    }


    /**
     * 显示加载对话框。
     * @param cxt
     * @param text
     */
    private void showLoadingDialog(Context cxt,String text) {
        // Replaces any earlier dialog reference, then shows the new one with the fixed text "加载中".
        mDialog = CustomProgressDialog.createLoadingDialog(cxt, "加载中");
        mDialog.show();
    }

    /**
     * Loads the host app's own icon through PackageManager using its package name. Any exception,
     * such as the package not being found, is printed and null is returned.
     */
    private Drawable getAppIcon(Context cxt){
        try{
            String pkgName = cxt.getPackageName();
            PackageManager packageManager = cxt.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, 0);
            return ai.loadIcon(packageManager);
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
