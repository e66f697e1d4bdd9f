/*
 * Static checks that return true only when a whole input string matches a fixed pattern for phone
 * numbers, usernames, nicknames or passwords.
 */
package com.fenlenor.tjej.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegularUtil {
    public static boolean matchPhone(String phone) {
        // Eleven digits starting with 1: 13800000000 matches, while the ten-digit 1380000000 does
        // not.
        return Pattern.compile("^1[0123456789][0-9]{9}$").matcher(phone).find();    }

    public static boolean matchUsername(String username) {
        // A letter followed by 5 to 19 letters, digits or underscores, so 6 to 20 characters in
        // all.
        return Pattern.compile("^(?![\\d]+$)(?![_]+$)[a-zA-Z]([a-zA-Z0-9_]){5,19}$"
        ).matcher(username).find();
    }

    public static boolean matchNickname(String nickname) {
        // One to ten characters from the common CJK ideograph range, Latin letters, digits or
        // underscore.
        return Pattern.compile("^([\\x{4e00}-\\x{9fa5}a-zA-Z0-9_]){1,10}$").matcher(nickname).find();
    }

    //验证密码是否符合8-16位数且包含数字和字母
    public static boolean VerifyPassword(String pas){
        boolean flag = false;
        try{
            // A null password throws here and the catch returns false; abc12345 passes, while
            // abcdefgh fails for lack of a digit.
            int len = pas.length();
            if(len < 8 || len > 16){
                return flag;
            }
            if(TextUtils.isEmpty(pas) || !pas.matches("^(.*[a-zA-Z]+.*)(.*[0-9]+.*)|(.*[0-9]+.*)(.*[a-zA-Z]+.*)$")){
                return flag;
            }
            return !flag;
        }catch (Exception e){
            return  flag;
        }

    }


}
