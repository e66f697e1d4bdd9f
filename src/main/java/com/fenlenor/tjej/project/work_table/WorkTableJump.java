/*
 * Turns a tapped work-table entry into navigation. The entry's id picks an ARouter path from a
 * static table, and the path is built with the current project id, the project name and the
 * entry's name. The resulting intent is launched through an activity-result launcher, so the
 * registering caller receives the result. ActivityJump reads the project fields as they were last
 * set by the setters, and entries whose ids have no route do nothing.
 */
package com.fenlenor.tjej.project.work_table;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class WorkTableJump {
    private Activity act;
    private ActivityResultLauncher<Intent> registerWorkTableResult;
    private String project_id = "";
    private String project_name = "";
    /**
     * Compared with "true" to choose between the model route and the no-model route.
     */
    private String has_model = "";
    /**
     * Public and mutable. Its keys match the entry ids used for icons, plus 无模型, which is reached
     * only through the substitution in ActivityJump.
     */
    public static final Map<String, String> mRouteMap = new HashMap<>();

    static {
        mRouteMap.put("117", "/saas/project/builder/diary");
        mRouteMap.put("115", "/saas/project/builder/shutdown");
        mRouteMap.put("116", "/saas/project/gantt");
        mRouteMap.put("159", "/saas/project/person/management");
        mRouteMap.put("157", "/saas/project/questlist");
        mRouteMap.put("项目信息", "/saas/project/details");
        mRouteMap.put("198", "/saas/project/change/negotiation/list");
        mRouteMap.put("214", "/saas/project/checkaccept/list");
        mRouteMap.put("200", "/saas/project/file/data");
        mRouteMap.put("212", "/saas/project/engineering/standards");
        mRouteMap.put("218", "/saas/project/disclose");
        mRouteMap.put("213", "/saas/project/webgl");
        mRouteMap.put("无模型", "/saas/project/webgl/no");
        mRouteMap.put("待办事项", "/saas/project/backlog");
        mRouteMap.put("271", "/saas/project/survey/list");
        mRouteMap.put("272", "/saas/project/panorama");
    }

    public WorkTableJump(ActivityResultLauncher<Intent> registerWorkTableResult, Activity act) {
        this.registerWorkTableResult = registerWorkTableResult;
        this.act = act;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setHas_model(String has_model) {
        this.has_model = has_model;
    }

    public void ActivityJump(WorkTableData.Item mItem) {
        String id = mItem.getId();
        String name = mItem.getName();
        // Example: id 213 with has_model "true" stays 213 and routes to /saas/project/webgl. Any
        // other has_model value switches it to 无模型, which routes to /saas/project/webgl/no.
        if (id.equals("213"))
            id = has_model.equals("true") ? "213" : "无模型";
        // Ids with no route fall through without launching anything.
        if (mRouteMap.get(id) != null) {
            Postcard postcard = ARouter.getInstance()
                    .build(mRouteMap.get(id))
                    .withString("project_id",project_id)
                    .withString("project_name",project_name)
                    .withString("name", name);
            // The postcard is turned into an Intent for act by Util.resultIntent and then
            // launched, so the result goes back to whoever registered the launcher.
            registerWorkTableResult.launch(Util.resultIntent(act, postcard));
        }
    }
}
