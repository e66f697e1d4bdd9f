/*
 * Static helpers shared across screens: dialog window sizing and bottom placement, a 1000 ms click
 * guard, two-decimal BigDecimal arithmetic, text formatting of amounts, file sizes and dates,
 * file-name and input-format checks by regular expression, and decoding of backslash escapes. Most
 * methods are independent and stateless. The exceptions are the click guard, which keeps the last
 * accepted click time in a static field, and the two-button dialog, which keeps one static builder
 * and one static listener. Callers must register that listener through setOnButtonClickListener
 * before a dialog button is tapped, because each button reports its label to it. getGapCount
 * relies on compare_date to order its two dates, and nYr_HH relies on hour for zero padding.
 */
package com.fenlenor.tjej.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.application.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类
 */
public class Util {

    /**
     * Builder of the dialog currently or last opened by show_button_Dialog; it is kept static so a
     * later call can see whether that dialog is still showing and skip opening another.
     */
    private static BaseDialog.Builder button_Dialog;

    /**
     * 获取项目在SD卡中的目录
     */
    public static String getInnerSDCardPath() {
        // Uses the app-specific external files directory when external storage is mounted and that
        // directory is available, and internal storage otherwise; in all three branches the result
        // ends with "Documents/", and the directory itself is not created here.
        String path;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = MyApplication.getContext().getExternalFilesDir(null);
            // getExternalFilesDir can return null even when the state reads mounted, so this check
            // keeps the next line from dereferencing null.
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "Documents/";
            } else {
                path = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Documents/";
            }
        } else {
            path = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Documents/";
        }
        return path;
    }

    public static void setDialogWindow(Activity mContext, Dialog dialog, double width) {
        // Width is a fraction of the display width: width 0.8 on a 1080 px wide display sets
        // p.width to 864. Height is left as the dialog already had it.
        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        int windowsWidth = d.getWidth();
        p.width = (int) (windowsWidth * width);    //宽度为屏幕宽度*参数1
        dialog.getWindow().setAttributes(p);//设置生效
        // A ColorDrawable with color 0 is fully transparent, so only the dialog layout's own
        // background shows, without the default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 底部本层弹出
     */
    public static void setDialogWindowBottom(Activity mContext, Dialog dialog, double height) {
        // Same sizing idea as setDialogWindow, but the dialog is pinned to the bottom edge at full
        // display width and uses the menu_animation style for entry and exit.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//弹出单独设置
        window.setWindowAnimations(R.style.menu_animation);
        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        int windowsWidth = d.getWidth();
        p.width = windowsWidth;//宽度为屏幕宽度
        // Passing -1 keeps the dialog's current height; any other value is a fraction of display
        // height, so 0.5 on a 2000 px tall display gives 1000.
        if (height != -1) {
            p.height = (int) (d.getHeight() * height);
        }
        dialog.getWindow().setAttributes(p);//设置生效
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 判断activity是否已被销毁
     *
     * @param activity
     * @return true:已销毁
     */
    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so one call covers the null check and the
        // finishing/destroyed checks before the activity is touched.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击防护机制
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000; //间隔时间毫秒（在这个时间段内不能重复点击）
    /**
     * Time of the last click accepted by isFastClick. It is static and shared by every caller, so
     * an accepted tap on one view also blocks a tap on another view within the interval.
     */
    private static long lastClickTime = 0;

    /**
     * 距上次有效点击是否已超过间隔时间
     *
     * @return true 不是重复点击
     */
    public static boolean isFastClick() {
        // Returns true and records the time only when at least MIN_CLICK_DELAY_TIME ms have passed
        // since the last accepted click; rejected clicks do not move the window. After a click
        // accepted at t, a click at t+600 returns false and one at t+1000 returns true. The first
        // call returns true because lastClickTime starts at 0.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * 将格式为2017-12-12 00:00:00的时间字符串转为时间戳
     *
     * @param dateStr 要转换的时间字符串
     */
    public static long TimeToTimeStamp(String dateStr) {
        // Parsed in the device's default time zone. Text that does not match the pattern yields 0
        // instead of an exception, so 0 also stands for a failed parse.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            Date date = formatter.parse(dateStr);
            time = date.getTime();
        } catch (ParseException e) {

        }
        return time;
    }

    /**
     * 获取跳转的intent
     *
     * @param activity
     * @param postcard
     * @return
     */
    public static Intent resultIntent(Activity activity, Postcard postcard) {
        // completion fills in the postcard's destination class from ARouter's route table, so it
        // must run before getDestination is read. The postcard's extras are then copied into the
        // Intent so the target receives the same parameters.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        return intent;
    }

    /**
     * 提供（相对）精确的加法运算。
     *
     * @param value1 被加数
     * @param value2 加数
     * @return 两个参数的和
     */
    public static double add(double value1, double value2) {
        // Going through Double.toString makes each BigDecimal hold the short decimal text of the
        // double rather than its exact binary expansion. For example, 0.1 + 0.2 becomes 0.30 and
        // returns 0.3 rather than 0.30000000000000004. The sum is rounded HALF_UP to two decimals.
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        BigDecimal bigDecimal = b1.add(b2).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 提供（相对）精确的加法运算。
     */
    public static double add(double value1, String value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        // An empty string counts as 0. Any other text must be a valid number, or
        // Double.parseDouble throws NumberFormatException to the caller.
        Double dou2d = Double.parseDouble(value2.equals("") ? "0" : value2);
        BigDecimal b2 = new BigDecimal(Double.toString(dou2d));
        BigDecimal bigDecimal = b1.add(b2).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     * 小数点后保留两位
     *
     * @param value1 被乘数
     * @param value2 乘数
     * @return 两个参数的积
     */
    public static double mul(double value1, double value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        // The exact product is rounded HALF_UP to two places. mul(1.005, 1) gives 1.01, because
        // the decimal text 1.005 is multiplied rather than its binary value.
        BigDecimal bigDecimal = b1.multiply(b2).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 提供（相对）精确的减法运算。
     * 小数点后保留两位
     *
     * @param value1 被减数
     * @param value2 减数
     * @return 两个参数的差
     */
    public static double sub(double value1, double value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        // Same decimal-text approach as add; sub(1.1, 0.22) gives exactly 0.88.
        BigDecimal bigDecimal = b1.subtract(b2).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 只保留两位小数
     */
    public static String keepDecimal(String str) {
        try {
            // Both the empty string and the text "null" come back as an empty string. A numeric
            // string is formatted with exactly two decimals, so "1" becomes "1.00" and "3.14159"
            // becomes "3.14".
            if (str.equals("") || str.equals("null")) {
                str = "";
            } else {
                Double dou = Double.parseDouble(str);
                DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
                str = df.format(dou);
            }
            return str;
        } catch (NumberFormatException e) {

        }
        // Reached only when parsing throws: the input is returned unchanged, so "abc" stays "abc".
        return str;
    }

    /**
     * 处理字符串：当文字个数超过规定字数隐藏并...
     */
    public static String handleText(String str, int length) {
        // Null and empty strings are returned as they are. Longer text keeps its first length
        // characters plus "...", so ("abcdef", 3) gives "abc..."; the ellipsis comes on top of
        // length and is not counted in it.
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            if (str.length() > length) {
                return str.substring(0, length) + "...";
            } else {
                return str;
            }
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * 项目中用于设置软键盘大小
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 and becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dp2px with the same rounding: 28 px at density 2.75 is about 10.18 and
        // becomes 10.
        return (int) (pxValue / scale + 0.5f);
    }

    //沉浸式状态黑色的设置
    public static void setBlackStatusBar(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE clears earlier fullscreen or layout flags on the decor view, so
        // content sits below a normal status bar.
        int option = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(option);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * 判断文件的大小
     */
    public static String ConvertFileSize(String file_size) {
        // Only the empty string is handled here. Other text goes to Long.parseLong, which throws
        // NumberFormatException if it is not a whole number.
        if (file_size.equals("")) {
            return "";
        }
        long B = Long.parseLong(file_size);
        long KB = 1024;
        long MB = KB * KB;
        long GB = MB * KB;

        DecimalFormat df = new DecimalFormat("#0.00");
        // Anything under 1 MB is shown in KB, even values under 1 KB. So 512 gives "0.50KB", 1536
        // gives "1.50KB", 1048576 gives "1.00MB", and 0 gives "0B".
        if (B == 0) {
            return "0B";
        } else if (B < MB) {
            return df.format((double) B / KB) + "KB";
        } else if (B < GB) {
            return df.format((double) B / MB) + "MB";
        } else {
            return df.format((double) B / GB) + "GB";
        }

    }

    /**
     * 计算8位随机数
     */
    public static int randomNumber() {
        Random random = new Random();
        // nextInt(90000000) yields 0 to 89999999, so adding 10000000 gives 10000000 to 99999999,
        // which is always exactly eight digits.
        int randomNum = random.nextInt(90000000) + 10000000;
        return randomNum;
    }

    /**
     * 判断是不是图片
     */
    public static boolean Image(String files) {
        // find with a trailing $ checks only the end of the name, and .+ needs at least one
        // character before the extension. The dot in front of each extension is unescaped, so it
        // matches any character. Only the all-upper and all-lower spellings listed match, so
        // ".Jpg" does not.
        Pattern pattern = Pattern.compile(".+(.JPEG|.jpeg|.JPG|.jpg|.PNG|.png|.bmp|.BMP|.gif|.GIF)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是cad
     */
    public static boolean Dwg(String files) {
        // Same matching as Image, for names ending in DWG or dwg.
        Pattern pattern = Pattern.compile(".+(.DWG|.dwg)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是Doc文档
     */
    public static boolean Doc(String files) {
        Pattern pattern = Pattern.compile(".+(.DOC|.doc|.DOCX|.docx)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是表格
     */
    public static boolean Excel(String files) {
        Pattern pattern = Pattern.compile(".+(.XLS|.xls|.XLSX|.xlsx)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是ppt
     */
    public static boolean Ppt(String files) {
        Pattern pattern = Pattern.compile(".+(.PPT|.ppt|.PPTX|.pptx|.PPS|.pps)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是pdf
     */
    public static boolean Pdf(String files) {
        Pattern pattern = Pattern.compile(".+(.PDF|.pdf)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是zip和rar
     */
    public static boolean Zip(String files) {
        // Unlike the neighbouring checks, only the lower-case zip and rar endings match here.
        Pattern pattern = Pattern.compile(".+(.zip|.rar)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是txt
     */
    public static boolean Txt(String files) {
        Pattern pattern = Pattern.compile(".+(.TXT|.txt)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是视频
     */
    public static boolean MP4(String files) {
        // Video endings, each listed in all upper or all lower case only.
        Pattern pattern = Pattern.compile(".+(.AVI|.avi|.MKV|.mkv|.MOV|.mov|.MP4|.mp4|.RMVB|.rmvb)$");
        Matcher matcher = pattern.matcher(files);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是https
     */
    public static boolean isHttps(String https) {
        Pattern pattern = Pattern.compile("^https://.*$");
        Matcher matcher = pattern.matcher(https);
        return matcher.matches();
    }

    /**
     * 验证手机号格式
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Accepts exactly 11 digits starting with 1, such as 13800000000. A null or empty
                // value returns false without reaching the regex.
                String regex = "^((1[0-9]))\\d{9}$";
                flag = phoneNumber.matches(regex);
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证密码格式（8-16位，需同时包含字母和数字）
     */
    public static boolean Verify_password(String pass) {
        boolean flag = false;
        int chatSum = 0;
        try {
            // A null password makes length() throw. The exception is swallowed, chatSum stays 0,
            // and the method returns false.
            chatSum = pass.length();
        } catch (Exception e) {
        }
        if (chatSum >= 8 && chatSum <= 16 && !TextUtils.isEmpty(pass)) {
            // matches tests the whole string against either alternative. So besides the 8 to 16
            // length, the password needs at least one ASCII letter and one digit in any order:
            // "abcd1234" passes and "abcdefgh" fails.
            String regex = "^(.*[a-zA-Z]+.*)(.*[0-9]+.*)|(.*[0-9]+.*)(.*[a-zA-Z]+.*)$";
            flag = pass.matches(regex);    //数字与字母组合,或 字母与数字组合
        }
        return flag;
    }

    /**
     * 判断是否为昵称
     */
    public static boolean isNick(String nickName) {
        // One to ten characters, each a CJK ideograph in the \x{4e00}-\x{9fa5} range, an ASCII
        // letter, a digit or an underscore; spaces and other punctuation fail.
        String eL = "^([\\x{4e00}-\\x{9fa5}a-zA-Z0-9_]){1,10}$";
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(nickName);
        return m.matches();
    }

    public static boolean isUserName(String nickName) {
        // A leading ASCII letter followed by 5 to 19 letters, digits or underscores, so 6 to 20
        // characters in all. "abc123" passes; "1abcde" and "abc12" fail.
        String eL = "^(?![\\d]+$)(?![_]+$)[a-zA-Z]([a-zA-Z0-9_]){5,19}$";
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(nickName);
        return m.matches();
    }

    /**
     * 弹出Dialog时设置窗口大小与动画效果
     * 移动dialog出现的动画效果
     * 要不要修改大小
     */
    public static void setDialogAttributes(Activity activity, Dialog dialog, double width) {
        // Same width rule as setDialogWindow, plus the menu_animation style; the position is left
        // to the dialog's existing gravity.
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.menu_animation);//弹出单独设置
        window.setBackgroundDrawable(new ColorDrawable(0));
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        int windowsWidth = d.getWidth();
        p.width = (int) (windowsWidth * width);    //宽度为屏幕宽度*参数1
        dialog.getWindow().setAttributes(p);//设置生效
    }

    /**
     * 获取需要的时间 非UTC时间
     * 格式 yyyy-MM-dd HH:mm:ss
     * 2022-06-25T13:36:31Z
     */
    public static String parseUTCtoDate(String utcDateStr) throws ParseException {
        // The quoted 'T' and 'Z' are literals and this parser is set to GMT, so the input is read
        // as UTC. The result is printed by a formatter in the device's default zone, so 13:36:31Z
        // shows as 21:36:31 on a UTC+8 device. Text in another shape throws ParseException to the
        // caller.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date gpsUTCDate = utcFormat.parse(utcDateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(gpsUTCDate);
        SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return localFormater.format(calendar.getTime());
    }

    /**
     * string转int
     */
    public static int convertInt(String str) {
        try {
            // Empty, "null" and non-integer text all give 0, including decimals such as "12.5", so
            // 0 also stands for unparseable input.
            if (str.equals("") || str.equals("null")) {
                return 0;
            } else {
                int str1 = Integer.parseInt(str);
                return str1;
            }

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param s
     * @param e
     * @return
     * @func 计算时间差
     */
    public static int getGapCount(String s, String e) {
        // compare_date puts the earlier date first, so the count never goes negative: the 1st and
        // 31st of one month give 30 in either order. If either string fails to parse, compare_date
        // returns s twice and the result is 0.
        String startTime = compare_date(s, e, false);
        String endTime = compare_date(s, e, true);
        int gapCount = 0;
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = simpleFormat.parse(startTime);
            Date endDate = simpleFormat.parse(endTime);
            Calendar startDay = Calendar.getInstance();
            startDay.setTime(startDate);
            startDay.set(Calendar.HOUR_OF_DAY, 0);
            startDay.set(Calendar.MINUTE, 0);
            startDay.set(Calendar.SECOND, 0);
            startDay.set(Calendar.MILLISECOND, 0);
            Calendar endDay = Calendar.getInstance();
            endDay.setTime(endDate);
            endDay.set(Calendar.HOUR_OF_DAY, 0);
            endDay.set(Calendar.MINUTE, 0);
            endDay.set(Calendar.SECOND, 0);
            endDay.set(Calendar.MILLISECOND, 0);
            // 时间间隔天数
            return (int) Math.round((endDay.getTime().getTime() - startDay.getTime().getTime()) / (double) (1000 * 3600 * 24));
        } catch (ParseException e1) {
            return gapCount;
        }
    }

    /**
     * @param from_date
     * @param to_date
     * @param check     true取大    false取小
     * @return
     * @func 比较两个日期，取较大或较小的一个
     */
    public static String compare_date(String from_date, String to_date, boolean check) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = df.parse(from_date);
            dt2 = df.parse(to_date);
            // Equal dates, and strings that fail to parse, both return from_date whatever check
            // is.
            if (dt1.getTime() > dt2.getTime()) {
                if (check) {
                    return from_date;
                } else {
                    return to_date;
                }
            } else if (dt1.getTime() < dt2.getTime()) {
                if (check) {
                    return to_date;
                } else {
                    return from_date;
                }
            } else {
                return from_date;
            }
        } catch (ParseException exception) {

        }
        return from_date;
    }

    /**
     * 验证时间大小
     * return 1-开始日期大于结束日期
     * 2-开始日期等于结束日期
     * 3-开始日期小于结束日期
     */
    public static int getTimeCompareSize(String beforedata, String paramDate) {
        // Returns 1 when paramDate is before beforedata, 2 when they are equal and 3 when it is
        // after. If either fails to parse, it returns 0. parse ignores any text after the
        // yyyy-MM-dd part, so times of day are not compared.
        int i = 0;//1-小；2-相等；3-大
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date bt = sdf.parse(beforedata);
            java.util.Date et = sdf.parse(paramDate);
            if (et.getTime() < bt.getTime()) {
                i = 1;
            } else if (et.getTime() == bt.getTime()) {
                i = 2;
            } else if (et.getTime() > bt.getTime()) {
                i = 3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 验证具体时间大小
     * return 1-开始时间大于结束时间
     * 2-开始时间等于结束时间
     * 3-开始时间小于结束时间
     */
    public static int getTimeCompareSizes(String beforedata, String paramDate) {
        // Same result codes as getTimeCompareSize but compared to the minute; seconds after the
        // minute, if present, are ignored by parse.
        int i = 0;//1-小；2-相等；3-大
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date bt = sdf.parse(beforedata);
            Date et = sdf.parse(paramDate);
            if (et.getTime() < bt.getTime()) {
                i = 1;
            } else if (et.getTime() == bt.getTime()) {
                i = 2;
            } else if (et.getTime() > bt.getTime()) {
                i = 3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 格式化中文格式时间
     * 年月日 2020年10月31日
     * 月日 10-31
     * 年-月-日 2020-10-31
     */
    public static String nYr_HH(String date, String forma) {
        // The text "null" and the empty string give an empty result before any parsing.
        if (date.equals("null")) {
            return "";
        }
        if (date.equals("")) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = "";
        try {
            Date d;
            // A full date-time is tried first and a date-only string second. If both fail, the
            // outer catch returns an empty string.
            try {
                d = sdf.parse(date);
            } catch (ParseException e) {
                d = sdf1.parse(date);
            }
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(d);
            // Calendar.MONTH is zero-based, hence the +1. A forma other than the three listed
            // leaves newDate empty. The 年月日 form ends with a trailing space, and the 5th of March
            // gives "03-05" for 月日.
            if (forma.equals("年月日")) {
                newDate = nowCal.get(Calendar.YEAR) + "年" + hour(nowCal.get(Calendar.MONTH) + 1) + "月" + hour(nowCal.get(Calendar.DAY_OF_MONTH)) + "日 ";
            } else if (forma.equals("月日")) {
                newDate = hour(nowCal.get(Calendar.MONTH) + 1) + "-" + hour(nowCal.get(Calendar.DAY_OF_MONTH));

            } else if (forma.equals("年-月-日")) {
                newDate = nowCal.get(Calendar.YEAR) + "-" + hour(nowCal.get(Calendar.MONTH) + 1) + "-" + hour(nowCal.get(Calendar.DAY_OF_MONTH));

            }
            return newDate;
        } catch (ParseException e) {

            return "";
        }

    }

    /**
     * 格式化时间，显示小于10的时间，前方补0
     */
    public static String hour(int dateTime) {
        String hour;
        // Pads single-digit values, so 5 gives "05" and 12 gives "12".
        if (dateTime <= 9) {
            hour = "0" + dateTime;
        } else {
            hour = dateTime + "";
        }
        return hour;
    }

    ///////////////////////////////////////////弹框///////////////////////////////////////////////

    /**
     * 两个按钮的弹框
     */
    public static void show_button_Dialog(final Context context, String title, String btnText1, final String btnText2, String message) {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        // Calls made while one is showing are ignored, along with their title and texts.
        if (button_Dialog == null || !button_Dialog.mDialog.isShowing()) {//防止弹出多个弹框
            button_Dialog = new BaseDialog.Builder(context);
            button_Dialog.setTitle(title);
            button_Dialog.setMessage(message);
            button_Dialog.setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each button dismisses the dialog and then passes its own label to the shared
                    // static listener, so callers tell buttons apart by text. mListener must
                    // already be set.
                    button_Dialog.mDialog.dismiss();
                    mListener.onButtonClick(btnText1);
                }
            });
            // An empty btnText2 means a single-button dialog, and create then receives true.
            if (!btnText2.equals("")) {
                button_Dialog.setNeutralButton(btnText2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        button_Dialog.mDialog.dismiss();
                        mListener.onButtonClick(btnText2);
                    }
                });
            }

            try {
                // Cancelable is turned off after show, so neither the back key nor a tap outside
                // closes the dialog. Any exception from creating or showing it is swallowed.
                button_Dialog.create(btnText2.equals("")).show();
                button_Dialog.mDialog.setCancelable(false);//防止点外部关弹框
            } catch (Exception e) {
            }
        }
    }

    //接口对象
    private static OnButtonClickListener mListener;

    //创建监听对象
    public static void setOnButtonClickListener(OnButtonClickListener mListener) {
        // Replaces the one listener shared by all dialogs from show_button_Dialog; the last
        // registered listener receives every later button click.
        Util.mListener = mListener;
    }

    //点击监听接口
    public interface OnButtonClickListener {
        void onButtonClick(String btnText);
    }

    /**
     * unicode转utf-8
     */
    public static String unicodeToUtf8(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the running value left four bits and adds
                                // 0-9 for digits, or 10-15 for a-f and A-F.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A non-hex character here throws IllegalArgumentException. A
                                // string that ends inside an escape makes charAt throw
                                // StringIndexOutOfBoundsException instead.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
}
