/*
 * Static helpers for the app: date and money formatting, CRC32 hashing, space padding, package
 * version lookup, values kept in the default SharedPreferences, and one shared Toast and loading
 * dialog. Every preference getter and setter first calls initPrefs, so the static prefs field is
 * filled from whichever Context arrives first and then reused. The Toast and the loading dialog
 * are created once and reused. dismissLoading clears the dialog field, so the next showLoading
 * builds a fresh dialog.
 */
package com.tordano.netticket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.tordano.netticket.dialog.ProgressDialogFragment;
import com.tordano.netticket.view.CustomDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class AppUtils {
    /**
     * Assigned once by initPrefs and never replaced, so all later reads and writes use that
     * instance.
     */
    private static SharedPreferences prefs;
    /**
     * Reused by showToast: later messages swap the text of this one Toast instead of creating new
     * ones.
     */
    private static Toast toast = null;
    private static CustomDialog customDialog;
    /**
     * Set by showLoading and reset to null by dismissLoading; non-null means a dialog was built
     * and not yet dismissed.
     */
    private static ProgressDialogFragment loadingDialog;

    /**
     * 毫秒转换成日期时间格式
     *
     * @param time 毫秒
     * @return 返回日期时间字符串,格式为yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long time) {
        Date d = new Date(time);
        // A new formatter per call, using the device's default time zone, so the same millisecond
        // value gives different text in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    public static String formatCompactDateTime(long time) {
        Date d = new Date(time);
        // Same fields as formatDateTime without separators, e.g. 2016-01-01 04:36:05 becomes
        // 20160101043605.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        return s.format(d);
    }

    /**
     * 金额由分转换成元
     *
     * @param fen 以分计的金额
     * @return 保留两位小数的元,如250返回2.50
     */
    public static String formatYuan(int fen) {
        // Integer division gives whole yuan and the remainder, padded to two digits, gives fen:
        // 250 gives 2 and 50, so "2.50"; 5 gives "0.05".
        return String.format("%d.%02d", fen / 100, fen % 100);
    }


    /**
     * 计算CRC32
     *
     * @param str 源数据
     * @return 返回16进制的CRC32字符串
     */
    public static String crc32Hex(String str) {
        CRC32 crc32 = new CRC32();
        crc32.update(str.getBytes());
        // toHexString drops leading zeros, so the result can be shorter than 8 hex digits, e.g. a
        // CRC value of 0x0000ABCD gives "abcd".
        return Long.toHexString(crc32.getValue());
    }


    /**
     * 日期时间转成long类型的时间戳
     *
     * @param dateTime 时间格式:2016-01-01 04:36:05
     * @return 返回long类型的时间戳
     * @throws ParseException 格式转换异常
     */
    public static long parseDateTime(String dateTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parses in the default time zone, the inverse of formatDateTime; text whose start does
        // not fit the pattern throws ParseException.
        return sdf.parse(dateTime).getTime();
    }

    /**
     * 用空格补齐产品编号，使成为8位
     *
     * @param productNumber 产品编号
     * @return 返回8位产品编号
     */
    public static String padToEight(String productNumber) {
        // Appends one space per pass until the length reaches 8, e.g. "AB12" gains four spaces;
        // strings of 8 or more come back unchanged, and a null argument throws
        // NullPointerException here.
        int len = productNumber.length();
        if (len < 8) {
            while (len < 8) {
                StringBuffer sb = new StringBuffer();
                sb.append(productNumber).append(" ");
                productNumber = sb.toString();
                len = productNumber.length();
            }
        }
        return productNumber;
    }

    /**
     * 获取当前应用的版本名
     *
     * @param context 上下文
     * @return 返回版本名
     */
    public static String getVersionName(Context context) {
        // Returned only if the package lookup throws; otherwise the installed versionName replaces
        // it.
        String versionName = "V1.0.1";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 初始化prefs
     *
     * @param context 上下文
     */
    public static void initPrefs(Context context) {
        // Only the first call reads the store; later calls with any Context keep the cached
        // instance.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * 从prefs获取code
     *
     * @param context 上下文
     * @return 返回保存的code
     */
    public static String getCode(Context context) {
        initPrefs(context);
        // Returns null when nothing has been saved under "code"; getToken and getTel behave the
        // same for their keys.
        return prefs.getString("code", null);
    }

    /**
     * 将code写入prefs
     *
     * @param context 上下文
     * @param code    要保存的code
     */
    public static void setCode(Context context, String code) {
        initPrefs(context);
        // commit writes synchronously and blocks the caller until done; its boolean result is
        // ignored here, as in the other setters.
        prefs.edit().putString("code", code).commit();
    }

    /**
     * 从prefs获取token
     *
     * @param context 上下文
     * @return 返回保存的token
     */
    public static String getToken(Context context) {
        initPrefs(context);
        return prefs.getString("token", null);
    }

    /**
     * 将token写入prefs
     *
     * @param context 上下文
     * @param token   要保存的token
     */
    public static void setToken(Context context, String token) {
        initPrefs(context);
        prefs.edit().putString("token", token).commit();
    }

    /**
     * 从prefs获取手机号码
     *
     * @param context 上下文
     * @return 返回保存的tel
     */
    public static String getTel(Context context) {
        initPrefs(context);
        return prefs.getString("tel", null);
    }

    /**
     * 将手机号码写入prefs
     *
     * @param context 上下文
     * @param tel     手机号码
     */
    public static void setTel(Context context, String tel) {
        initPrefs(context);
        prefs.edit().putString("tel", tel).commit();
    }

    /**
     * 获取下载的id
     *
     * @param context 上下文
     * @return 返回下载ID
     */
    public static long getDownloadId(Context context) {
        initPrefs(context);
        // -1 marks that no download id has been stored yet.
        return prefs.getLong("DownloadId", -1);
    }


    /**
     * 写入下载ID
     *
     * @param context 上下文
     * @param id      下载ID
     */
    public static void setDownloadId(Context context, long id) {
        initPrefs(context);
        prefs.edit().putLong("DownloadId", id).commit();
    }

    /**
     * show出Toast
     *
     * @param context 上下文
     * @param info    消息
     */
    public static void showToast(Context context, String info) {
        // Null or empty messages are dropped without showing anything.
        if (info != null && info.length() > 0) {
            if (toast == null) {
                // The Toast keeps the Context of the first call for all later messages.
                toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
            } else {
                toast.setText(info);
            }
            toast.show();
        }
    }


    /**
     * 检测网络
     *
     * @param context 上下文
     * @return true 有网络连接
     */
    public static boolean checkNetwork(Context context) {
        Log.i("tag", "checkNetwork: 网络检查");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example with
        // radios off.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            Log.i("", "checkNetwork: 没有网络");
            showToast(context, "网络连接不可用,请打开WiFi或者移动数据网络");
            return false;
        }
        // A network can exist while not available or not yet connected; both cases show the same
        // toast and return false, as the null case does.
        if (!activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {
            showToast(context, "网络连接不可用,请打开WiFi或者移动数据网络");
            return false;
        }
        return true;
    }

    /**
     * 授权文件权限
     *
     * @param path 文件路径
     */
    public static void chmodPath(String path) {
        // Runs chmod as a separate process; 755 gives the owner read, write and execute, and
        // everyone else read and execute.
        String[] command = {"chmod", "755", path};
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(command);
            // Blocks the caller until chmod exits; the exit code is not checked, so a failed chmod
            // goes unnoticed.
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e)

        {
            e.printStackTrace();
        }
    }

    /**
     * 获取versionCode
     *
     * @param context 上下文
     * @return 获取当前应用的versionCode
     */
    public static int getVersionCode(Context context) {
        // -1 is returned when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }


    /**
     * 将头像地址写入prefs
     *
     * @param context    上下文
     * @param headimgurl 头像的地址
     */
    public static void setHeadImgUrl(Context context, String headimgurl) {
        initPrefs(context);
        prefs.edit().putString("headimgurl", headimgurl).commit();

    }

    /**
     * 将email写入prefs
     *
     * @param email 邮箱
     */
    public static void setEmail(Context context, String email) {
        initPrefs(context);
        prefs.edit().putString("email", email).commit();
    }

    /**
     * 将支付code写入prefs
     *
     * @param payCode 支付code
     */
    public static void setPayCode(Context context, int payCode) {
        initPrefs(context);
        prefs.edit().putInt("paycode", payCode).commit();
    }

    /**
     * 获取支付code
     *
     * @param context 上下文
     * @return 标志
     */
    public static int getPayCode(Context context) {
        initPrefs(context);
        // -1 when no pay code has been stored.
        return prefs.getInt("paycode", -1);
    }

    /**
     * 显示dialogFragement
     *
     * @param context 上下文
     */
    public static void showLoading(Context context) {
        // Built once and not cancelable, so back presses and outside touches do not close it; only
        // dismissLoading does.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setCancelable(false);
        }
        // The cast requires an Activity Context, otherwise ClassCastException; a finishing
        // Activity is skipped so no dialog is attached while it is torn down.
        if (!((Activity) context).isFinishing()) {
            // Keeps repeated showLoading calls from showing the same fragment twice.
            if (!loadingDialog.isVisible()) {
                loadingDialog.show(((Activity) context).getFragmentManager(), "dialog");
            }
        }
    }


    /**
     * 关闭dialogFragment
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a new fragment instead of
            // reshowing the dismissed one.
            loadingDialog = null;
        }
    }


    /**
     * 隐藏dialog
     */
    public static void dismissCustomDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            // Reset to null so a second call does nothing.
            customDialog = null;
        }
    }

    /**
     * 将isFinish标志写入prefs
     *
     * @param context  上下文
     * @param isFinish 标志
     */
    public static void setFinished(Context context, boolean isFinish) {
        initPrefs(context);
        prefs.edit().putBoolean("isFinish", isFinish).commit();
    }

}
