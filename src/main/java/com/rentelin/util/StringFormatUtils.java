/*
 * Checks phone numbers and password format with regular expressions, rejecting null or empty input
 * first.
 */
package com.rentelin.util;

import android.text.TextUtils;

/**
 * 输入格式校验
 */
public class StringFormatUtils {

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isPhoneNo(String phoneNo) {
        // The second digit must be 3–9: 13812345678 passes, 12812345678 fails.
        return !TextUtils.isEmpty(phoneNo) && phoneNo.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码格式：至少6位，只含字母和数字(与注册时的规则相同)
     */
    public static boolean verificAccountFormat(String password) {
        return !TextUtils.isEmpty(password) && password.matches("^[A-Za-z0-9]{6,}$");
    }
}
