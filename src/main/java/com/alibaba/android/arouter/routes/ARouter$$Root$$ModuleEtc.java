/*
 * Maps each of the seven group names to its group class, so the router can load a group's routes
 * by the first segment of a requested path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ModuleEtc implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("active", ARouter$$Group$$active.class);
    routes.put("incar", ARouter$$Group$$incar.class);
    routes.put("install", ARouter$$Group$$install.class);
    routes.put("module_etc", ARouter$$Group$$module_etc.class);
    routes.put("module_etc_register", ARouter$$Group$$module_etc_register.class);
    // Each key must match the group argument used in that group's RouteMeta entries; a path whose
    // first segment has no key here finds no group to load.
    routes.put("outcar", ARouter$$Group$$outcar.class);
    routes.put("submit", ARouter$$Group$$submit.class);
  }
}
