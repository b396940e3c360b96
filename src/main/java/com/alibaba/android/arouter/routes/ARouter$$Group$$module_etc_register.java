/*
 * Registers the one route of the "module_etc_register" group, the register screen, with no
 * declared extras; it is kept apart from "module_etc" because its first path segment differs.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.register.RegisterActivity;

import java.util.Map;

public class ARouter$$Group$$module_etc_register implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_etc_register/register", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/module_etc_register/register", "module_etc_register", null, -1, Integer.MIN_VALUE));
  }
}
