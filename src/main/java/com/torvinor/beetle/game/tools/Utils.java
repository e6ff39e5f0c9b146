package com.torvinor.beetle.game.tools;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.torvinor.beetle.game.interfaces.OnResultCallback;
import com.torvinor.beetle.game.other.ResultCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public  class Utils extends Handler {

    private Utils(){
        System.out.println("Singleton has loaded");
    }

    //使用静态内部类加载单例对象
    private static class UtilsHolder{
        private static Utils instance = new Utils();
    }

    public static final Utils getInstance(){
        return UtilsHolder.instance;
    }

    public void callBackResult(String message, OnResultCallback onResultCallback){
        try{
            PlatformLog.d("callBackResult = " + message);
            if(onResultCallback==null){
                PlatformLog.d("callBackResult callback is null");
            }else {
                PlatformLog.d("callBackResult callback is not null");
            }
            onResultCallback.onResult(message);
        }catch (Exception e){
            PlatformLog.e(e);
        }
    }
    public void callBackResult(ResultCode resultCode,JSONObject data,OnResultCallback onResultCallback){
        String str = getCommonResult(resultCode,data);
        callBackResult(str,onResultCallback);
    }

    public void callBackResult(ResultCode resultCode,JSONArray data,OnResultCallback onResultCallback){
        String str = getCommonResult(resultCode,data);
        callBackResult(str,onResultCallback);
    }

    public String getCommonResult(ResultCode resultCode,JSONArray data){
        JSONObject result = null;
        try{
            result = new JSONObject();
            result.put("state_code",resultCode.getCode());
            result.put("msg",resultCode.getMessage());
            result.put("data",data);
        }catch (Exception e){
            PlatformLog.e(e);
        }
        return result.toString();
    }

    public String getCommonResult(ResultCode resultCode,JSONObject data){
        JSONObject result = null;
        try{
            result = new JSONObject();
            result.put("state_code",resultCode.getCode());
            result.put("msg",resultCode.getMessage());
            result.put("data",data);
        }catch (Exception e){
            PlatformLog.e(e);
        }
        return result.toString();
    }

    public static String getDeviceID(Context context){
        generateOpenUDIDInContext(context);
        return deviceId;
    }

    public static String deviceId;

    private static void generateOpenUDIDInContext(Context context) {
        generateIMEI(context);
        PlatformLog.i("Utils DeviceID IMEI","Device id is "+ deviceId);
        if (deviceId == null) {
            generateMAC(context);
            PlatformLog.i("Utils DeviceID MAC","Device id is "+ deviceId);
            if (deviceId == null) {
                generateSerialNo(context);
                PlatformLog.i("Utils DeviceID SerialNo","Device id is "+ deviceId);
                if (deviceId == null) {
                    getAndroid(context);
                    PlatformLog.i("Utils DeviceID getAndroid","Device id is "+ deviceId);
                    if (deviceId == null) {
                        generateRandomNumber();
                        PlatformLog.i("Utils DeviceID RandomNumber","Device id is "+ deviceId);
                    }
                }
            }
        }
    }

    private static void generateIMEI(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有读取电话状态的权限时不获取IMEI
                return;
            }
            final String tmDevice =tm.getDeviceId();
            if (null!=tmDevice && !"".equals(tmDevice)) {
                if(!tmDevice.substring(0,3).equals("000")&&!"02:00:00:00:00:00".equals(tmDevice)){

                    deviceId = tmDevice;
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }

    private static void generateMAC(Context context) {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        final String macAddress = info.getMacAddress();
        if (null!=macAddress && !"".equals(macAddress)) {
            if(!"02:00:00:00:00:00".equals(macAddress)){
                deviceId = macAddress;
            }
        }
    }

    private static void generateSerialNo(Context context) {

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            final String serial = (String) get.invoke(c, "ro.serialno", "unknown");
            if (null!=serial && !"".equals(serial)) {
                if(!"unknown".equalsIgnoreCase(serial)){
                    deviceId = serial;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    private static void generateBlueToothId(Context context) {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();  //获取本地蓝牙适配器，即蓝牙设备
        if (adapter != null) {  //判断设备是否支持蓝牙
            final String bluetoothID = adapter.getAddress();
            if (null!=bluetoothID && !"".equals(bluetoothID)) {
                if(!"02:00:00:00:00:00".equals(bluetoothID)){
                    deviceId = bluetoothID;
                }
            }
        }
    }


    private static void generateRandomNumber() {
        //deviceId生成
        deviceId = "Acmeplay"+UUID.randomUUID().toString()+'\u0002'+'\u0002';
    }
    private static void getAndroid(Context context) {
        //获取android_id
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getObbFilepath(Context context){
        String filepath = "";
        try{
            String packname = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packname, 0);
            int versionCode = packageInfo.versionCode;
            filepath = context.getObbDir().getPath()+File.separator+"main."+versionCode+"."+packname+".obb";
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            PlatformLog.e("getFilepath fail");
        }
        return filepath;
    }

    @Override
    public void publish(LogRecord record) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void close() {

    }

    public static boolean delFile(File file){
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        }

        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delFile(f);
            }
        }

        return file.delete();
    }

    /**
     * 创建目录
     */
    public String createDir(String destDirName) {

        String resultDir = destDirName;
        try {

            File file = new File(destDirName);
            File parentFile = file.getParentFile();
            //如果父级目录存在
            if (parentFile.exists()) {
                file.mkdir();
                resultDir = file.getAbsolutePath();
            } else {
                String parentStr = file.getParentFile().getAbsolutePath();
                //先创建最上层目录
                createDir(parentStr);
                file.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultDir;
    }

    /**
     * 复制单个文件
     *
     * @param oldPathFile 准备复制的文件源
     * @param newPathFile 拷贝到新绝对路径带文件名
     */
    public void copyFile(String oldPathFile, String newPathFile) {

        try {

            File temp = new File(oldPathFile);
            if (temp.exists()) {
                File newFile = new File(newPathFile);
                File parentFile = newFile.getParentFile();
                if (parentFile.exists()) {
                    newFile.createNewFile();
                } else {
                    //避免没有已创建父级目录的情况
                    String parentPath = parentFile.getAbsolutePath();
                    Utils.getInstance().createDir(parentPath);
                    newFile.createNewFile();
                }

                try (FileInputStream in = new FileInputStream(temp);
                     FileOutputStream out = new FileOutputStream(newFile)) {
                    int c;
                    byte[] buffer = new byte[1024];

                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     */
    public void copyFolder(String oldPath, String newPath) {

        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File a = new File(oldPath);
            String[] file = a.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName())) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();

        }

    }

}
