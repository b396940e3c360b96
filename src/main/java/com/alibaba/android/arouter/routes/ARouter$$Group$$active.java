/*
 * Registers the one activity route of the "active" group into the router's path table, so
 * navigating to "/active/obu_active_activity" opens OBUActiveActivity with no declared extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.obuactive.active.OBUActiveActivity;

import java.util.Map;

public class ARouter$$Group$$active implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/active/obu_active_activity", RouteMeta.build(RouteType.ACTIVITY, OBUActiveActivity.class, "/active/obu_active_activity", "active", null, -1, Integer.MIN_VALUE));
  }
}
