/*
 * Splash-screen activity that asks for storage permission at runtime before launching
 * MainActivity. requestPermission collects the ungranted permissions into mCheckPermissions and
 * asks the system for them after a one-second timer. onRequestPermissionsResult removes the
 * granted ones, then asks again, starts the game, or shows a refusal dialog. The dialog either
 * opens the app's settings page, whose return onActivityResult handles by rechecking the list, or
 * starts the game anyway. startGame launches MainActivity and finishes this activity.
 */
package com.torvinor.beetle.game.cocos2d;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvinor.beetle.MainActivity;
import com.torvinor.beetle.game.tools.PlatformLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import tw.phoenix.game.and.mxgl.R;

public class RequestPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "RequestPermissionActivity";

    private View main;
    /**
     * Because this flag is static, it outlives activity re-creation within the process. Combined
     * with the test in onCreate, the request runs whenever there is no saved state. It also runs
     * on the first creation in the process even when state is being restored.
     */
    private static boolean firstCreate = true;
    private static final int REQUEST_SETTING = 110;
    private static final int REQUEST_PERMISSIONS = 2;
    public static boolean isNative;
    private List<String> mCheckPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        main = getLayoutInflater().inflate(R.layout.splashscreen, null);
        // The splash view is shown immersive with the navigation bar hidden. hideNavigationBar
        // adds more flags whenever the window gains focus.
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(main);

        PlatformLog.i( "创建权限请求弹窗" );

        if (firstCreate || savedInstanceState == null) {
            firstCreate = false;
            requestPermission();
        }
    }

    //启动AppActivity
    private void startGame() {

        Intent intent = new Intent();
        intent.setClass(RequestPermissionActivity.this, MainActivity.class);
        startActivity(intent);

        PlatformLog.i( "启动 AppActivity" );

        finish();
    }

    //申请所需要的权限
    private void requestPermission() {

        // Below M, permissions are granted at install time, so the game starts at once without any
        // prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startGame();
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mCheckPermissions.add(permission);
            }
        }

        if (mCheckPermissions.size() > 0) {

            // The system request is delayed by 1000 ms on a Timer thread. The task cancels its own
            // timer, so the thread ends after this single run.
            final Timer timer = new Timer("requestPermission");

            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    ActivityCompat.requestPermissions(
                            RequestPermissionActivity.this,
                            mCheckPermissions.toArray(new String[mCheckPermissions.size()]),
                            REQUEST_PERMISSIONS
                    );
                    timer.cancel();
                }
            },1000);
         } else {

            startGame();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored.
        if (requestCode == REQUEST_PERMISSIONS) {

            PlatformLog.i(TAG , "onRequestPermissionsResult--requestCode:" + requestCode
                    + ",grantResults length:" + grantResults.length);

            // Results are walked in order. The first denied permission shows the refusal dialog
            // and returns, so later results are never handled. Both rationale branches lead to the
            // same dialog and differ only in the logged message.
            for (int i = 0 ;i<permissions.length;i++) {

                if (grantResults[i] ==  PackageManager.PERMISSION_GRANTED) {

                    PlatformLog.i( "允许了权限 ：" + permissions[i] );

                    mCheckPermissions.remove(permissions[i]);
                } else {

                    //找到权限说明用户点击了拒绝请求权限
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        //说明用户选择了禁止不再询问

                        PlatformLog.i("用户选择了禁止不再询问 ：" + permissions[i]);
                        onRefusePermission();
                    } else {
                        //选择禁止

                        PlatformLog.i("选择禁止 ：" + permissions[i]);

                        //用户拒绝了请求
                        onRefusePermission();
                    }
                    return;
                }
            }
            //说明权限都申请成功
            if (mCheckPermissions.size() > 0) {
                requestPermission();
            } else {
                startGame();
            }
        }
    }

    /**
     * The positive button opens this app's details page in system settings with REQUEST_SETTING,
     * so the return lands in onActivityResult. The negative button starts the game without the
     * permission.
     */
    private void onRefusePermission() {
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("友情提示")
                .setMessage("沒有開啟必需權限,可能導致遊戲無法正常運行,您可以選擇前往設置,或嘗試直接進入")
                .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Uri uri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        startActivityForResult(intent, REQUEST_SETTING);

                    }
                })
                .setNegativeButton("直接進入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        startGame();
                    }
                })
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, the list is rechecked. Permissions that are still missing are
        // requested again, which can lead back to this dialog; otherwise the game starts.
        if (requestCode == REQUEST_SETTING) {
            checkPermission();
            if (mCheckPermissions.size() > 0) {
                requestPermission();
            } else {
                startGame();
            }
        }
    }

    private void checkPermission() {

        // The entries are removed through the iterator, which avoids a
        // ConcurrentModificationException while walking the list.
        ListIterator<String> iterator = mCheckPermissions.listIterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            int checkPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    permission);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
    }

    /**
     * 隐藏导航栏
     */
    public void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // From KitKat on, the sticky immersive flag makes the bars hide again after a swipe
        // reveals them. Older versions get the low-profile flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time the window regains focus, for example after the
        // permission prompt or the refusal dialog closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

}
