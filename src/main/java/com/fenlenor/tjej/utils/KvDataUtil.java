/*
 * Static getters and setters over the single MMKV store mkvData, which MyApplication holds, so
 * every caller reads and writes the same key space. Each setter writes under a fixed key, or under
 * a key the caller supplies for search data. Each getter returns a default of "" or 0 when the key
 * was never written. Login data is written first with PutLoginTypeAuthorization and PutUser, and
 * the matching getters read it later.
 */
package com.fenlenor.tjej.utils;

import static com.fenlenor.tjej.application.MyApplication.mkvData;

import com.fenlenor.tjej.login.bean.UserBean;

/**
 * MMKV数据本地缓存
 * 数据取值
 *
 * 缓存登入
 * KvDataUtil.PutLoginTypeAuthorization(LoginType,AuthorizationToken,"");
 *
 * 缓存用户信息
 * KvDataUtil.PutUser(userBean);
 *
 * 读取authorization
 * KvDataUtil.GetAuthorization();
 *
 * 读取User_id
 * KvDataUtil.get_user_id();
 */

public class KvDataUtil {

    /**
     * project_id
     */
    public static void put_project_id(String project_id){
        // Stored under the fixed key project_id. get_project_id returns "" after remove_project_id
        // or before any put.
        mkvData.encode("project_id", project_id);
    }
    public static String get_project_id(){
        return mkvData.decodeString("project_id","");
    }
    public static void remove_project_id(){
        mkvData.remove("project_id");
    }

    /**
     * LoginType Authorization
     */
    public static void PutLoginTypeAuthorization(String LoginType, String Authorization, String message_token){
        // All three keys are overwritten together, so passing "" for message_token clears any
        // token saved earlier.
        mkvData.encode("LoginType", LoginType);
        mkvData.encode("Authorization", Authorization);
        mkvData.encode("message_token", message_token);
    }
    public static String GetLoginType(){
        return mkvData.decodeString("LoginType","");
    }
    public static String GetAuthorization(){
        return mkvData.decodeString("Authorization","");
    }

    public static String GetMessage_token(){
        return mkvData.decodeString("message_token","");
    }
    //OSSAccredit
    public static void PutOSSAccredit(String OSSAccredit){
        mkvData.encode("OSSAccredit",OSSAccredit);
    }
    public static String GetOSSAccredit(){
        return mkvData.decodeString("OSSAccredit","");
    }

    //UserAuthFirst
    public static void PutUserAuthFirst(long UserAuthFirst){
        mkvData.encode("UserAuthFirst", UserAuthFirst);
    }
    public static long GetUserAuthFirst(){
        // Returns 0 when nothing has been stored, so callers cannot tell "never set" apart from an
        // explicit 0.
        return mkvData.decodeLong("UserAuthFirst",0);
    }

    //builderProgressWidth
    public static void PutBuilderProgressWidth(int builderProgressWidth){
        // Both progress widths are plain ints, and each reads back as 0 until it is first saved.
        mkvData.encode("builderProgressWidth", builderProgressWidth);
    }
    public static int GetBuilderProgressWidth(){
        return mkvData.decodeInt("builderProgressWidth",0);
    }
    //projectProgressWidth
    public static void PutProjectProgressWidth(int projectProgressWidth){
        mkvData.encode("projectProgressWidth", projectProgressWidth);
    }
    public static int GetProjectProgressWidth(){
        return mkvData.decodeInt("projectProgressWidth",0);
    }


    /**
     * Search Data
     */
    public static void PutSearchData(String Search,String Data){
        // The caller's Search string is used as the raw key in the same store as the fixed keys.
        // It must therefore differ from names such as user_id, or it will overwrite them.
        mkvData.encode(Search, Data);
    }
    public static String GetSearchData(String Search){
        return mkvData.decodeString(Search,"");
    }

    public static void RemoveSearchData(String Search){
        mkvData.removeValueForKey(Search);
    }

    /**
     * User
     */
    public static void PutUser(UserBean userBean){
        // getData() is called for every field, so a null userBean or a null data object throws
        // before or midway through the writes. In the midway case, earlier fields are already
        // updated.
        mkvData.encode("user_id", userBean.getData().getUser_id());
        mkvData.encode("username", userBean.getData().getUsername());
        mkvData.encode("phone", userBean.getData().getPhone());
        mkvData.encode("avatar", userBean.getData().getAvatar());
        mkvData.encode("enterprise_id", userBean.getData().getEnterprise_id());
        mkvData.encode("enterprise_name", userBean.getData().getEnterprise_name());
        mkvData.encode("nickname", userBean.getData().getNickname());
        mkvData.encode("oss_domain",userBean.getData().getOss_domain());
        mkvData.encode("enterprise_user_id", userBean.getData().getEnterprise_user_id());
    }

    public static String GetOss_domain(){
        return mkvData.decodeString("oss_domain","");
    }

    public static String get_user_id(){
        // Reads user_id as an int and converts it to text. It therefore returns "0", never "",
        // when no user is stored. For example, a stored 42 gives "42".
        return String.valueOf(mkvData.decodeInt("user_id",0));
    }

    public static String GetEnterprise_user_id(){
        // This follows the same int-to-text rule as get_user_id, with "0" when absent.
        return String.valueOf(mkvData.decodeInt("enterprise_user_id",0));
    }
    public static String GetEnterprise_id(){
        // Also read as an int, so enterprise_id must have been stored as an int by PutUser to
        // match.
        return String.valueOf(mkvData.decodeInt("enterprise_id",0));
    }

    public static String GetUserName(){
        return mkvData.decodeString("username","");
    }

    public static String GetPhone(){
        return mkvData.decodeString("phone","");
    }

    public static String GetAvatar(){
        return mkvData.decodeString("avatar","");
    }

    public static String GetNickName(){
        return mkvData.decodeString("nickname","");
    }

    public static String GetEnterName(){
        return mkvData.decodeString("enterprise_name","");
    }

    /**
     * ApkVersionCode
     */
    public static void PutApkVersionCode(int ApkVersionCode){
        // The key here is versionCode, not the method name. GetApkVersionCode gives 0 before the
        // first save, which a comparison against the running version will treat as older.
        mkvData.encode("versionCode",ApkVersionCode);
    }
    public static int GetApkVersionCode(){
        return mkvData.decodeInt("versionCode",0);
    }

    /**
     * first
     */
    public static void PutFirst(String first){
        // Stored under FIRSTSTART. GetFirst returns "" until something is saved, so an empty
        // result marks a start with no saved value.
        mkvData.encode("FIRSTSTART", first);
    }
    public static String GetFirst(){
        return mkvData.decodeString("FIRSTSTART","");
    }


    //保存accid token
    public static void PutUserInfoAccidToken(String accid, String token){
        // Both values are overwritten together, and each getter falls back to "" when nothing has
        // been saved.
        mkvData.encode("userInfo_accid", accid);
        mkvData.encode("userInfo_token", token);
    }
    public static String GetUserInfoAccid(){
        return mkvData.decodeString("userInfo_accid","");
    }
    public static String GetUserInfoToken(){
        return mkvData.decodeString("userInfo_token","");
    }

}
