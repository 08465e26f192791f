/*
 * Binds a fixed strip of six daily sign-in cells and gives each cell one of three looks: already
 * signed, signable now, or not yet signable. The look depends on the item's status and on whether
 * the TimeService clock has passed nextCanSignDate, so callers should set that date before rows
 * bind. Each cell's day artwork is looked up by resource name from its position.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrera.android.sdk.BaseAdapter;
import com.valrera.android.sdk.BaseViewHolder;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.SignDayBean;
import com.valrera.android.xsbusi.service.TimeService;

public class SignDayAdapter extends BaseAdapter<SignDayBean.SignDayListBean> {

    private final Context context;
    /**
     * Compared against TimeService.getCurrentTime() in the same units. It stays 0 until set, so
     * before the first setNextCanSignDate call any status-1 item counts as signable whenever the
     * current time is positive.
     */
    private long nextCanSignDate;

    public SignDayAdapter(Context context, int layout) {
        super(context, layout);
        this.context = context;
    }

    /**
     * Only stores the value; a row shows it the next time bindData runs for that row.
     */
    public void setNextCanSignDate(long nextCanSignDate) {
        this.nextCanSignDate = nextCanSignDate;
    }

    @Override
    protected void bindData(BaseViewHolder holder, SignDayBean.SignDayListBean item, int position) {
        LinearLayout llSignDayTop = (LinearLayout) holder.getView(R.id.ll_sign_day_top);
        LinearLayout llSignBg = (LinearLayout) holder.getView(R.id.ll_sign_bg);
        ImageView imvDay = holder.getImageView(R.id.imv_day);
        ImageView imvSelect = holder.getImageView(R.id.imv_select);
        ImageView imvAlready = holder.getImageView(R.id.imv_already);
        ImageView imvVouchers = holder.getImageView(R.id.imv_vouchers);
        // A voucher count of exactly 4 gets the four-voucher art, and every other value, 5 or not,
        // gets the five-voucher art.
        imvVouchers.setImageResource(item.getVouchers() == 4 ? R.mipmap.ic_sign_vouchers4 : R.mipmap.ic_sign_vouchers5);
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Resolves the day image by name, so position 0 uses ic_sign_day_1 and position 5 uses
        // ic_sign_day_6. getIdentifier returns 0 when no mipmap has that name.
        int resID = context.getResources().getIdentifier("ic_sign_day_" + (position + 1), "mipmap", appInfo.packageName);
        imvDay.setImageResource(resID);
        // Read once per bind, so all three branches below judge the item against the same instant.
        long currentTime = ServiceManager.getService(TimeService.class).getCurrentTime();
        // Status 0 is the signed look: check mark shown, vouchers hidden, white day tint and green
        // header.
        if (item.getStatus() == 0) {
            imvAlready.setVisibility(View.VISIBLE);
            imvSelect.setVisibility(View.INVISIBLE);
            imvVouchers.setVisibility(View.GONE);
            imvDay.setColorFilter(ContextCompat.getColor(context, R.color.white));
            llSignDayTop.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_top_green));
            llSignBg.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_item_bg));
        } else if (item.getStatus() == 1 && currentTime > nextCanSignDate) {
            imvAlready.setVisibility(View.GONE);
            imvSelect.setVisibility(View.VISIBLE);
            imvVouchers.setVisibility(View.VISIBLE);
            imvDay.setColorFilter(ContextCompat.getColor(context, R.color.color_fffe9a));
            llSignDayTop.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_top_blue));
            llSignBg.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_item_bg_select));
        }else {
            imvAlready.setVisibility(View.GONE);
            imvSelect.setVisibility(View.INVISIBLE);
            imvVouchers.setVisibility(View.VISIBLE);
            imvDay.setColorFilter(ContextCompat.getColor(context, R.color.color_caf2fb));
            llSignDayTop.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_top_blue));
            llSignBg.setBackground(context.getResources().getDrawable(R.drawable.shape_sign_day_item_bg));
        }
    }

    @Override
    public int getItemCount() {
        // The count ignores the data size, so positions always run 0 to 5, matching day images 1
        // to 6.
        return 6;
    }
}
