/*
 * Turns script requests into PnSDK calls and builds the {code, data} JSON replies. Init, logout
 * and the server check return a finished reply. The two Facebook shares return a reply that their
 * feed callback fills in and also sends to the script. Sign-in, customer service, member centre,
 * pay and event tracking are posted to the UI thread and give the caller nothing back. Role data
 * reach the SDK by two paths: commitUserInfo stores them in the shared GameInfo for AppStoreScore,
 * while member centre, customer service and pay read them afresh from each request. A GameImp must
 * be constructed before most methods run, and failures surface only as a logged exception, a null
 * reply or no effect.
 */
package com.torvinor.beetle.game.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torvinor.beetle.MainActivity;
import com.torvinor.beetle.game.other.ResultCode;
import com.pn.sdk.PnSDK;
import com.pn.sdk.thirdHelper.IFeedListener;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the script side and the PnSDK: eventDispatcher routes each request by its "type",
 * and the login, pay and Facebook share results go back through MainActivity.sendMsgToJS. The
 * activity and GameInfo are kept in static fields, so a new instance replaces them for all callers,
 * static ones included.
 */
public class GameImp {

    /**
     * Stays null until a GameImp is built, so the static getUpdateVersion throws
     * NullPointerException if it is called before any construction.
     */
    private static Activity mainActivity;
    /**
     * Carries the device id read at construction and the role data that commitUserInfo writes and
     * AppStoreScore reads.
     */
    private static GameInfo gameInfo;


    /**
     * @param activity
     * @param info
     */
    public GameImp(Activity activity, GameInfo info) {
        mainActivity = activity;
        gameInfo = info;
        // info must be non-null; the device id cached here is what getDeviceID falls back to.
        gameInfo.setDeviceId(activity);
    }


    /**
     * 获取设备的ID
     *
     * @return
     */
    public String getDeviceID() {
        // getDeviceId returns the literal "", which fails the check below, so callers get the id
        // that GameInfo cached at construction.
        String str = getDeviceId(mainActivity);
        if (str != null && str != "") {
            return str;
        }
        return gameInfo.getDeviceId();
    }

    public void bindUser(String jsonstr) {

    }

    /**
     * 检测版本是否存同步
     * 包内的版本比本地的新时，删除本地的bundle并拷贝包内的manifest
     *
     */
    public void checkVersion() {


        // The local manifest sits under the app's files directory, while the packaged one is
        // whatever path AppUtils.getAssetsCacheFile gives; both versions come from the same
        // AppUtils parser.
        String localAssets = mainActivity.getFilesDir().getPath() + "/bundle/project.manifest";
        String outAssets = AppUtils.getAssetsCacheFile(mainActivity, "res/project.manifest");
        int packageVersion = AppUtils.getPackageFileVersion(outAssets);
        PlatformLog.i("CheckVersion inverson" + packageVersion);
        int localVersion = AppUtils.getPackageFileVersion(localAssets);
        PlatformLog.i("CheckVersion outverson:" + localVersion);
        // Equal or newer local versions leave the bundle alone; for example, package 5 against
        // local 3 wipes the bundle directory and copies the packaged manifest in.
        if (localVersion < packageVersion) {
            //把原有的数据删除
            if (Utils.delFile(new File(mainActivity.getFilesDir().getPath() + "/bundle"))) {
                PlatformLog.i("删除成功");
            } else {
                PlatformLog.i("文件不存在");
            }
            // The copy is attempted whether or not the delete succeeded.
            Utils.getInstance().copyFile(outAssets, localAssets);

        }

    }

    /**
     * 获取热跟新的版本号
     * 从本地的manifest进行读取
     * 如果小于0则判断成1
     *
     * @return
     */
    public static int getUpdateVersion() {

        // Reads the same local manifest that checkVersion refreshes, so after checkVersion this
        // reflects any newer packaged version.
        int versionNum = AppUtils.getPackageFileVersion(mainActivity.getFilesDir().getPath() + "/bundle/project.manifest");

        PlatformLog.i("update version1 :" + versionNum);

        // Only negatives are raised: -1 becomes 1, while 0 is returned as 0.
        if (versionNum < 0) {
            versionNum = 1;
        }

        PlatformLog.i("update version2 :" + versionNum);

        return versionNum;
    }

    /**
     * 初始化函数
     */
    public JSONObject gamedreamerStart() {

        PlatformLog.i("gamedreamerStart 初始化");
        try {

            // deviceID comes from getDeviceID, so it is normally the id cached in GameInfo; a JSON
            // failure is logged and null is returned, which eventDispatcher passes on unchanged.
            JSONObject data = new JSONObject();
            JSONObject result = new JSONObject();
            data.put("versionName", AppUtils.getVersionName(mainActivity));
            data.put("deviceID", getDeviceID());

            result.put("code", ResultCode.INIT_SUCCESS.getCode());
            result.put("data", data);

            return result;
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return null;


    }

    /**
     * 登录在主界面执行
     */
    public void gamedreamerLogin() {
        // Sign-in is posted to the UI thread, so this returns at once and eventDispatcher gives
        // type 2 a null reply; a login outcome has to come back separately, as loginSuccess and
        // loginFailed send it.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PnSDK.signIn(mainActivity);
            }
        });

    }

    /**
     * 登出
     */
    public JSONObject loginOut() {
        PlatformLog.i("登出");
        try {
            // Unlike login, sign-out runs on the calling thread, and the LOGOUT reply is built
            // only after it returns.
            PnSDK.signOut(mainActivity);
            JSONObject result = new JSONObject();

            result.put("code", ResultCode.LOGOUT.getCode());
            result.put("data", new JSONObject());
            return result;
        } catch (Exception e) {
            PlatformLog.e(e);
        }

        return null;

    }

    /**
     * CheckServer
     *
     * @param data
     */
    public JSONObject gamedreamerCheckServer(String data) {
        // The argument is not read; the reply is CHECKSERVER_SUCCESS with an empty data object, or
        // null if building the JSON throws.
        PlatformLog.i("client call CheckServer");
        try {
            JSONObject result = new JSONObject();

            result.put("code", ResultCode.CHECKSERVER_SUCCESS.getCode());
            result.put("data", new JSONObject());
            return result;
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return null;
    }

    /**
     * 提交用户信息
     *
     * @param jsonstr
     */
    public void commitUserInfo(String jsonstr) {
        try {
            PlatformLog.i("commitUserInfo jsonstr" + jsonstr);
            // All four fields are read before any setter runs, so a missing key or bad serverid
            // throws, is logged, and leaves GameInfo unchanged.
            JSONObject jsonObj = new JSONObject(jsonstr);
            PlatformLog.i("commitUserInfo jsonObj" + jsonObj.getString("serverid"));

            //格式{"serverid":"20001","rolename":"小青年","roleid":"77777","rolelevel":"1"}
            String roleId = jsonObj.getString("roleid");
            int level = jsonObj.getInt("rolelevel");
            String roleName = jsonObj.getString("rolename");
            // getString coerces numbers, so both "20001" and 20001 yield 20001 here, while "abc"
            // throws NumberFormatException.
            int serverId = Integer.parseInt(jsonObj.getString("serverid"));
            // The setters return the same GameInfo, so this chain updates the shared instance;
            // each setter also writes the whole object to the debug log.
            gameInfo.setRoleId(roleId).setRoleLevel(level).setRoleName(roleName).setServerId(serverId);
            PlatformLog.i("client call commitUserInfo");

        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    /**
     * 会员中心
     *
     * @param jsonstr
     */
    public void gamedreamerMemberCenter(final String jsonstr) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Parsing happens inside the UI-thread task, so malformed JSON is only logged
                    // there and the caller never learns of it.
                    int updateVersion = getUpdateVersion();

                    JSONObject jsonObj = new JSONObject(jsonstr);
                    String roleId = jsonObj.getString("roleid");
                    int level = jsonObj.getInt("rolelevel");
                    String roleName = jsonObj.getString("rolename");
                    int serverId = jsonObj.getInt("serverid");

                    Map<String, String> dic = new HashMap<>();

                    dic.put("roleid", roleId);
                    dic.put("level", String.valueOf(level));


                    // The SDK gets serverid and the update version as strings, plus a map keyed
                    // roleid and level; the role data come from this request, not from GameInfo.
                    PnSDK.userCenter(mainActivity,  String.valueOf(serverId),  roleName,  String.valueOf(updateVersion), dic);
                } catch (Exception e) {

                    PlatformLog.e(e);
                }

            }
        });


    }

    /**
     * 客服
     *
     * @param jsonstr
     */
    public void gameClientServer(final String jsonstr) {
        // Same request shape and parsing as gamedreamerMemberCenter, but routed to
        // PnSDK.bugReport.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    int updateVersion = getUpdateVersion();
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    String roleId = jsonObj.getString("roleid");
                    int level = jsonObj.getInt("rolelevel");
                    String roleName = jsonObj.getString("rolename");
                    int serverId = jsonObj.getInt("serverid");

                    Map<String, String> dic = new HashMap<>();
                    dic.put("roleid", roleId);
                    dic.put("level", String.valueOf(level));

                    PnSDK.bugReport(mainActivity, String.valueOf(serverId),  roleName, String.valueOf(updateVersion), dic);

                } catch (Exception e) {

                    PlatformLog.e(e);
                }

            }
        });

    }

    /**
     * 支付
     * @param jsonstr
     */
    public void pay(final String jsonstr) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObj = new JSONObject(jsonstr);
                    PlatformLog.d("pay str:", jsonObj.toString());

                    // Every field is read as a string; "bill" goes in as the nonce.
                    String bill = jsonObj.getString("bill");
                    String goodsId = jsonObj.getString("goodsId");

                    String roleId = jsonObj.getString("roleid");
                    String rolelevel = jsonObj.getString("rolelevel");
                    String serverId = jsonObj.getString("serverid");

                    // Unlike gamedreamerMemberCenter, level and serverid are passed on as read,
                    // with no int conversion.
                    Map<String, String> dic = new HashMap<>();
                    dic.put("roleid", roleId);
                    dic.put("level", rolelevel);


                    // The purchase outcome is not returned here; it has to arrive separately, as
                    // paySuccess and payFailed forward it.
                    PnSDK.payWithProductID(mainActivity, goodsId, serverId, bill, dic);

                } catch (Exception e) {

                    PlatformLog.e(e);
                }

            }
        });

    }


    /**
     * 单机上报
     *
     * @param data
     */
    public void gamedreamerSinglePay(String data) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 新手引导
     */
    public void gamedreamerStartGameForEventRecorded() {

    }

    /**
     * 在主线程中处理事件处理函数
     *
     * @param eventName
     */
    public void gamedreamerEvent(final String eventName) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformLog.e("gamedreamerEvent:" + eventName);
                // Only the event name reaches the SDK; no role or server data are attached.
                PnSDK.evtTrack(mainActivity, eventName);
            }
        });
    }

    /**
     * 分享链接
     *
     * @param data
     */
    public JSONObject ShareLink(String data) {


        try {
            // Both objects are final because the feed callback fills them in; the same result
            // instance is returned to the caller and also passed to sendMsgToJS.
            final JSONObject result = new JSONObject();
            final JSONObject data_detail = new JSONObject();

            JSONObject jsonObj = new JSONObject(data);
            PlatformLog.d("pay str:", jsonObj.toString());

            String path = jsonObj.getString("url");
            String msg = jsonObj.getString("msg");

            PnSDK.facebookFeedWithMessage(mainActivity, msg, path, new IFeedListener() {
                @Override
                public void onError(String s) {
                    // onError is the only callback: a null or empty message counts as success and
                    // any text as failure, and both set the same PLUGINRESULT code, with success
                    // true or false under data.
                    if (TextUtils.isEmpty(s)) {
                        PlatformLog.d("Facebook分享链接成功");

                        try {
                            data_detail.put("success", true);
                            result.put("code", ResultCode.PLUGINRESULT.getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        PlatformLog.d("Facebook分享链接失败： " + s);

                        try {
                            data_detail.put("success", false);
                            result.put("code", ResultCode.PLUGINRESULT.getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MainActivity.sendMsgToJS(result);

                }
            });


            // data is attached after the SDK call returns, while code is added only inside the
            // callback, so the returned object carries code only once the callback has run.
            result.put("data", data_detail);

            return result;
        } catch (Exception e) {

            PlatformLog.e(e);
        }

        return null;
    }

    /**
     * 分享图片
     *
     * @param data
     */
    public JSONObject ShareImg(String data) {


        try {
            final JSONObject result = new JSONObject();
            final JSONObject data_detail = new JSONObject();

            JSONObject jsonObj = new JSONObject(data);
            PlatformLog.d("pay str:", jsonObj.toString());

            String pathinfo = jsonObj.getString("path");

            // The image is scaled to fit about 640x1280 before sharing; if the file cannot be
            // decoded, the bitmap is null and is still handed to the SDK.
            Bitmap bit = getSmallBitmap(pathinfo, 640, 1280);

            PnSDK.facebookFeedWithImage(mainActivity, bit, new IFeedListener() {
                @Override
                public void onError(String s) {
                    // Same success rule and reply shape as ShareLink, but neither outcome is
                    // logged.
                    if (TextUtils.isEmpty(s)) {

                        try {

                            data_detail.put("success", true);
                            result.put("code", ResultCode.PLUGINRESULT.getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {

                            data_detail.put("success", false);
                            result.put("code", ResultCode.PLUGINRESULT.getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MainActivity.sendMsgToJS(result);


                }
            });


            result.put("data", data_detail);

            return result;
        } catch (Exception e) {

            PlatformLog.e(e);
        }

        return null;

    }


    /**
     * ShareTwitter
     *
     * @param data
     */
    public void twitterShar(String data) {
        try {

            JSONObject jsonObj = new JSONObject(data);
            PlatformLog.d("pay str:", jsonObj.toString());

            // All three keys are required; new URL throws MalformedURLException for a bad url, and
            // like any failure here it is only logged. This runs on the calling thread, not posted
            // to the UI thread.
            String url = jsonObj.getString("url");
            String pathinfo = jsonObj.getString("path");
            String msg = jsonObj.getString("msg");

            Bitmap bit = getSmallBitmap(pathinfo, 640, 1280);

            PnSDK.twitterFeedWithImage(mainActivity, msg, new URL(url), bit);


        } catch (Exception e) {

            PlatformLog.e(e);
        }

    }

    /**
     * shareLine
     *
     * @param data
     */
    public void LineShare(String data) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 跳转到评论
     */
    public void AppStoreScore() {
        // Role data come from GameInfo rather than a request, so this depends on an earlier
        // commitUserInfo. Before that, String.valueOf turns the null roleId and roleName into
        // "null", and serverId and level are 0.
        Map<String, String> dic = new HashMap<>();
        dic.put("roleid", String.valueOf(gameInfo.getRoleId()));
        dic.put("level", String.valueOf(gameInfo.getRoleLevel()));


        // Runs on the calling thread, unlike the UI-thread SDK screens, and passes
        // getUpdateVersion as the version string.
        PnSDK.appReview(mainActivity, String.valueOf(gameInfo.getServerId()), String.valueOf(gameInfo.getRoleName()), String.valueOf(getUpdateVersion()), dic);
    }

    /**
     * 提取bitmap
     *
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        //只得到宽高在options里面
        options.inJustDecodeBounds = true;
        // The return value is discarded; calcuateInSampleSize reads the outWidth and outHeight
        // this call fills.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calcuateInSampleSize(options, reqWidth, reqHeight);
        //用获取到的inSampleSize再次解析文件
        options.inJustDecodeBounds = false;
        //解码后的配置设置为565
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        //设置抖动
        options.inDither = true;
        // Returns null when the file is missing or not an image. RGB_565 drops alpha and takes two
        // bytes per pixel, so a 640x1280 result is about 1.6 MB.
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * 计算压缩比例
     *
     * @param opt
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calcuateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {

        // A factor of 1 keeps full size; when bounds decoding failed, outWidth and outHeight are
        // -1 and no scaling happens.
        int iniSampleSize = 1;

        int width = opt.outWidth;
        int height = opt.outHeight;
        if (width > reqWidth || height > reqHeight) {
            // Ratios are rounded, not floored. A 1920x1080 image against 640x1280 gives
            // round(3.0)=3 and round(0.84)=1, so 3. An 800x600 image gives round(1.25)=1, so it is
            // decoded at full size though wider than 640. The result is at least 1 here, since one
            // side exceeds its limit.
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            //取大压缩比例，保证该图片放下
            iniSampleSize = Math.max(widthRadio, heightRadio);
        }
        return iniSampleSize;

    }

    /**
     * 登录成功
     *
     * @param data
     */
    public void loginSuccess(JSONObject data) {

        try {
            // Wraps the caller's data unchanged under LOGIN_SUCCESS and pushes it to the script;
            // nothing is returned, so a JSON failure is only logged.
            JSONObject result = new JSONObject();
            result.put("code", ResultCode.LOGIN_SUCCESS.getCode());
            result.put("data", data);

            MainActivity.sendMsgToJS(result);


        } catch (Exception e) {

            PlatformLog.e(e);
        }

    }

    /**
     * 登录失败
     *
     * @param data
     */
    public void loginFailed(JSONObject data) {
        try {
            // Same envelope as loginSuccess, with LOGIN_FAILED.
            JSONObject result = new JSONObject();
            result.put("code", ResultCode.LOGIN_FAILED.getCode());
            result.put("data", data);

            MainActivity.sendMsgToJS(result);


        } catch (Exception e) {

            PlatformLog.e(e);
        }

    }

    /**
     * 支付成功
     *
     * @param data
     */
    public void paySuccess(JSONObject data) {
        try {
            // Same envelope again, with PAY_SUCCESS; payFailed below differs only in using
            // PAY_FAILED.
            JSONObject result = new JSONObject();
            result.put("code", ResultCode.PAY_SUCCESS.getCode());
            result.put("data", data);

            MainActivity.sendMsgToJS(result);


        } catch (Exception e) {

            PlatformLog.e(e);
        }

    }

    /**
     * 支付失败
     *
     * @param data
     */
    public void payFailed(JSONObject data) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", ResultCode.PAY_FAILED.getCode());
            result.put("data", data);

            MainActivity.sendMsgToJS(result);


        } catch (Exception e) {

            PlatformLog.e(e);
        }

    }

    /**
     * 渠道设备ID，这一版总是空
     *
     * @param activity
     * @return
     */
    public String getDeviceId(Activity activity) {
        return "";
    }


    /**
     * Accepts any object whose toString is JSON with a numeric type. Only types 1, 3, 4, 7, 11 and
     * 12 can yield a non-null reply. Every other type, null input and any parse failure return
     * null.
     */
    public JSONObject eventDispatcher(Object data) {

        try {
            PlatformLog.i("eventDispatcher1 " + data.toString());
            PlatformLog.i("eventDispatcher2 " + String.valueOf(data.getClass()));


            JSONObject jsonObj = new JSONObject(data.toString());

            JSONObject result = null;

            // A missing or non-numeric type throws here, and the whole request is dropped with a
            // null reply.
            int type = jsonObj.getInt("type");

            switch (type) {

                case 1: {//初始化
                    result = gamedreamerStart();

                }
                break;
                case 2: {//登录
                    gamedreamerLogin();
                }
                break;
                // Type 3 has no handling of its own; it falls through to type 4 and signs out.
                case 3://切换账号
                case 4: {//退出账号
                    result = loginOut();
                }
                break;
                case 5: {//客服中心

                    // getString coerces, so the payload under data may be a JSON string or a
                    // nested object; either way the handler receives its text and parses it again.
                    gameClientServer(jsonObj.getString("data"));
                }
                break;

                case 6: {//付款


                    pay(jsonObj.getString("data"));

                }
                break;

                case 7: {//CheckServer

                    // The request's data is not passed on; the handler gets an empty string.
                    result = gamedreamerCheckServer("");

                }
                break;

                case 8: {//会员中心

                    gamedreamerMemberCenter(jsonObj.getString("data"));


                }
                break;

                case 9: {//系统事件打点
                    gamedreamerEvent(jsonObj.getString("data"));
                }
                break;
                case 10: {//用户信息提交
                    commitUserInfo(jsonObj.getString("data"));
                }
                break;
                case 11: {//facebook分享
                    result = ShareLink(jsonObj.getString("data"));

                }
                break;
                case 12: {//分享图片
                    result = ShareImg(jsonObj.getString("data"));
                }
                break;
                case 13: {//分享图片到twitter
                    twitterShar(jsonObj.getString("data"));
                }
                break;
                // Type 14 has no case and falls to default, returning null like any unknown type.
                case 15: {//应用评分
                    AppStoreScore();
                }
                break;
                default:
                    break;

            }
            return result;

        } catch (Exception e) {

            PlatformLog.e(e);
        }

        return null;
    }


}
