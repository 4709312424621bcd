/*
 * Binds route entries to list rows. Each row shows city, scenic name, route name, station count,
 * favourite count, an optional distance and a picture, and the title texts get a light shadow. A
 * divider separates the rows but is left out under the last one. A row tap goes to an
 * OnItemClickListener with the bound position. Routes arrive through setRouteListInfo and are kept
 * by reference, so a caller that changes the list must refresh the view.
 */
package com.meldalin.app.mvp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalin.app.R;
import com.meldalin.app.mvp.bean.RouteListInfoBean;
import com.meldalin.app.utils.AppUtils;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private int layoutId;
    private List<RouteListInfoBean> routeListInfo;
    private OnItemClickListener onItemClickListener;

    public RecommendAdapter(Context mContext, int layoutId) {
        this.mContext = mContext;
        this.layoutId = layoutId;
    }

    public void setRouteListInfo(List<RouteListInfoBean> routeListInfo) {
        this.routeListInfo = routeListInfo;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // routeListInfo must be set; getItemCount reports 0 while it is null.
        RouteListInfoBean routeInfo = routeListInfo.get(position);
        holder.setTextViewValue(R.id.city_textView, routeInfo.getRouteCityName());
        holder.setTextViewValue(R.id.scenic_name_textView, routeInfo.getRouteScenicName());
        holder.setTextViewValue(R.id.line_name_textView, routeInfo.getRouteName());
        holder.setTextViewValue(R.id.station_number_textView, routeInfo.getStationCount());
        holder.setTextViewValue(R.id.favorite_number_textView, routeInfo.getFavorite());

        // A null or empty distance hides both the distance text and its separator line; the else
        // branch shows both again so a recycled row stays consistent.
        if (TextUtils.isEmpty(routeInfo.getDistanceToRoute())) {
            holder.hideView(R.id.line_view);
            holder.hideView(R.id.distance_textView);
        } else {
            holder.showView(R.id.line_view);
            holder.showView(R.id.distance_textView);
            holder.setTextViewValue(R.id.distance_textView, routeInfo.getDistanceToRoute());
        }
        // Only the final row hides the divider; showing it otherwise undoes a hide left on a
        // recycled last row.
        if (position == routeListInfo.size() - 1) {
            holder.hideView(R.id.split_line_view);
        } else {
            holder.showView(R.id.split_line_view);
        }
        AppUtils.loadPic(mContext, routeInfo.getRoutePictureUrl(), (ImageView) holder.getView(R.id.station_imageView), R.drawable.img_default_two, R.drawable.img_default_two);
        // Set anew on each bind, so the position reported matches what the row currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getConvertView(), position);
                }
            }
        });
        ((TextView) holder.getView(R.id.scenic_name_textView)).setShadowLayer(4, 0, 2, Color.parseColor("#33979797"));
        ((TextView) holder.getView(R.id.city_textView)).setShadowLayer(4, 0, 2, Color.parseColor("#33979797"));
        ((TextView) holder.getView(R.id.line_name_textView)).setShadowLayer(4, 0, 2, Color.parseColor("#33979797"));
    }

    @Override
    public int getItemCount() {
        int size ;
        // A null list counts as zero rows, which also keeps onBindViewHolder from reading it.
        if (routeListInfo == null) {
            size = 0;
            System.out.println("size:"+size);
        } else {
            size = routeListInfo.size();
        }
        return size;
    }

    /**
     * While no listener is set, the click handler installed in onBindViewHolder does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
