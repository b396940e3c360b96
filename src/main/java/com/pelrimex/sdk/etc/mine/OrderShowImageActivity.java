/*
 * Shows one image full screen. It loads the path or URL from the "imgPath" extra with Glide and
 * keeps a progress dialog up until the load succeeds or fails. Tapping the image closes the page.
 */
package com.pelrimex.sdk.etc.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.ModuleEtcProgressDialog;

@Route(path = "/module_etc/mine/showimage")
public class OrderShowImageActivity extends Activity {
    private ImageView image_show;
    private ModuleEtcProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_order_show_image);
        ARouter.getInstance().inject(this);
        // The image view is also the close target: any tap on it finishes the activity.
        image_show = findViewById(R.id.image_show);
        // The progress dialog stays up until the image is ready or its load failed.
        dialog = new ModuleEtcProgressDialog(this, null, true, null);
        dialog.show();
        image_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The launching intent must carry extras with "imgPath"; the custom target below is what
        // closes the dialog.
        Glide.with(this).load(getIntent().getExtras().getString("imgPath")).into(new GlideDrawableImageViewTarget(image_show) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // The super call puts the drawable into the view before the dialog is dismissed.
                super.onResourceReady(resource, animation);
                dialog.dismiss();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                dialog.dismiss();
            }
        });
    }
}
