/*
 * Shows OBU activation records in a refreshable RecyclerView. Each row shows the plate number, the
 * OBU number, the application time and a review status with an icon. The adapter keeps the list
 * reference given to its constructor and reads it directly for both count and binding. Row holders
 * bind their views only when created as items. Clicking a row passes its position to an optional
 * callback.
 */
package com.pelrimex.sdk.etc.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;
import com.pelrimex.sdk.etc.mine.callback.OnRecodeItemCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecodeAdapter extends BaseRecyclerAdapter<RecodeAdapter.RecodeViewHolder> {

    private Context context;
    private List<OBUActiveListBean> activeListBeen;
    private OnRecodeItemCallback mRecodeItemCallback;

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    public void setOnRecodeItemCallback(OnRecodeItemCallback mRecodeItemCallback) {
        this.mRecodeItemCallback = mRecodeItemCallback;
    }

    public RecodeAdapter(List<OBUActiveListBean> activeListBeen, Context context) {
        this.activeListBeen = activeListBeen;
        this.context = context;
    }

    @Override
    public RecodeViewHolder getViewHolder(View view) {
        return new RecodeViewHolder(view, false);
    }

    @Override
    public RecodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_etc_item_active_recode, null);
        // true binds the row's views so onBindViewHolder can fill them.
        return new RecodeViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(RecodeViewHolder holder, final int position, boolean isItem) {
        // position indexes the backing list directly, so it must lie in the range 0 to size minus
        // 1.
        OBUActiveListBean bean = activeListBeen.get(position);
        holder.mCarNumberTxt.setText(bean.plate_no);
        holder.mLaserNum.setText("OBU镭雕号：" + bean.obu_id);
        // put_date is read as milliseconds since the epoch and shown in the pattern year.month.day
        // hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String putDateText = sdf.format(new Date(bean.put_date));
        holder.mRecodeTime.setText("申请时间：" + putDateText);
        // Status codes map as follows: "000" is pending, "666" passed, the eight listed codes
        // failed, and "999" activated. Any other code sets nothing, so a reused row keeps its
        // previous status. A null status would throw here.
        if (bean.status.equals("000")) {
            Drawable statusIcon = context.getResources().getDrawable(R.drawable.module_etc_ic_recode_no_assess);
            // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
            // would have zero size.
            statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
            holder.mStatus.setCompoundDrawables(null, statusIcon, null, null);
            holder.mStatus.setText("待审核");
        } else if (bean.status.equals("666")) {
            Drawable statusIcon = context.getResources().getDrawable(R.drawable.module_etc_ic_recode_already_assess);
            statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
            holder.mStatus.setCompoundDrawables(null, statusIcon, null, null);
            holder.mStatus.setText("审核通过");
        } else if (bean.status.equals("333") || bean.status.equals("111") || bean.status.equals("100") || bean.status.equals("010") || bean.status.equals("001") || bean.status.equals("110") || bean.status.equals("011") || bean.status.equals("101")) {
            Drawable statusIcon = context.getResources().getDrawable(R.drawable.module_etc_ic_recode_assess_fail);
            statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
            holder.mStatus.setCompoundDrawables(null, statusIcon, null, null);
            holder.mStatus.setText("审核失败");
        } else if (bean.status.equals("999")) {
            Drawable statusIcon = context.getResources().getDrawable(R.drawable.module_etc_ic_recode_already_active);
            statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
            holder.mStatus.setCompoundDrawables(null, statusIcon, null, null);
            holder.mStatus.setText("已激活");
        }

        // The click uses the position captured at bind time, not a value looked up when the click
        // happens.
        holder.mItemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecodeItemCallback != null) {
                    mRecodeItemCallback.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // The count follows the shared list, so changes made to it elsewhere need a notify call to
        // reach the view.
        return activeListBeen.size();
    }

    public class RecodeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.linear_item_active_recode)
        LinearLayout mItemLinearLayout;
        @BindView(R.id.txt_item_recode_car_number)
        TextView mCarNumberTxt;
        @BindView(R.id.txt_item_recode_laser_number)
        TextView mLaserNum;
        @BindView(R.id.txt_item_recode_time)
        TextView mRecodeTime;
        @BindView(R.id.txt_item_recode_assess_status)
        TextView mStatus;

        public RecodeViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // Only item holders bind their fields, and holders made by getViewHolder skip this.
            if (isItem) {
                ButterKnife.bind(this, itemView);
            }
        }

    }

}
