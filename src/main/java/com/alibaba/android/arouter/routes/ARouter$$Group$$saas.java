/*
 * Maps each path of the saas group to the activity class that opens for it. loadInto holds no
 * state and reads nothing back: it only adds one RouteMeta of type ACTIVITY per path to a map
 * owned by the caller, so calling it again rewrites the same keys with equal values. Every entry
 * repeats its key as the path argument and passes "saas" as the group, which matches the first
 * path segment. Every entry also passes null parameter types, priority -1 and extra
 * Integer.MIN_VALUE. Lookup in such a map is by exact string, so a caller's path must match a key
 * character for character.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fenlenor.tjej.DemoActivity;
import com.fenlenor.tjej.LoginActivity;
import com.fenlenor.tjej.MainActivity;
import com.fenlenor.tjej.RegisterActivity;
import com.fenlenor.tjej.checks.CheckAcceptActivity;
import com.fenlenor.tjej.checks.CheckAcceptDetailActivity;
import com.fenlenor.tjej.checks.CheckAcceptNewActivity;
import com.fenlenor.tjej.checks.CheckApproveActivity;
import com.fenlenor.tjej.checks.ProcessActivity;
import com.fenlenor.tjej.imagepicker.SelectProjectFileDataActivity;
import com.fenlenor.tjej.login.enterprise.SelectEnterpriseActivity;
import com.fenlenor.tjej.login.first.UserFirstActivity;
import com.fenlenor.tjej.login.forgot_password.ForgotPasswordActivity;
import com.fenlenor.tjej.login.forgot_password.SetNewPasswordActivity;
import com.fenlenor.tjej.main.message.MessageProListActivity;
import com.fenlenor.tjej.main.mine.SwitchingEnterpriseActivity;
import com.fenlenor.tjej.main.project.CommenOrderActivity;
import com.fenlenor.tjej.mine.AboutActivity;
import com.fenlenor.tjej.mine.CancelLationActivity;
import com.fenlenor.tjej.mine.ChangePassWordActivity;
import com.fenlenor.tjej.mine.ChangePhoneActivity;
import com.fenlenor.tjej.mine.ChangePhoneTypeActivity;
import com.fenlenor.tjej.mine.NewPassWordActivity;
import com.fenlenor.tjej.mine.NickNameActivity;
import com.fenlenor.tjej.mine.PhoneConfirmActivity;
import com.fenlenor.tjej.mine.PrivacyActivity;
import com.fenlenor.tjej.mine.SettingActivity;
import com.fenlenor.tjej.mine.UserNameActivity;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.backlog.ProjectBacklogActivity;
import com.fenlenor.tjej.project.builder.AheadBuilderItemActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryDetailsActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryFillOutActivity;
import com.fenlenor.tjej.project.builder.CommentActivity;
import com.fenlenor.tjej.project.builder.gantt.GanttActivity;
import com.fenlenor.tjej.project.builder.shutdown.BuilderSetShutDownActivity;
import com.fenlenor.tjej.project.builder.shutdown.EditorialShutdownCauseActivity;
import com.fenlenor.tjej.project.builder.shutdown.SeeShutdownCauseActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationApproveActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationCollectActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationDetailsActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeAddQuotaActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeNegotiationActivity;
import com.fenlenor.tjej.project.disclose.DiscloseDetailActivity;
import com.fenlenor.tjej.project.disclose.DiscloseEditActivity;
import com.fenlenor.tjej.project.disclose.DiscloseListActivity;
import com.fenlenor.tjej.project.disclose.DiscloseNewActivity;
import com.fenlenor.tjej.project.disclose.DiscloseSloveActivity;
import com.fenlenor.tjej.project.engineering.EngineeringActivity;
import com.fenlenor.tjej.project.engineering.EngineeringDetailActivity;
import com.fenlenor.tjej.project.panorama.PanoramaActivity;
import com.fenlenor.tjej.project.person_management.AddPersonnelActivity;
import com.fenlenor.tjej.project.person_management.PersonManagementActivity;
import com.fenlenor.tjej.project.project_details.BaiduMapActivity;
import com.fenlenor.tjej.project.project_details.ProjectDetailsActivity;
import com.fenlenor.tjej.project.project_file_data.ProjectFileDataActivity;
import com.fenlenor.tjej.project.search.AddSearchActivity;
import com.fenlenor.tjej.project.search.SearchActivity;
import com.fenlenor.tjej.project.survey.SurveyDetailActivity;
import com.fenlenor.tjej.project.survey.SurveyListActivity;
import com.fenlenor.tjej.project.survey.SurveyModifyRecordActivity;
import com.fenlenor.tjej.project.survey.SurveyNewActivity;
import com.fenlenor.tjej.project.survey.SurveyNewSelectTypeActivity;
import com.fenlenor.tjej.project.webgl.NoWebGLActivity;
import com.fenlenor.tjej.project.webgl.WebGLActivity;
import com.fenlenor.tjej.qestion.FormSeachActivity;
import com.fenlenor.tjej.qestion.FormSelectionActivity;
import com.fenlenor.tjej.qestion.QuestSeachActivity;
import com.fenlenor.tjej.qestion.QuestionDetailsActivity;
import com.fenlenor.tjej.qestion.QuestionListActivity;
import com.fenlenor.tjej.qestion.QuestionSolveActivity;
import com.fenlenor.tjej.qestion.QusetionNewActivity;
import com.fenlenor.tjej.webview.CommonWebActivity;
import com.fenlenor.tjej.webview.WebActivity;

import java.util.Map;

/**
 * Implements IRouteGroup, so code that holds only that interface can fill a route table from this
 * class. The class has no fields, so any instance behaves the same as any other.
 */
public class ARouter$$Group$$saas implements IRouteGroup {
  /**
   * The map atlas must be non-null and accept put. A null map throws NullPointerException at the
   * first put, and a JDK unmodifiable map throws UnsupportedOperationException there. Nothing is
   * rolled back, so a failure partway leaves the earlier entries in place. Entries already in
   * atlas under other keys stay untouched, while an existing entry with one of these keys is
   * replaced.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The puts run in ascending string order of their keys, and no two of the 76 keys are equal,
    // so reordering these lines would not change the result. After the call, atlas gains exactly
    // these 76 saas entries.
    atlas.put("/saas/baidu/map", RouteMeta.build(RouteType.ACTIVITY, BaiduMapActivity.class, "/saas/baidu/map", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/common/webview", RouteMeta.build(RouteType.ACTIVITY, CommonWebActivity.class, "/saas/common/webview", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/demo", RouteMeta.build(RouteType.ACTIVITY, DemoActivity.class, "/saas/demo", "saas", null, -1, Integer.MIN_VALUE));
    // A map lookup does no prefix matching. "/saas/form/selection" and
    // "/saas/form/selection/seach" on the next line are unrelated keys that open different
    // activities, so a path with extra segments never falls back to a shorter key.
    atlas.put("/saas/form/selection", RouteMeta.build(RouteType.ACTIVITY, FormSelectionActivity.class, "/saas/form/selection", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/form/selection/seach", RouteMeta.build(RouteType.ACTIVITY, FormSeachActivity.class, "/saas/form/selection/seach", "saas", null, -1, Integer.MIN_VALUE));
    // For example, "/saas/login" resolves to LoginActivity alone. "/saas/login/first",
    // "/saas/login/register" and the other login paths below each need their own entry, and the
    // last two are served by classes in other packages.
    atlas.put("/saas/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/saas/login", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/login/first", RouteMeta.build(RouteType.ACTIVITY, UserFirstActivity.class, "/saas/login/first", "saas", null, -1, Integer.MIN_VALUE));
    // This key keeps the underscore in "forgot_password". A caller that writes "forgotpassword" or
    // "forgot-password" for that segment finds no entry.
    atlas.put("/saas/login/forgot_password/forgotpassword", RouteMeta.build(RouteType.ACTIVITY, ForgotPasswordActivity.class, "/saas/login/forgot_password/forgotpassword", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/login/forgot_password/setnewpassword", RouteMeta.build(RouteType.ACTIVITY, SetNewPasswordActivity.class, "/saas/login/forgot_password/setnewpassword", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/login/register", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/saas/login/register", "saas", null, -1, Integer.MIN_VALUE));
    // Two enterprise screens are registered under different parents: this login path opens
    // SelectEnterpriseActivity, while "/saas/mine/switching/enterprise" further down opens
    // SwitchingEnterpriseActivity. The paths share only the last segment, so they cannot be
    // swapped.
    atlas.put("/saas/login/select/enterprise", RouteMeta.build(RouteType.ACTIVITY, SelectEnterpriseActivity.class, "/saas/login/select/enterprise", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/saas/main", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/message/project/list", RouteMeta.build(RouteType.ACTIVITY, MessageProListActivity.class, "/saas/message/project/list", "saas", null, -1, Integer.MIN_VALUE));
    // The bare "/saas/mine" key opens SettingActivity rather than a class named after mine. When
    // renaming or moving screens, search for the path string itself, because neither class names
    // nor packages line up with the keys.
    atlas.put("/saas/mine", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/saas/mine", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/saas/mine/about", "saas", null, -1, Integer.MIN_VALUE));
    // The key is spelled "cacclelation" and callers must use that exact spelling. Changing the key
    // here without changing every caller makes their lookups miss.
    atlas.put("/saas/mine/cacclelation", RouteMeta.build(RouteType.ACTIVITY, CancelLationActivity.class, "/saas/mine/cacclelation", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/changepassword", RouteMeta.build(RouteType.ACTIVITY, ChangePassWordActivity.class, "/saas/mine/changepassword", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/changepassword/new", RouteMeta.build(RouteType.ACTIVITY, NewPassWordActivity.class, "/saas/mine/changepassword/new", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/changephone", RouteMeta.build(RouteType.ACTIVITY, ChangePhoneActivity.class, "/saas/mine/changephone", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/changephone/confirm", RouteMeta.build(RouteType.ACTIVITY, PhoneConfirmActivity.class, "/saas/mine/changephone/confirm", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/changephone/type", RouteMeta.build(RouteType.ACTIVITY, ChangePhoneTypeActivity.class, "/saas/mine/changephone/type", "saas", null, -1, Integer.MIN_VALUE));
    // The key segment is "nikename" while the class is NickNameActivity. The string, not the class
    // name, is what callers must pass.
    atlas.put("/saas/mine/nikename", RouteMeta.build(RouteType.ACTIVITY, NickNameActivity.class, "/saas/mine/nikename", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/switching/enterprise", RouteMeta.build(RouteType.ACTIVITY, SwitchingEnterpriseActivity.class, "/saas/mine/switching/enterprise", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/mine/username", RouteMeta.build(RouteType.ACTIVITY, UserNameActivity.class, "/saas/mine/username", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/privacy", RouteMeta.build(RouteType.ACTIVITY, PrivacyActivity.class, "/saas/privacy", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/backlog", RouteMeta.build(RouteType.ACTIVITY, ProjectBacklogActivity.class, "/saas/project/backlog", "saas", null, -1, Integer.MIN_VALUE));
    // The diary keys nest four levels: diary, details, fillout, and fillout/ahead. Each level is a
    // separate exact key, so removing "/saas/project/builder/diary/fillout" would leave the
    // "ahead" entry still reachable.
    atlas.put("/saas/project/builder/diary", RouteMeta.build(RouteType.ACTIVITY, BuilderDiaryActivity.class, "/saas/project/builder/diary", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/diary/details", RouteMeta.build(RouteType.ACTIVITY, BuilderDiaryDetailsActivity.class, "/saas/project/builder/diary/details", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/diary/fillout", RouteMeta.build(RouteType.ACTIVITY, BuilderDiaryFillOutActivity.class, "/saas/project/builder/diary/fillout", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/diary/fillout/ahead", RouteMeta.build(RouteType.ACTIVITY, AheadBuilderItemActivity.class, "/saas/project/builder/diary/fillout/ahead", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/shutdown", RouteMeta.build(RouteType.ACTIVITY, BuilderSetShutDownActivity.class, "/saas/project/builder/shutdown", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/shutdown/editorial", RouteMeta.build(RouteType.ACTIVITY, EditorialShutdownCauseActivity.class, "/saas/project/builder/shutdown/editorial", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/builder/shutdown/see", RouteMeta.build(RouteType.ACTIVITY, SeeShutdownCauseActivity.class, "/saas/project/builder/shutdown/see", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/change/negotiation/approve", RouteMeta.build(RouteType.ACTIVITY, ChangeNegotiationApproveActivity.class, "/saas/project/change/negotiation/approve", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/change/negotiation/collect", RouteMeta.build(RouteType.ACTIVITY, ChangeNegotiationCollectActivity.class, "/saas/project/change/negotiation/collect", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/change/negotiation/details", RouteMeta.build(RouteType.ACTIVITY, ChangeNegotiationDetailsActivity.class, "/saas/project/change/negotiation/details", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/change/negotiation/list", RouteMeta.build(RouteType.ACTIVITY, ChangeNegotiationActivity.class, "/saas/project/change/negotiation/list", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/change/negotiation/new", RouteMeta.build(RouteType.ACTIVITY, NewChangeNegotiationActivity.class, "/saas/project/change/negotiation/new", "saas", null, -1, Integer.MIN_VALUE));
    // This is the longest key, with seven segments. Depth has no effect on lookup cost or
    // matching, because the map compares the whole string.
    atlas.put("/saas/project/change/negotiation/new/add/quota", RouteMeta.build(RouteType.ACTIVITY, NewChangeAddQuotaActivity.class, "/saas/project/change/negotiation/new/add/quota", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/checkaccept/approve", RouteMeta.build(RouteType.ACTIVITY, CheckApproveActivity.class, "/saas/project/checkaccept/approve", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/checkaccept/detail", RouteMeta.build(RouteType.ACTIVITY, CheckAcceptDetailActivity.class, "/saas/project/checkaccept/detail", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/checkaccept/list", RouteMeta.build(RouteType.ACTIVITY, CheckAcceptActivity.class, "/saas/project/checkaccept/list", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/checkaccept/new", RouteMeta.build(RouteType.ACTIVITY, CheckAcceptNewActivity.class, "/saas/project/checkaccept/new", "saas", null, -1, Integer.MIN_VALUE));
    // "commenorder" and "comment" on the next line differ only after "comme", and they open
    // classes from different packages: main.project for this one, and project.builder for
    // CommentActivity. A key's segments do not have to follow the package of its class.
    atlas.put("/saas/project/commenorder", RouteMeta.build(RouteType.ACTIVITY, CommenOrderActivity.class, "/saas/project/commenorder", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/comment", RouteMeta.build(RouteType.ACTIVITY, CommentActivity.class, "/saas/project/comment", "saas", null, -1, Integer.MIN_VALUE));
    // "/saas/project/detail" opens ProjectWorkTableActivity, while "/saas/project/details" on the
    // next line opens ProjectDetailsActivity. A trailing "s" alone selects which screen opens.
    atlas.put("/saas/project/detail", RouteMeta.build(RouteType.ACTIVITY, ProjectWorkTableActivity.class, "/saas/project/detail", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/details", RouteMeta.build(RouteType.ACTIVITY, ProjectDetailsActivity.class, "/saas/project/details", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/disclose", RouteMeta.build(RouteType.ACTIVITY, DiscloseListActivity.class, "/saas/project/disclose", "saas", null, -1, Integer.MIN_VALUE));
    // The key ends in "comment" but opens DiscloseSloveActivity. Callers reach that screen only
    // through this exact path.
    atlas.put("/saas/project/disclose/comment", RouteMeta.build(RouteType.ACTIVITY, DiscloseSloveActivity.class, "/saas/project/disclose/comment", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/disclose/detail", RouteMeta.build(RouteType.ACTIVITY, DiscloseDetailActivity.class, "/saas/project/disclose/detail", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/disclose/new", RouteMeta.build(RouteType.ACTIVITY, DiscloseNewActivity.class, "/saas/project/disclose/new", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/disclose/new/edit", RouteMeta.build(RouteType.ACTIVITY, DiscloseEditActivity.class, "/saas/project/disclose/new/edit", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/engineering/standards", RouteMeta.build(RouteType.ACTIVITY, EngineeringActivity.class, "/saas/project/engineering/standards", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/engineering/standards/detail", RouteMeta.build(RouteType.ACTIVITY, EngineeringDetailActivity.class, "/saas/project/engineering/standards/detail", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/file/data", RouteMeta.build(RouteType.ACTIVITY, ProjectFileDataActivity.class, "/saas/project/file/data", "saas", null, -1, Integer.MIN_VALUE));
    // The select key opens SelectProjectFileDataActivity from the imagepicker package, whereas its
    // parent key "/saas/project/file/data" opens ProjectFileDataActivity from project_file_data.
    atlas.put("/saas/project/file/data/select", RouteMeta.build(RouteType.ACTIVITY, SelectProjectFileDataActivity.class, "/saas/project/file/data/select", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/gantt", RouteMeta.build(RouteType.ACTIVITY, GanttActivity.class, "/saas/project/gantt", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/panorama", RouteMeta.build(RouteType.ACTIVITY, PanoramaActivity.class, "/saas/project/panorama", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/person/management", RouteMeta.build(RouteType.ACTIVITY, PersonManagementActivity.class, "/saas/project/person/management", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/person/management/add", RouteMeta.build(RouteType.ACTIVITY, AddPersonnelActivity.class, "/saas/project/person/management/add", "saas", null, -1, Integer.MIN_VALUE));
    // This key opens AddSearchActivity from the project.search package. "/saas/project/search",
    // registered further down, opens SearchActivity from that same package. The two paths share
    // only the word search and must not be confused.
    atlas.put("/saas/project/person/management/add/search", RouteMeta.build(RouteType.ACTIVITY, AddSearchActivity.class, "/saas/project/person/management/add/search", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/process", RouteMeta.build(RouteType.ACTIVITY, ProcessActivity.class, "/saas/project/process", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/questlist", RouteMeta.build(RouteType.ACTIVITY, QuestionListActivity.class, "/saas/project/questlist", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/questlist/details", RouteMeta.build(RouteType.ACTIVITY, QuestionDetailsActivity.class, "/saas/project/questlist/details", "saas", null, -1, Integer.MIN_VALUE));
    // The class name QusetionNewActivity is written as it stands in its import. Renaming that
    // class requires changing both the import and this reference, while the path string can stay.
    atlas.put("/saas/project/questlist/new", RouteMeta.build(RouteType.ACTIVITY, QusetionNewActivity.class, "/saas/project/questlist/new", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/questlist/seach", RouteMeta.build(RouteType.ACTIVITY, QuestSeachActivity.class, "/saas/project/questlist/seach", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/questlist/solve", RouteMeta.build(RouteType.ACTIVITY, QuestionSolveActivity.class, "/saas/project/questlist/solve", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/saas/project/search", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/survey/detail", RouteMeta.build(RouteType.ACTIVITY, SurveyDetailActivity.class, "/saas/project/survey/detail", "saas", null, -1, Integer.MIN_VALUE));
    // "modify_record" sits under "/saas/project/survey/detail" and keeps its underscore. The
    // select/type key two lines down likewise sits under the list path rather than under
    // "/saas/project/survey/new".
    atlas.put("/saas/project/survey/detail/modify_record", RouteMeta.build(RouteType.ACTIVITY, SurveyModifyRecordActivity.class, "/saas/project/survey/detail/modify_record", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/survey/list", RouteMeta.build(RouteType.ACTIVITY, SurveyListActivity.class, "/saas/project/survey/list", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/survey/list/select/type", RouteMeta.build(RouteType.ACTIVITY, SurveyNewSelectTypeActivity.class, "/saas/project/survey/list/select/type", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/survey/new", RouteMeta.build(RouteType.ACTIVITY, SurveyNewActivity.class, "/saas/project/survey/new", "saas", null, -1, Integer.MIN_VALUE));
    // "/saas/project/webgl" opens WebGLActivity, and "/saas/project/webgl/no" opens
    // NoWebGLActivity. Which one is requested is left to the caller, since this table only maps
    // strings to classes.
    atlas.put("/saas/project/webgl", RouteMeta.build(RouteType.ACTIVITY, WebGLActivity.class, "/saas/project/webgl", "saas", null, -1, Integer.MIN_VALUE));
    atlas.put("/saas/project/webgl/no", RouteMeta.build(RouteType.ACTIVITY, NoWebGLActivity.class, "/saas/project/webgl/no", "saas", null, -1, Integer.MIN_VALUE));
    // This is the last of the 76 puts. Like every other entry, it is built with type ACTIVITY and
    // group "saas".
    atlas.put("/saas/webview", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/saas/webview", "saas", null, -1, Integer.MIN_VALUE));
  }
}
