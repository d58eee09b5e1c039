/*
 * Validates user form input with regexes and a length check; each static method returns true or
 * false for a non-null string.
 */
package com.callevel.tourism.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验。调用方传入的都是 trim 过的非 null 字符串。
 */
public class NickNameChecker {

    // 大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 密码：6-16 位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    // 真实姓名：2-10 个汉字，或以字母开头、由字母/空格/点组成的 2-30 个字符
    private static final Pattern NAME = Pattern.compile("^([\\u4e00-\\u9fa5]{2,10}|[A-Za-z][A-Za-z .]{1,29})$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isPhoneNumber(String phone) {
        return PHONE.matcher(phone).matches();
    }

    public static boolean isPasswordValid(String password) {
        return PASSWORD.matcher(password).matches();
    }

    /**
     * 昵称：1-7 个字符，不能全是空白
     */
    public static boolean isValid(String nickName) {
        // Only the emptiness test trims; the length limit counts untrimmed UTF-16 chars, so " ab"
        // passes and an emoji counts as two.
        return nickName.trim().length() > 0 && nickName.length() <= 7;
    }

    public static boolean isName(String name) {
        return NAME.matcher(name).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
