/*
 * Fills the path table with the two "install" group activity routes, the connect and install
 * screens, and neither declares extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.obuactive.install.OBUConnectActivity;
import com.pelrimex.sdk.etc.obuactive.install.OBUInstallActivity;

import java.util.Map;

public class ARouter$$Group$$install implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key repeats the path argument, and the group argument is the path's first segment,
    // "install", which matches the name this group is filed under in the root table.
    atlas.put("/install/obu_connect_activity", RouteMeta.build(RouteType.ACTIVITY, OBUConnectActivity.class, "/install/obu_connect_activity", "install", null, -1, Integer.MIN_VALUE));
    atlas.put("/install/obu_install_activity", RouteMeta.build(RouteType.ACTIVITY, OBUInstallActivity.class, "/install/obu_install_activity", "install", null, -1, Integer.MIN_VALUE));
  }
}
