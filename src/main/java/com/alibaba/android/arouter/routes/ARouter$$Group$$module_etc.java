/*
 * Loads the largest route group: seventeen activity routes, all under the "module_etc" prefix,
 * covering login, main, the mine screens, password reset, video and camera views. Each entry is
 * keyed by the same string passed as its path. Every entry carries the group name "module_etc",
 * the priority -1 and Integer.MIN_VALUE as its last argument. The group is reached through the
 * root table's "module_etc" entry, so a route added here must keep the "/module_etc/" prefix and
 * the matching group argument to be found.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelrimex.sdk.etc.login.LoginSmoothActivity;
import com.pelrimex.sdk.etc.main.MainActivity;
import com.pelrimex.sdk.etc.mine.AboutActivity;
import com.pelrimex.sdk.etc.mine.ActiveRecodesActivity;
import com.pelrimex.sdk.etc.mine.ChangePasswardActivity;
import com.pelrimex.sdk.etc.mine.DetialsActivity;
import com.pelrimex.sdk.etc.mine.HelpActivity;
import com.pelrimex.sdk.etc.mine.MineActivity;
import com.pelrimex.sdk.etc.mine.OrderShowImageActivity;
import com.pelrimex.sdk.etc.mine.OrderShowVideoActivity;
import com.pelrimex.sdk.etc.mine.PersionInfoActivity;
import com.pelrimex.sdk.etc.mine.SuggestionActivity;
import com.pelrimex.sdk.etc.register.ForgetPaeewordActivity;
import com.pelrimex.sdk.etc.view.CameraView.CameraActivity;
import com.pelrimex.sdk.etc.view.CameraView.ShowPicActivity;
import com.pelrimex.sdk.etc.view.video.RecorderVideoActivity;
import com.pelrimex.sdk.etc.view.video.VideoPreViewActivity;

import java.util.Map;

public class ARouter$$Group$$module_etc implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Paths may have more than two segments, but only the first one picks the group, so
    // "/module_etc/login/login" and "/module_etc/mine/about" share this table.
    atlas.put("/module_etc/login/login", RouteMeta.build(RouteType.ACTIVITY, LoginSmoothActivity.class, "/module_etc/login/login", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/main/mainactivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/module_etc/main/mainactivity", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/module_etc/mine/about", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/active_recode", RouteMeta.build(RouteType.ACTIVITY, ActiveRecodesActivity.class, "/module_etc/mine/active_recode", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/change_passward", RouteMeta.build(RouteType.ACTIVITY, ChangePasswardActivity.class, "/module_etc/mine/change_passward", "module_etc", null, -1, Integer.MIN_VALUE));
    // The details screen is the only route here that declares extras. It has ten keys: nine are
    // tagged with type code 8, and put_date is tagged with 4, so put_date is declared with a
    // different type from the rest. Because the parameter map is a HashMap keyed by name, the
    // order of the put calls inside it has no effect.
    atlas.put("/module_etc/mine/details", RouteMeta.build(RouteType.ACTIVITY, DetialsActivity.class, "/module_etc/mine/details", "module_etc", new java.util.HashMap<String, Integer>() {{put("plate_no", 8); put("put_date", 4); put("out_img", 8); put("serial_no", 8); put("obu_id", 8); put("out_thumb", 8); put("in_img", 8); put("out_video", 8); put("status", 8); put("audit_desc", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/help", RouteMeta.build(RouteType.ACTIVITY, HelpActivity.class, "/module_etc/mine/help", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/mine", RouteMeta.build(RouteType.ACTIVITY, MineActivity.class, "/module_etc/mine/mine", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/persion_info", RouteMeta.build(RouteType.ACTIVITY, PersionInfoActivity.class, "/module_etc/mine/persion_info", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/showimage", RouteMeta.build(RouteType.ACTIVITY, OrderShowImageActivity.class, "/module_etc/mine/showimage", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/showvideo", RouteMeta.build(RouteType.ACTIVITY, OrderShowVideoActivity.class, "/module_etc/mine/showvideo", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/mine/suggestion", RouteMeta.build(RouteType.ACTIVITY, SuggestionActivity.class, "/module_etc/mine/suggestion", "module_etc", null, -1, Integer.MIN_VALUE));
    // This route stays in this group because its path starts with "/module_etc/". The separate
    // "/module_etc_register/" prefix belongs to a different group.
    atlas.put("/module_etc/register/forget_password", RouteMeta.build(RouteType.ACTIVITY, ForgetPaeewordActivity.class, "/module_etc/register/forget_password", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/video/video_play", RouteMeta.build(RouteType.ACTIVITY, RecorderVideoActivity.class, "/module_etc/video/video_play", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/video/video_pre", RouteMeta.build(RouteType.ACTIVITY, VideoPreViewActivity.class, "/module_etc/video/video_pre", "module_etc", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_etc/view/camera", RouteMeta.build(RouteType.ACTIVITY, CameraActivity.class, "/module_etc/view/camera", "module_etc", null, -1, Integer.MIN_VALUE));
    // Map.put replaces any earlier value for the same key, so two routes sharing a path would
    // leave only the later one. Every path in this table is distinct.
    atlas.put("/module_etc/view/show_pic", RouteMeta.build(RouteType.ACTIVITY, ShowPicActivity.class, "/module_etc/view/show_pic", "module_etc", null, -1, Integer.MIN_VALUE));
  }
}
