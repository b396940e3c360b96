/*
 * Adds the submit and submit-result activity routes to the path table; both declare typed extras,
 * and every one of those extras uses type code 8.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitActivity;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitResultActivity;

import java.util.Map;

public class ARouter$$Group$$submit implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The submit route declares five keys: obu_type, from, obu_id, serial_no and status. The
    // result route declares the same set without from.
    atlas.put("/submit/submit_activity", RouteMeta.build(RouteType.ACTIVITY, SubmitActivity.class, "/submit/submit_activity", "submit", new java.util.HashMap<String, Integer>() {{put("obu_type", 8); put("from", 8); put("obu_id", 8); put("serial_no", 8); put("status", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/submit/submit_result_activity", RouteMeta.build(RouteType.ACTIVITY, SubmitResultActivity.class, "/submit/submit_result_activity", "submit", new java.util.HashMap<String, Integer>() {{put("obu_type", 8); put("obu_id", 8); put("serial_no", 8); put("status", 8); }}, -1, Integer.MIN_VALUE));
  }
}
