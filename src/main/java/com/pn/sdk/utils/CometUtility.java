/*
 * Static helpers used across the SDK: URL encoding and decoding, MD5 hex digests and the request
 * signatures built on them, details of this app's package (version, label, signing-certificate
 * hash), opening a URI in a browser, and local file size and MD5 helpers. Every signature method
 * goes through md5, which returns lowercase hex, so any change to md5's output format changes
 * every signature. The public string fields are shared across the whole process with no
 * synchronization. The file helpers log each step through PnLog.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
	/**
	 * Uses the same short code form that LocaleConfigurationWrapper.getLocale accepts, where "en"
	 * maps to Locale.ENGLISH.
	 */
	public static String defaultLocale = "en";

	public static String tempCode = "";//临时变量，保存code
	public static String tempPhoneNumber = "";//临时变量，保存绑定手机的手机号码
	private static final String TAG = "SDK CometUtility";
	/**
	 * Returns "" for null or empty input and for any unexpected exception, but returns the
	 * unchanged input if UTF-8 is reported unsupported. Form encoding turns a space into '+', so
	 * "a b&c" becomes "a+b%26c".
	 */
	public static String urlencode(String value){
		//url 编码
		try {
			if(value != null && value.length() != 0)
				return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (Exception e){
			return "";
		}
		return "";
	}

	/**
	 * Works like urlencode with the same fallbacks. A malformed escape such as "%zz" raises
	 * IllegalArgumentException inside the try, so the caller gets "" rather than an exception.
	 */
	public static String urldecode(String value){
		//URL解码
		try {
			if(value != null && value.length() != 0)
				return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (Exception e){
			return "";
		}
		return "";
	}

	/**
	 * Hashes twice with MD5. The inner hash covers sign, roleId, deviceId, lang and roleName
	 * joined by '|', plus a fixed trailing segment. The outer hash covers that 32-character hex
	 * string with time appended in decimal. Field order and separators must match whatever checks
	 * the signature.
	 */
	public static String getBugReportSig(Context con, String roleId, String roleName, long time, String sign, String deviceId, String lang) {
		return CometUtility.md5(CometUtility.md5(sign + "|" + roleId + "|" + deviceId + "|" + lang + "|" + roleName + "|sHtsFhdssDF") + time);
	}

	/**
	 * Hex-encodes the MD5 of the string's UTF-8 bytes, giving 32 lowercase characters; a null
	 * argument throws NullPointerException. If MD5 or UTF-8 is missing, the checked exception is
	 * rethrown as an unchecked one.
	 */
	public static String md5(String s) {
		byte[] digest;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			digest = algorithm.digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("Huh, MD5 should be supported?", nsae);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hexString = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into the range 0..255, so (byte)0xF3 becomes
			// 243 rather than -13, and toHexString then yields "f3" instead of "fffffff3".
			int intb = b & 0xff;
			// Pads one-digit values so each byte takes exactly two characters, e.g. 10 gives "0a";
			// without the pad the digest would lose its fixed 32-character length.
			if (intb < 0x10) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(intb));
		}
		return hexString.toString();
	}

	/**
	 * Computes HMAC-SHA1 over the URL-decoded message. The HMAC key is not the raw key but the
	 * UTF-8 bytes of the 32-character hex text of md5(md5(key) + a fixed suffix). The Base64
	 * result is URL-encoded so it can go into a query. Returns "" if a checked exception is thrown
	 * before the Base64 step. A malformed escape in message throws IllegalArgumentException, which
	 * is not caught here.
	 */
	public static String getSig(String message, String key) {
		String result = "";

		try {
			String decoded = URLDecoder.decode(message, "UTF-8");

			key = md5(md5(key) + "dGjrdfdd");
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			// Base64.DEFAULT ends its output with a line terminator; trim removes it so it is not
			// URL-encoded into the signature as "%0A".
			result = Base64.encodeToString(mac.doFinal(decoded.getBytes("UTF-8")), Base64.DEFAULT).trim();

			result = URLEncoder.encode(result, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds the signature as the MD5 of key and message joined together, after URL-decoding the
	 * joined text, so key + "a%20b" and key + "a b" hash the same. The final encode leaves the hex
	 * unchanged, since 0-9 and a-f need no escaping. Returns "" only when UTF-8 is unsupported.
	 */
	public static String getWegamesSig(String key, String message) {
		String result = "";

		String text = key+message;
		try {
			text = URLDecoder.decode(text, "UTF-8");
			text = md5(text).trim();
			text = URLEncoder.encode(text, "UTF-8");

			result = text;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	//获取指定app版本号名称
	public static String getVersion(Activity activity){
		// Looks up this app's own package and falls back to "" when the lookup fails.
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	//获取指定app版本号
	public static int getVersionCode(Activity activity) {
		// Falls back to 0 when the lookup fails.
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	//获取app名字
	public static String getApplicationLabel(Activity activity){
		String label = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return (String) activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * 调用浏览器打开指定的地址
	 * @param activity
	 * @param uri
	 */
	public static void startBrower(Activity activity, Uri uri)
	{
		// Builds a VIEW intent that opens in a new task. For a URI whose scheme starts with
		// "file", it names the stock browser activity by class. Any other scheme is left to
		// whatever activity handles browsable links. The resolveActivity check turns the call into
		// a no-op when nothing on the device matches, instead of throwing
		// ActivityNotFoundException.
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String scheme = uri.getScheme();
		boolean isAndroidScheme = (scheme != null && scheme.startsWith(ContentResolver.SCHEME_FILE));
		if (isAndroidScheme) {
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		} else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		if (intent.resolveActivity(activity.getPackageManager()) != null) {//防止crash
			activity.startActivity(intent);
		}
	}

	//导入Facebook获取签名码
	public final static String getHashKey(Activity activity){
		// Returns the Base64 of the SHA-1 digest of the first signing certificate, with the
		// trailing newline that Base64.DEFAULT adds trimmed off; this is the key-hash form
		// Facebook asks to have registered. Returns "" when there are no signatures or when the
		// lookup or the digest fails.
		PackageInfo packageInfo = null;
		MessageDigest messageDigest = null;
		Signature[] signature = null;
		Signature sig = null;
		String key = "";
		try {
			//Return the global application package name.
			Log.i("bundleID", activity.getPackageName());
			packageInfo =activity.getPackageManager().getPackageInfo(activity.getPackageName(),PackageManager.GET_SIGNATURES);
			signature = packageInfo.signatures;
			if(signature.length>0){
				sig = signature[0];
				messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(sig.toByteArray());
				return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("facebook", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e("facebook", e.getLocalizedMessage());
		}
		return key;
	}


	public static String calcBind(String the_str) {
		// Appends a fixed suffix before hashing. Passing a fixed Locale keeps String.format from
		// depending on the device's locale settings.
		String md5 = md5(String.format(Locale.CHINESE, "%ssdJrdf", the_str));

		// Keeps 10 of the 32 hex characters, at indices 3 through 12, so a digest starting
		// "0123456789abcdef" yields "3456789abc".
		return md5.substring(3, 13);
	}

	private static String getFileInfoStr(File file,String md5){
		// Builds multi-line diagnostic text for a file: the passed-in value, its size, whether it
		// can be read, and its modification time. When a precondition fails, it returns a short
		// message instead.
		if(file == null)
			return "file is null!";
		if(!file.exists())
			return "file not exists!";
		if(!file.isFile())
			return "file is no File!";
		StringBuffer strBuffer = new StringBuffer("");
		strBuffer.append("\nIncomming value："+md5+"\n")
				.append("File size："+getFileSize(file)+"\n")
				.append("Can read："+file.canRead()+"\n")
				.append("File time："+new Date(file.lastModified()));

		return strBuffer.toString();
	}

	//返回文件大小
	private static long getFileSize(File file){

		// Returns -1 when the file is missing, is not a regular file, or its size cannot be read.
		// The channel is closed in finally so it is released even when size() throws.
		PnLog.d(TAG, "*** getFileSize() ***" );
		PnLog.d(TAG, "getFileSize()--> " + "开始获取文件大小" );

		FileChannel fileChannel = null;
		long fileSize = -1;

		try {
			if (file.exists() && file.isFile()) {
				FileInputStream fis = new FileInputStream(file);
				fileChannel = fis.getChannel();
				fileSize = fileChannel.size();

				PnLog.d(TAG, "getFileSize()--> SD中obb文件大小：" + fileSize);

				PnLog.d(TAG, "getFileSize()--> " + "结束获取文件大小" );

			} else {
				PnLog.d(TAG, "getFileSize()--> " + ("file doesn't exist or is not a file") );
			}
		} catch (IOException e) {
			PnLog.d(TAG, "getFileSize()--> " + "获得文件大小异常" );

			e.printStackTrace();
		}finally {
			if (fileChannel != null) {
				try {
					fileChannel.close();
					PnLog.d(TAG, "getFileSize()--> " + ("fileChannel close"));

				} catch (IOException e) {
					PnLog.d(TAG, "getFileSize()--> " + ("fileChannel close has exception!"));

					e.printStackTrace();
				}
			}
		}

		return fileSize;
	}

	//返回File 文件
	private static File getFile(String path){
		// Returns the File only when path is non-empty and names an existing regular file; a
		// directory or a missing path gives null.
		PnLog.d(TAG, "*** getFile() ***" );

		if (TextUtils.isEmpty(path)) {
			PnLog.d(TAG, "getFile()-->文件路径是空值！");
			return null;
		}

		File file = new File(path);
		if (file.exists() && file.isFile()) {
			PnLog.d(TAG, "getFile()-->文件存在" );
			return file;
		}else {
			PnLog.d(TAG, "getFile()-->文件不存在！" );
		}

		PnLog.d(TAG, "*** getFile() *** end" );

		return null;
	}

	//返回File的md5值
	private static String getFileMD5String(File file) {
		// Streams the file in 1 KB chunks so a large file is never held whole in memory. Returns
		// "" for a null or missing file and for any read or algorithm error.
		PnLog.d(TAG, "*** getFileMD5String() ***" );

		String resultMD5 = "";

		if (file == null || !file.exists()) {
			PnLog.d(TAG, "getFileMD5String()-->传递的file 不存在！");

			return resultMD5;
		}

		try {
			PnLog.d(TAG, "getFileMD5String()--> 开始解析");

			MessageDigest digester = MessageDigest.getInstance("MD5");
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] bytes = new byte[1024];
				int byteCount;
				// read returns -1 at end of file, which ends the loop. Only the bytes actually
				// read are fed to the digest, so a short final chunk adds no leftover data from
				// the previous read.
				while ((byteCount = fis.read(bytes, 0, bytes.length)) > 0) {
					digester.update(bytes, 0, byteCount);
				}
			}

			PnLog.d(TAG, "getFileMD5String()--> 结束解析");

			// An MD5 digest is always 16 bytes, so the null branch of bytesToHexString cannot be
			// reached from here.
			resultMD5 = bytesToHexString(digester.digest());

			return resultMD5;
		} catch (IOException e) {
			PnLog.d(TAG, "getFileMD5String()--> IOException e:");

			e.printStackTrace();

			return resultMD5;
		} catch (NoSuchAlgorithmException e) {
			PnLog.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");

			e.printStackTrace();

			return resultMD5;
		}

	}

	//转换byte数组为string
	public static String bytesToHexString(byte[] src) {
		// Uses the same two-digit lowercase encoding as md5, but returns null (not "") for a null
		// or empty array.
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Per the notes beside each constant, the 900xx codes concern the file size check and the
	 * 800xx codes concern the MD5 check.
	 */
	public static final String ERRO_CODE_INCOMING_SIZE = "90001";//请求报表时候传递的obb文件的大小
	private static final String ERRO_CODE_NO_OBB_FILE = "90002";//没有obb文件，汉子对应“file 不存在”
	private static final String ERRO_CODE_SD_OBB_FILE_SIZE_ERRO = "90003";//服务器端返回的size大小是负值，或者是0，或者是null
	private static final String ERRO_CODE_INCONSISTENT_SIZE = "90006";//传递的大小与SD中的Obb文件大小不一致
	public static final String MD5_ERRO_CODE_INCOMING_VALUE = "80001";//请求报表时候传递的obb文件的MD5值
	private static final String MD5_ERRO_CODE_NO_OBB_FILE = "80002";//MD5本地没有obb文件，汉子对应“file 不存在”
	private static final String MD5_ERRO_CODE_INCONSISTENT_MD5 = "80003";//传递的MD5与SD中的Obb文件MD5不一致
	private static final String MD5_ERRO_CODE_GET_OBB_MD5_VALUE = "80004";//获取本地Obb文件的MD5
	private static final String SUCCESS_CODE_INCOMING_SIZE_BIGER = "90004";//请求报表时候传递的obb文件的大小值大于SD卡中的obb文件大小
	private static final String SUCCESS_CODE_SD_OBB_SIZE_BIGER = "90005";//SD卡中的obb文件大小值大于请求报表时候传递的obb文件的大小
}
