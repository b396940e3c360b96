/*
 * Puts the four "outcar" group activity routes into the path table: two hint screens plus the
 * picture and video capture screens. Both hint routes declare the extra serial_no with type code
 * 8, while the capture routes declare none.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarPictureHintActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarTakePictureActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarTakeVideoActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarVideoHintActivity;

import java.util.Map;

public class ARouter$$Group$$outcar implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each call builds a fresh anonymous HashMap through double-brace initialization, so the two
    // hint routes do not share one parameter map.
    atlas.put("/outcar/outcar_picture_hint_activity", RouteMeta.build(RouteType.ACTIVITY, OutCarPictureHintActivity.class, "/outcar/outcar_picture_hint_activity", "outcar", new java.util.HashMap<String, Integer>() {{put("serial_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/outcar/outcar_take_picture_activity", RouteMeta.build(RouteType.ACTIVITY, OutCarTakePictureActivity.class, "/outcar/outcar_take_picture_activity", "outcar", null, -1, Integer.MIN_VALUE));
    atlas.put("/outcar/outcar_take_video_activity", RouteMeta.build(RouteType.ACTIVITY, OutCarTakeVideoActivity.class, "/outcar/outcar_take_video_activity", "outcar", null, -1, Integer.MIN_VALUE));
    // The video hint declares the same single key and type code as the picture hint above.
    atlas.put("/outcar/outcar_video_hint_activity", RouteMeta.build(RouteType.ACTIVITY, OutCarVideoHintActivity.class, "/outcar/outcar_video_hint_activity", "outcar", new java.util.HashMap<String, Integer>() {{put("serial_no", 8); }}, -1, Integer.MIN_VALUE));
  }
}
