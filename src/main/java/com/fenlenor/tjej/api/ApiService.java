/*
 * Declares the app's HTTP API as a Retrofit interface. Retrofit.create turns it into an
 * implementation in which each method builds one request and returns it as an unparsed
 * Call<ResponseBody>, leaving decoding to the caller. Most methods POST form-encoded fields taken
 * from @Field parameters and, where present, an extra @FieldMap of optional fields; a few use GET.
 * Relative paths resolve against the base URL of the Retrofit instance that creates the service.
 * Several paths are shared by more than one method, which then differ only in the fields they
 * send.
 */
package com.fenlenor.tjej.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    // 获取图形验证码  公共接口
    @GET("api/captcha/")
    Call<ResponseBody> getCaptcha();

    // 短信验证码    公共接口
    @FormUrlEncoded
    @POST("api/user/reset/sms/")
    Call<ResponseBody> getSms(@Field("phone") String s1, @Field("captcha_key") String s2, @Field("captcha") String s3);

    // 短信验证码     公共接口
    @FormUrlEncoded
    @POST("api/user/certify/sms")
    Call<ResponseBody> getResetSms(@Field("phone") String s1, @Field("captcha_key") String s2, @Field("captcha") String s3);

    // 获取 token     公共接口
    @FormUrlEncoded
    @POST("api/user/reset/token/")
    Call<ResponseBody> getToken(@FieldMap Map<String, String> map);

    // api/user/update/   公共接口
    @FormUrlEncoded
    @POST("api/user/update/")
    Call<ResponseBody> getUpdate(@FieldMap Map<String, String> map);

    // 验证码登录　   公共接口
    @FormUrlEncoded
    @POST("api/login/sms/")
    Call<ResponseBody> postLoginSms(@Field("phone") String s1, @Field("code") String s2, @Field("scope") String s3);
    
    // 扫码登录  公共接口
    @FormUrlEncoded
    @POST("api/login/scan")
    Call<ResponseBody> postLoginScan(@Field("code") String s1);

    // 发送短信验证码  公共接口
    @FormUrlEncoded
    @POST("api/login/send/sms/")
    Call<ResponseBody> postLoginSendSms(@Field("phone") String s1, @Field("captcha_key") String s2, @Field("captcha") String s3);

    // 账号密码登录   公共接口
    @FormUrlEncoded
    @POST("api/login/username/")
    Call<ResponseBody> postLoginUsername(@Field("username") String s1, @Field("password") String s2, @Field("scope") String s3);

    // 手机登录  公共接口
    @FormUrlEncoded
    @POST("api/login/phone/")
    Call<ResponseBody> postLoginPhone(@Field("phone") String s1, @Field("password") String s2, @Field("scope") String s3);

    // 确认登录  公共接口
    @POST("api/login/confirm")
    public Call<ResponseBody> postLoginConfirm();

    // 注册接口
    @FormUrlEncoded
    @POST("api/register/")
    Call<ResponseBody> postRegister(@Field("phone") String s1, @Field("code") String s2, @Field("password") String s3);

    // 注册时的短信验证码   公共接口
    @FormUrlEncoded
    @POST("api/register/sms/")
    Call<ResponseBody> postRegisterSms(@Field("phone") String s1, @Field("captcha_key") String s2, @Field("captcha") String s3);

    // 退出账号登录    公共接口
    @POST("api/user/logout/")
    Call<ResponseBody> post_LoginOut();

    // 用户检查  公共接口
    @POST("api/user/hand/check")
    Call<ResponseBody> postUserHandCheck();

    // 用户信息  公共接口
    @POST("api/user/")
    Call<ResponseBody> postUser();

    // 用户认证
    @FormUrlEncoded
    @POST("api/user/auth/")
    Call<ResponseBody> postUserAuth(@Field("id") String s1);

    // 首次设置用户名和密码
    @FormUrlEncoded
    @POST("api/user/first/")
    Call<ResponseBody> postUserFirst(@Field("username") String s1, @Field("password") String s2);

    // 关于我们接口
    @FormUrlEncoded
    @POST("api/about/")
    Call<ResponseBody> postAbout(@Field("title") String s1);

    // 关于检查版本  公共接口
    @POST("api/version/version/checkversion")
    Call<ResponseBody> postCheckversion();

    // 重置密码   公共接口
    @FormUrlEncoded
    @POST("api/user/reset/password/")
    Call<ResponseBody> resetPassword(@Field("token") String s1, @Field("password") String s2);

    // 重置手机   公共接口
    @FormUrlEncoded
    @POST("api/user/reset/phone/")
    Call<ResponseBody> resetPhone(@Field("token") String s1, @Field("code") String s2, @Field("phone") String s3);

    // 重置token
    @FormUrlEncoded
    @POST("api/user/reset/token/")
    Call<ResponseBody> postUserResetToken(@Field("phone") String s1, @Field("code") String s2);

    // 重置密码
    @FormUrlEncoded
    @POST("api/user/reset/password/")
    Call<ResponseBody> postUserResetPassword(@Field("token") String s1, @Field("password") String s2);

    // 重置短信验证码
    @FormUrlEncoded
    @POST("api/user/reset/sms/")
    Call<ResponseBody> postUserResetSms(@Field("phone") String s1, @Field("captcha_key") String s2, @Field("captcha") String s3);

    // 审批配置   公共接口
    @FormUrlEncoded
    @POST("api/project/approve/config/lists")
    Call<ResponseBody> postProjectProcess(@Field("project_id") String s1, @Field("type") String s2);

    // 下载文件
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    // 坐标转换
    @GET
    @Streaming
    Call<ResponseBody> getCoordinateConvert(@Url String fileUrl);

    // 终端项目详情  公共接口
    @FormUrlEncoded
    @POST("api/project/project/detail")
    Call<ResponseBody> postProjectDetail(@Field("id") String s1);

    // 获取项目列表  公共接口
    @FormUrlEncoded
    @POST("api/project/project/listapp")
    Call<ResponseBody> postProjectList(@Field("page") String s1, @Field("perpage") String s2, @FieldMap Map<String, String> map);

    // 获取参建企业  公共接口
    @FormUrlEncoded
    @POST("api/project/enterprises")
    Call<ResponseBody> postProjectEnterprises(@Field("project_id") String s1);

    // 获取项目权限  公共接口
    @FormUrlEncoded
    @POST("api/project/permissions")
    Call<ResponseBody> postProjectPermissions(@Field("project_id") String s1);

    // 根据项目获取用户列表
    @FormUrlEncoded
    @POST("api/project/enterprise/users")
    Call<ResponseBody> postProjectEnterpriseUsers(@Field("project_id") String s1);

    // 切换企业
    @FormUrlEncoded
    @POST("api/user/select/enterprise")
    Call<ResponseBody> postUserSelectEnterprise(@Field("enterprise_id") String s1);

    // 切换企业中删除本企业  公共接口
    @FormUrlEncoded
    @POST("api/user/remove/")
    Call<ResponseBody> post_Remove(@Field("enterprise_id") String s1);

    // 所属企业列表
    @POST("api/user/enterprises/")
    Call<ResponseBody> postUserEnterprises();

    //  TjUrlShortenResult   公共接口
    @FormUrlEncoded
    @POST("api/project/permissions")
    Call<ResponseBody> postTj_Url_Shorten_qj(@Field("url") String s1, @Field("key") String s2);

    //  消息推送  公共接口
    @FormUrlEncoded
    @POST("api/user/message")
    Call<ResponseBody> postUserMessage(@Field("project_id") String s1);

    //  消息推送  公共接口
    @POST("api/user/message")
    Call<ResponseBody> postUserMessage();

    //  标记消息已读  公共接口
    @FormUrlEncoded
    @POST("api/user/message/read")
    Call<ResponseBody> postUserMessageRead(@Field("code") String s1);

    //  全部消息标记已读  公共接口
    @POST("api/user/message/read/all")
    Call<ResponseBody> postUserMessageReadAll();

    //  获取所有消息   公共接口
    @FormUrlEncoded
    @POST("api/user/message/lists")
    Call<ResponseBody> postUserMessageLists(@FieldMap Map<String, Object> map);

    // 根据项目获取消息列表
    @FormUrlEncoded
    @POST("api/user/message/lists/project")
    Call<ResponseBody> postUserMessageListsProject(@FieldMap Map<String, Object> map);

    // 根据项目获取人员列表
    @FormUrlEncoded
    @POST("api/project/project/listuser")
    Call<ResponseBody> post_getProject_listUser(@Field("enterprise_id") String s1, @Field("project_id") String s2, @Field("format") String s3);

    // 根据项目获取人员列表　　公共接口
    @FormUrlEncoded
    @POST("api/project/project/listuser")
    Call<ResponseBody> postProjectProjectListUser(@Field("project_id") String s1, @Field("format") String s2);

    // 从项目中删除人员
    @FormUrlEncoded
    @POST("api/project/project/deleteuser")
    Call<ResponseBody> postProjectProjectDeleteuser(@Field("project_id") String s1, @Field("user_ids") String s2);

    // 向项目添加人员
    @FormUrlEncoded
    @POST("api/project/project/adduser")
    Call<ResponseBody> postProjectProjectAdduser(@Field("id") String s1, @Field("users") String s2);

    // OSS配置  公共接口
    @GET("api/oss/accredit/")
    Call<ResponseBody> GetOSSAccredit();

    //  PostAppUserJobCount  公共接口  用户或者企业下或者单个项目的 问题 变更 验收 下调杂项的 数量  延误提醒
    @FormUrlEncoded
    @POST("api/user/job/count")
    Call<ResponseBody> postUserJobCount(@FieldMap Map<String, String> map);

    // PostAppUserJobList  查询任务列表
    @FormUrlEncoded
    @POST("api/user/job/lists")
    Call<ResponseBody> postUserJobLists(@FieldMap Map<String, String> map);

    // PostAppProjectProblemLists  查询常规的问题列表   公共接口
    @FormUrlEncoded
    @POST("api/project/problem/lists")
    Call<ResponseBody> post_getProblem_List(@FieldMap Map<String, Object> map);

    // 变更延误提醒   公共接口
    @FormUrlEncoded
    @POST("api/project/change/collect")
    Call<ResponseBody> postProjectChangeCollect(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 验收延误提醒   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/cache")
    Call<ResponseBody> post_Inspect_Cache(@FieldMap Map<String, Object> map);

    // 问题详情   公共接口
    @FormUrlEncoded
    @POST("api/project/problem")
    Call<ResponseBody> post_getProblem_Detail(@Field("problem_id") String s1);

    // 问题章节列表    公共接口
    @FormUrlEncoded
    @POST("api/project/method/type/lists")
    Call<ResponseBody> post_Engineering_List(@Field("project_id") String s1);

    // 问题章节列表中的小条目     公共接口
    @FormUrlEncoded
    @POST("api/project/method")
    Call<ResponseBody> post_Engineering_Detail(@Field("project_id") String s1, @Field("method_id") String s2);

    // 新建问题    公共接口
    @FormUrlEncoded
    @POST("api/project/problem/create")
    Call<ResponseBody> post_getProblem_Creat(@FieldMap Map<String, String> map);

    // 关注项目    公共接口
    @FormUrlEncoded
    @POST("api/project/project/concern")
    Call<ResponseBody> postProjectConcern(@Field("project_id") String s1, @Field("type") String s2);

    // 验收列表    公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/lists")
    Call<ResponseBody> post_Inspect_List(@FieldMap Map<String, Object> map);

    // 验收详情   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect")
    Call<ResponseBody> post_Inspect(@Field("inspect_id") String s1, @Field("project_id") String s2);

    // 变更列表  公共接口
    @FormUrlEncoded
    @POST("api/project/change/lists")
    Call<ResponseBody> postProjectChangeLists(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 变更详情  公共接口
    @FormUrlEncoded
    @POST("api/project/change")
    Call<ResponseBody> postProjectChange(@Field("change_id") String s1, @Field("project_id") String s2);

    // 通知公告列表  公共接口
    @FormUrlEncoded
    @POST("api/project/brief/list")
    Call<ResponseBody> post_Disclose_List(@FieldMap Map<String, Object> map);

    // 通知公告详情  公共接口
    @FormUrlEncoded
    @POST("api/project/brief/detail")
    Call<ResponseBody> post_Disclose_Detail(@Field("id") String s1);

    // 删除通知公告  公共接口
    @FormUrlEncoded
    @POST("api/project/brief/delete")
    Call<ResponseBody> post_Disclose_Delete(@Field("id") String s1);

    // 通知公告中的修改文档   公共接口
    @FormUrlEncoded
    @POST("api/project/brief/update")
    Call<ResponseBody> post_Disclose_Update(@FieldMap Map<String, Object> map);

    // 字典列表   公共接口
    @FormUrlEncoded
    @POST("api/dict/lists")
    Call<ResponseBody> postDictLists(@Field("type") String s1);

    // 新建公告   公共接口
    @FormUrlEncoded
    @POST("api/project/brief/create")
    Call<ResponseBody> post_Disclose_Creat(@FieldMap Map<String, Object> map);

    // 回复评论   公共接口
    @FormUrlEncoded
    @POST("api/project/brief/replycomment")
    Call<ResponseBody> post_Disclose_Comment(@FieldMap Map<String, Object> map);

    //创建评论  公共接口
    @FormUrlEncoded
    @POST("api/project/brief/createcomment")
    Call<ResponseBody> post_Disclose_Createcomment(@FieldMap Map<String, Object> map);

    //回复的评论删除   公共接口
    @FormUrlEncoded
    @POST("api/project/brief/deletecomment")
    Call<ResponseBody> post_Disclose_Delete_Comment(@Field("comment_id") String s1);

    // 验收删除   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/delete")
    Call<ResponseBody> post_Inspect_Delete(@Field("inspect_id") String s1, @Field("project_id") String s2);

    // 问题撤回 (问题详情中的三点中) 公共接口
    @FormUrlEncoded
    @POST("api/project/problem/recall")
    Call<ResponseBody> post_getProblem_withdraw(@Field("problem_id") String s1);

    // 问题删除 (问题详情中的三点中) 公共接口
    @FormUrlEncoded
    @POST("api/project/problem/delete")
    Call<ResponseBody> post_getProblem_delete(@Field("problem_id") String s1);

    // 问题详情中的通知推送   公共接口
    @FormUrlEncoded
    @POST("api/project/problem/handle")
    Call<ResponseBody> post_getProblem_Handle(@FieldMap Map<String, Object> map);

    // 问题详情中的通知推送的讨论模块   公共接口
    @FormUrlEncoded
    @POST("api/project/problem/comment/create")
    Call<ResponseBody> post_getProblem_Comment(@FieldMap Map<String, Object> map);

    // 问题详情中的通知推送的讨论模块中的删除按钮    公共接口
    @FormUrlEncoded
    @POST("api/project/problem/comment/delete")
    Call<ResponseBody> post_Comment_Delete(@Field("comment_id") String s1);

    // 问题详情中的通知推送的讨论模块中的回复按钮    公共接口
    @FormUrlEncoded
    @POST("api/project/problem/comment/reply")
    Call<ResponseBody> post_getProblem_Reply(@FieldMap Map<String, Object> map);

    // 进度管理详情页       公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/reportdetail")
    Call<ResponseBody> postDailyConstructionReportDetail(@Field("project_id") String s1, @Field("date") String s2);

    // 进度管理上报页面      公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/report")
    Call<ResponseBody> postDailyConstructionReport(@Field("project_id") String s1, @Field("date") String s2, @FieldMap Map<String, String> map);

    // 进度管理上报页面提报计划表      公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/getshutandreport")
    Call<ResponseBody> postDailyConstructionGetShutAndReport(@Field("project_id") String s1);

    // 进度管理设置停工日期      公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/setshutdate")
    Call<ResponseBody> postDailyConstructionSetShutDate(@Field("project_id") String s1, @Field("shut_date") String s2);

    // 进度管理上报页面顶部摸一下可以拉日历的      公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/calendar")
    Call<ResponseBody> postDailyConstructionCalendar(@Field("project_id") String s1);

    // 进度管理上报页面导入最后一个面表包括 计划表 前置   公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/getganttlist")
    Call<ResponseBody> postDailyConstructionGetGanttList(@Field("project_id") String s1);

    // 进度管理上报页面导入最后一个面表包括 计划表 前置   公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/getaheadgantts")
    Call<ResponseBody> postDailyConstructionGetAheadGantts(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 进度管理上报页面导入最后一个面表包括 计划表 前置   公共接口
    @FormUrlEncoded
    @POST("api/daily/construction/getdefaultgantts")
    Call<ResponseBody> postDailyConstructionGetDefaultGantts(@Field("project_id") String s1, @Field("date") String s2);

    // 获取任务日志列表  公共接口
    @FormUrlEncoded
    @POST("api/survey/log/getlist")
    Call<ResponseBody> postSurveyLogGetList(@Field("show_reason") String s1, @Field("survey_id") String s2, @FieldMap Map<String, Object> map);

    // 新增日志评论  公共接口
    @FormUrlEncoded
    @POST("api/daily/comment/insert")
    Call<ResponseBody> postDailyCommentInsert(@Field("daily_id") String s1, @Field("project_id") String s2, @Field("comment") String s3, @FieldMap Map<String, String> map);

    // 删除日志评论  公共接口
    @FormUrlEncoded
    @POST("api/daily/comment/delete")
    Call<ResponseBody> postDailyCommentDelete(@Field("comment_id") String s1);

    // 获取任务详情  公共接口
    @FormUrlEncoded
    @POST("api/survey/project/detail")
    Call<ResponseBody> postSurveyProjectDetail(@Field("survey_id") String s1, @FieldMap Map<String, Object> map);

    // 获取任务列表 ， 发布新任务或编辑两入口 ，即任务编辑入口  公共接口
    @FormUrlEncoded
    @POST("api/survey/project/list")
    Call<ResponseBody> postSurveyProjectList(@Field("project_id") String s1, @Field("type") String s2);

    // 新建，提交，编辑   公共接口
    @FormUrlEncoded
    @POST("api/survey/project/setsurvey")
    Call<ResponseBody> postSurveyProjectSetSurvey(@Field("survey_id") String s1, @Field("status") String s2, @Field("data") String s3, @FieldMap Map<String, Object> map);

    // 确认任务表单  公共接口
    @FormUrlEncoded
    @POST("api/survey/project/confirmform")
    Call<ResponseBody> postSurveyProjectConfirmform(@Field("project_id") String s1, @Field("form_id") String s2);

    // 是否可以设置任务  公共接口
    @FormUrlEncoded
    @POST("api/survey/project/canset")
    Call<ResponseBody> postSurveyProjectCanset(@Field("project_id") String s1);

    // 删除任务  公共接口
    @FormUrlEncoded
    @POST("api/survey/project/delete")
    Call<ResponseBody> postSurveyProjectDelete(@Field("survey_id") String s1);

    // 资料批量删除   公共接口
    @FormUrlEncoded
    @POST("api/material/material/batchdelete")
    Call<ResponseBody> postProjectMaterialBatchDelete(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 新建资料文件夹   公共接口
    @FormUrlEncoded
    @POST("api/material/material/insertfolder")
    Call<ResponseBody> postProjectMaterialInsertFolder(@Field("project_id") String s1, @Field("pid") String s2, @Field("name") String s3);

    // 上传资料   公共接口
    @FormUrlEncoded
    @POST("api/material/material/insertmaterial")
    Call<ResponseBody> postProjectMaterialInsertMaterial(@Field("project_id") String s1, @Field("folder_id") String s2, @Field("files") String s3);

    // 资料列表   公共接口
    @FormUrlEncoded
    @POST("api/material/material/materiallist")
    Call<ResponseBody> postProjectMaterialList(@Field("project_id") String s1, @Field("folder_id") String s2, @Field("show_type") String s3, @FieldMap Map<String, String> map);

    // 重命名资料文件夹   公共接口
    @FormUrlEncoded
    @POST("api/material/material/renamefolder")
    Call<ResponseBody> postProjectMaterialRenameFolder(@Field("project_id") String s1, @Field("folder_id") String s2, @Field("name") String s3);

    // 重命名资料   公共接口
    @FormUrlEncoded
    @POST("api/material/material/renamematerial")
    Call<ResponseBody> postProjectMaterialRenameterial(@Field("project_id") String s1, @Field("material_id") String s2, @Field("name") String s3);

    // 验收新建   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/create")
    Call<ResponseBody> post_Inspect_Create(@FieldMap Map<String, Object> map);

    // 验收撤回   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/recall")
    Call<ResponseBody> post_Inspect_Recall(@Field("inspect_id") String s1, @Field("project_id") String s2);

    // 验收修改   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/update")
    Call<ResponseBody> post_Inspect_Update(@FieldMap Map<String, Object> map);

    // 验收审批   公共接口
    @FormUrlEncoded
    @POST("api/project/inspect/approve")
    Call<ResponseBody> post_Inspect_Approve(@FieldMap Map<String, Object> map);

    // 变更新建   公共接口
    @FormUrlEncoded
    @POST("api/project/change/create")
    Call<ResponseBody> postProjectChangeCreate(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 变更修改   公共接口
    @FormUrlEncoded
    @POST("api/project/change/update")
    Call<ResponseBody> postProjectChangeUpdate(@Field("project_id") String s1, @Field("change_id") String s2, @FieldMap Map<String, String> map);

    // 变更暂存   公共接口
    @FormUrlEncoded
    @POST("api/project/change/cache")
    Call<ResponseBody> postProjectChangeCache(@Field("project_id") String s1, @FieldMap Map<String, String> map);

    // 变更审批   公共接口
    @FormUrlEncoded
    @POST("api/project/change/approve")
    Call<ResponseBody> postProjectChangeApprove(@Field("change_id") String s1, @Field("project_id") String s2, @Field("pass") String s3, @FieldMap Map<String, String> map);

    // 变更撤回   公共接口
    @FormUrlEncoded
    @POST("api/project/change/recall")
    Call<ResponseBody> postProjectChangeRecall(@Field("project_id") String s1, @Field("change_id") String s2);

    // 变更删除   公共接口
    @FormUrlEncoded
    @POST("api/project/change/delete")
    Call<ResponseBody> postProjectChangeDelete(@Field("project_id") String s1, @Field("change_id") String s2);

    // 项目状态   公共接口
    @FormUrlEncoded
    @POST("api/project/project/status")
    Call<ResponseBody> postCommenOrder(@FieldMap Map<String, Object> map);

    // 全景图    公共接口
    @FormUrlEncoded
    @POST("api/panos")
    Call<ResponseBody> postGetPanoList(@Field("project_id") String s1);

    // 全景图详情    公共接口
    @FormUrlEncoded
    @POST("api/pano")
    Call<ResponseBody> postGetPanoStatus(@Field("mid") String s1, @Field("project_id") String s2);

    // 全景图热点   公共接口
    @FormUrlEncoded
    @POST("api/pano/hotspot")
    Call<ResponseBody> postEnterprise_ProjectPano_GetPanoHotspot(@Field("project_id") String s1, @Field("mid") String s2, @Field("trait") String s3);

}
