package com.solsario.user.birthday.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {
    public static boolean isDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.format(format.parse(text)).equals(text);
        } catch (ParseException e) {
            return false;
        }
    }
}
