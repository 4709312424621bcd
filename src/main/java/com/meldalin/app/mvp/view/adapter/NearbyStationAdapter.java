/*
 * Binds station entries to list rows. Each row shows the name, the unit price, the first describe
 * entry as a tag, the address, and the distance with the part from its first space coloured. A
 * call icon appears only when the station has a phone number, the picture is rounded, and every
 * row but the last has a divider. Tapping the contact area starts a call to the station's number.
 * The list is set through setStationList and kept by reference; the count is 0 until it is set.
 */
package com.meldalin.app.mvp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldalin.app.R;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.utils.AppUtils;

import java.util.List;

public class NearbyStationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private int layoutId;
    private List<NearbyStationInfoData.StationListInfoBean> stationList;

    public NearbyStationAdapter(Context mContext, int layoutId) {
        this.mContext = mContext;
        this.layoutId = layoutId;
    }

    public void setStationList(List<NearbyStationInfoData.StationListInfoBean> stationList) {
        this.stationList = stationList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Needs stationList to be set; getItemCount returns 0 while it is null, so this is never
        // reached before then.
        final NearbyStationInfoData.StationListInfoBean stationListInfoBean = stationList.get(position);
        holder.setTextViewValue(R.id.station_name, stationListInfoBean.getStationName());
        holder.setTextViewValue(R.id.unit_price_textView, stationListInfoBean.getUnitPrice());
        // A null or empty describe list hides the tag. Otherwise only the first entry is shown.
        if (stationListInfoBean.getStationDescribe() == null || (stationListInfoBean.getStationDescribe() != null && stationListInfoBean.getStationDescribe().size() <= 0)) {
            holder.hideView(R.id.station_tag_textView);
        } else {
            holder.showView(R.id.station_tag_textView);
            holder.setTextViewValue(R.id.station_tag_textView, stationListInfoBean.getStationDescribe().get(0));
        }

        holder.setTextViewValue(R.id.address_textView, stationListInfoBean.getStationAddress());
        // An empty distance, or one without a space, is set as plain text, so a recycled row
        // does not keep the previous station's distance.
        holder.setTextViewValue(R.id.distance_textView, stationListInfoBean.getDistance());
        if (!TextUtils.isEmpty(stationListInfoBean.getDistance())) {
            SpannableStringBuilder builder = new SpannableStringBuilder(stationListInfoBean.getDistance());
            // For "1.2 km" the space is at index 3 and the length is 6, so indices 3 to 6, " km",
            // get the colour; with no space the span is skipped and the plain text set above
            // remains.
            int start = stationListInfoBean.getDistance().indexOf(" ");
            if (start != -1) {
                ForegroundColorSpan distanceSpan = new ForegroundColorSpan(Color.parseColor("#FF9D59"));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                // either end of the range.
                builder.setSpan(distanceSpan, start, stationListInfoBean.getDistance().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setTextViewSpan(R.id.distance_textView, builder);
            }

        }
        // The separator line and the call icon switch together, and both branches set visibility,
        // so a recycled row never keeps the icon of a station that had a number.
        if (TextUtils.isEmpty(stationListInfoBean.getStationPhoneNumber())) {
            holder.hideView(R.id.line_view);
            holder.hideView(R.id.call_imageView);
        } else {
            holder.showView(R.id.line_view);
            holder.showView(R.id.call_imageView);
        }
        AppUtils.loadCirclePic(mContext, stationListInfoBean.getStationPictureUrl(), (ImageView) holder.getView(R.id.station_imageView), R.drawable.img_default_two, R.drawable.img_default_two, 3);
        // A new listener is built for each bind and captures this row's bean, so the number
        // dialled belongs to the station shown, even after recycling.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stationListInfoBean.getStationPhoneNumber())));
            }
        };
        holder.setViewOnClickListener(R.id.contact_layout, onClickListener);
        // Only the last row hides its divider; the else branch shows it again on a recycled row
        // that was last before.
        if (position == stationList.size() - 1) {
            holder.hideView(R.id.split_line_view);
        } else {
            holder.showView(R.id.split_line_view);
        }
    }

    @Override
    public int getItemCount() {
        return stationList != null ? stationList.size() : 0;
    }
}
