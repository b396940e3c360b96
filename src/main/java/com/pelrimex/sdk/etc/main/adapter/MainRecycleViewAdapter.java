/*
 * Fills a list of six fixed menu entries: each position takes its label from names and its icon
 * from images at the same index, and a tap on an entry is passed on as that position to one
 * listener set from outside. The holder sizes each cell as a square one third of the screen width,
 * taken from CommonUtils.getWidthHeight. The item count is images.length, so the two arrays must
 * keep the same length and matching order.
 */
package com.pelrimex.sdk.etc.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.utils.CommonUtils;

public class MainRecycleViewAdapter extends RecyclerView.Adapter<MainRecycleViewAdapter.ModuleEtcMainViewHolder> {

    private Context mContext;
    /**
     * Parallel to names: entry i here is the icon for label i there; a shorter names array would
     * throw when binding its missing positions.
     */
    private int[] images = {
            R.drawable.module_etc_ic_obu_activated
            , R.drawable.module_etc_ic_recharge
            , R.drawable.module_etc_ic_wallet
            , R.drawable.module_etc_ic_business_details
            , R.drawable.module_etc_ic_inquriy
            , R.drawable.module_etc_ic_expected};

    private int[] names = {
            R.string.module_etc_main_obu_active
            , R.string.module_etc_main_phone_recharge
            , R.string.module_etc_main_walletc
            , R.string.module_etc_main_business_details
            , R.string.module_etc_main_inquriy
            , R.string.module_etc_main_expect};

    public MainRecycleViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ModuleEtcMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params of the item layout are not applied;
        // the holder sets the cell size itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_etc_item_main_layout, null);
        return new ModuleEtcMainViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ModuleEtcMainViewHolder holder, final int position) {
        holder.mNameTxt.setText(names[position]);
        Drawable drawable = ContextCompat.getDrawable(mContext, images[position]);
        // The icon is placed above the text, at its own intrinsic size.
        holder.mNameTxt.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // A new listener replaces the old one on every bind; it reports the position captured at
        // bind time and does nothing while no listener is registered.
        holder.mItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemRecycleViewClick != null) {
                    mOnItemRecycleViewClick.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.length;
    }


    public class ModuleEtcMainViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.module_etc_item_main_txt)
        TextView mNameTxt;
        @BindView(R.id.module_etc_item_main_relative)
        RelativeLayout mItemRelativeLayout;

        public ModuleEtcMainViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Square cells, three per screen width
            int[] widthHeight = CommonUtils.getWidthHeight(mContext);
            // Example: a width of 1080 pixels gives 360 by 360 cells; integer division drops the
            // remainder, so 1081 also gives 360.
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(widthHeight[0] / 3, widthHeight[0] / 3);
            mItemRelativeLayout.setLayoutParams(parms);
        }
    }

    /**
     * Set through setOnItemRecycleViewClick and may stay null, in which case clicks are ignored.
     */
    private OnItemRecycleViewClick mOnItemRecycleViewClick;

    public interface OnItemRecycleViewClick {
        void onClick(int position);
    }

    public void setOnItemRecycleViewClick(OnItemRecycleViewClick onItemRecycleViewClick) {
        this.mOnItemRecycleViewClick = onItemRecycleViewClick;
    }
}
