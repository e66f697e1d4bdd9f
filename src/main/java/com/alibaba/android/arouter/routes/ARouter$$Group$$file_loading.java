/*
 * Registers two activity screens under the file_loading group. loadInto puts one ACTIVITY
 * RouteMeta per path into the map the caller passes in, and each entry carries its own key again
 * as its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fenlenor.tjej.file_loading.image.ImagePageActivity;
import com.fenlenor.tjej.file_loading.video.VideoPlaybackActivity;

import java.util.Map;

public class ARouter$$Group$$file_loading implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both entries pass the same null parameter types, priority -1 and extra Integer.MIN_VALUE. A
    // later put with an equal key would replace this entry.
    atlas.put("/file_loading/image/imagepage", RouteMeta.build(RouteType.ACTIVITY, ImagePageActivity.class, "/file_loading/image/imagepage", "file_loading", null, -1, Integer.MIN_VALUE));
    atlas.put("/file_loading/video/videoplayback", RouteMeta.build(RouteType.ACTIVITY, VideoPlaybackActivity.class, "/file_loading/video/videoplayback", "file_loading", null, -1, Integer.MIN_VALUE));
  }
}
