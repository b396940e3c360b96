/*
 * Adds the two "incar" group activity routes to the path table passed in; only the hint screen
 * declares an extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.obuactive.incar.InCarHintActivity;
import com.pelrimex.sdk.etc.obuactive.incar.InCarTakePictureActivity;

import java.util.Map;

public class ARouter$$Group$$incar implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/incar/in_car_take_picture_activity", RouteMeta.build(RouteType.ACTIVITY, InCarTakePictureActivity.class, "/incar/in_car_take_picture_activity", "incar", null, -1, Integer.MIN_VALUE));
    // The parameter map records one expected extra, serial_no, tagged with type code 8.
    atlas.put("/incar/incar_hint_activity", RouteMeta.build(RouteType.ACTIVITY, InCarHintActivity.class, "/incar/incar_hint_activity", "incar", new java.util.HashMap<String, Integer>() {{put("serial_no", 8); }}, -1, Integer.MIN_VALUE));
  }
}
