/*
 * Stores and reads an access token and a message token in the private SharedPreferences file named
 * token.
 */
package com.fenlenor.tjej.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Token_Utils {

    public static void add_token(String Access_Token , String Message_Token, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("token",Context.MODE_PRIVATE).edit();
    	editor.putString("access_token", Access_Token);
    	editor.putString("message_token", Message_Token);
        // commit writes synchronously, so the getters see both values as soon as add_token
        // returns.
        editor.commit();
    }
    
    public static String get_access_token(Context context) {
    	SharedPreferences read = context.getSharedPreferences("token",Context.MODE_PRIVATE);
    	// Returns an empty string when no token has been stored yet; the message-token getter
    	// behaves the same.
    	String access_token =read.getString("access_token","");
    	return access_token;
    } 
    
    public static String get_message_token(Context context) {
    	SharedPreferences read = context.getSharedPreferences("token",Context.MODE_PRIVATE);
    	String message_token =read.getString("message_token","");
    	return message_token;
    } 
    
}
