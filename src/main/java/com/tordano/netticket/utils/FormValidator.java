/*
 * Validates registration input in a fixed order: user name, password, confirmation, then email.
 * Only the first failure is reported, by writing its message into the given TextView and making it
 * visible. validateRegister delegates the format checks to isValidPassword, isSamePassword and
 * isValidEmail.
 */
package com.tordano.netticket.utils;

import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {


    /**
     * 判断所有的填写项
     *
     * @param passWord1 密码
     * @param passWord2 确认密码
     * @param userName  用户名
     * @param textView  提示控件
     * @param email     邮箱
     * @return 返回判断结果
     */
    public static boolean validateRegister(String passWord1, String passWord2, String userName, TextView textView, String email) {
        // Branches stop at the first failure and fall through to return false; true comes only
        // when every check passes, and the hint view is not hidden again on success.
        if (userName == null || userName.equals("")) {
            textView.setText("用户名不能为空");
            textView.setVisibility(View.VISIBLE);
        } else if (userName.length() < 6) {
            textView.setText("用户名不能少于6位");
            textView.setVisibility(View.VISIBLE);
        } else if (passWord1 == null || passWord1.equals("")) {
            textView.setText("密码不能为空");
            textView.setVisibility(View.VISIBLE);
        } else if (!isValidPassword(passWord1)) {
            // Length is checked only after the pattern fails, to pick the message: "abc" gets the
            // too-short text, while "abc-def" or a 13-character password gets the format text.
            if (passWord1.length() < 6) {
                textView.setText("密码长度不能少于6位");
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText("密码格式不正确");
                textView.setVisibility(View.VISIBLE);
            }
        } else if (passWord2 == null || passWord2.equals("") || passWord1 == null || passWord1.equals("")) {
            textView.setText("密码不能为空");
            textView.setVisibility(View.VISIBLE);
        } else if (!isSamePassword(passWord1, passWord2)) {
            textView.setText("两次密码不一致");
            textView.setVisibility(View.VISIBLE);
        } else if (email == null || email.equals("")) {
            textView.setText("邮箱不能为空");
            textView.setVisibility(View.VISIBLE);
        } else if (!isValidEmail(email)) {
            textView.setText("邮箱格式不正确");
            textView.setVisibility(View.VISIBLE);
        } else {
            return true;
        }
        return false;
    }

    /***
     *
     * 验证密码
     *
     *         长度为6-12，字母数字下划线组合
     * @param passWord 密码
     *
     * @return 返回判断结果
     */

    public static boolean isValidPassword(String passWord) {
        // Letters, digits and underscore only, 6 to 12 of them, anchored at both ends: "abc_123"
        // passes, "abc12" and "abc-123" fail.
        Pattern p = Pattern.compile("^\\w{6,12}$");
        Matcher m = p.matcher(passWord);
        return m.matches();
    }


    /**
     * 判断两次密码是否一致
     *
     * @param passWord1 第一次密码
     * @param passWord2 第二次确认密码
     * @return 返回判断结果
     */
    public static boolean isSamePassword(String passWord1, String passWord2) {
        // Case-sensitive; passWord1 must be non-null.
        return passWord1.equals(passWord2);
    }

    /**
     * 判断邮箱是否正确
     *
     * @param email 电子邮箱
     * @return 返回判断结果
     */
    public static boolean isValidEmail(String email) {
        String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern emailPattern = Pattern.compile(emailRegex);
        Matcher emailMatcher = emailPattern.matcher(email);
        return emailMatcher.matches();
    }

}
