/*
 * Shows one finished trip for the "tripId" intent extra and lets the user share a screenshot of
 * it. onCreate binds the views, moves the toolbar below the status bar, asks the presenter for the
 * details and registers for the "finish_screen_shot" event. The presenter answers through
 * showOrderDetail and, after a share tap, through showShareDialog. When the details ask for it, a
 * popup with HTML text is placed under the share icon; it is closed on share or destroy.
 * hasScreenShot, set by the event, decides whether a new screenshot is taken before sharing.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;
import com.meldalin.app.base.BaseActivity;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.bean.OrderDetailData;
import com.meldalin.app.mvp.bean.ShareInfoModel;
import com.meldalin.app.mvp.contract.OrderDetailContract;
import com.meldalin.app.mvp.presenter.OrderDetailPresenter;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.utils.SystemBarUtils;
import com.meldalin.app.utils.UmengShareUtils;

public class OrderDetailActivity extends BaseActivity<OrderDetailPresenter> implements OrderDetailContract.View, Observer {

    @BindView(R.id.station_imageView)
    ImageView stationImageView;
    @BindView(R.id.order_time_textView)
    TextView orderTimeTextView;
    @BindView(R.id.start_textView)
    TextView startTextView;
    @BindView(R.id.end_textView)
    TextView endTextView;
    @BindView(R.id.ride_time_textView)
    TextView rideTimeTextView;
    @BindView(R.id.share_imageView)
    ImageView shareImageView;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;

    /**
     * Replaced in onCreate by the intent extra, which is null if the starter did not put "tripId".
     */
    private String tripId = "";

    PopupWindow orderPopupWindow;

    private UmengShareUtils mUmengShareUtils;

    /**
     * Becomes true only through handlerEvent and is never reset, so later shares reuse the saved
     * screenshot.
     */
    private boolean hasScreenShot = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripId = getIntent().getStringExtra("tripId");
        // The layout must be set before ButterKnife.bind, and bind must run before initStatusBar,
        // which reads the toolbar's layout params.
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        initStatusBar();
        getPresenter().requestOrderDetail(tripId);
        mUmengShareUtils = new UmengShareUtils(this);
        // Registers under the class's simple name for the one event tag handled in handlerEvent.
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(),"finish_screen_shot", this);
    }

    @Override
    protected OrderDetailPresenter createPresenter() {
        return new OrderDetailPresenter();
    }

    protected void initStatusBar() {
        // From Lollipop on, the bar is tinted and the toolbar's top margin is set to the status
        // bar height so the toolbar is not drawn under it; older versions keep the layout as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setContainStatus(true);
            SystemBarUtils.tintSystemBar(this, R.color.colorPrimaryDark);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            lp.topMargin = SystemBarUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(lp);
        }
    }

    @OnClick({R.id.back_imageView, R.id.share_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.share_imageView:
                // Closes the activity popup, if it is showing, before the presenter starts the
                // share flow.
                if (orderPopupWindow != null && orderPopupWindow.isShowing()) {
                    orderPopupWindow.dismiss();
                }
                getPresenter().shareAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void showOrderDetail(OrderDetailData orderDetailData) {
        AppUtils.loadPic(this, orderDetailData.getMerchantImageUrl(), stationImageView);
        orderTimeTextView.setText(orderDetailData.getCycleBeginsStr());
        startTextView.setText(orderDetailData.getCarRentalPoint());
        endTextView.setText(orderDetailData.getReturnCarPoint());
        rideTimeTextView.setText(orderDetailData.getTotalTime());
        // Both point rows are hidden only when both texts contain "无"; if just one does, both stay
        // visible.
        if (orderDetailData.getReturnCarPoint().toString().contains("无") && orderDetailData.getCarRentalPoint().toString().contains("无")) {
            endTextView.setVisibility(View.GONE);
            startTextView.setVisibility(View.GONE);
        }
        // The share icon is shown only once details arrive, so a share cannot start before
        // showOrderDetail has run.
        shareImageView.setVisibility(View.VISIBLE);
        if (orderDetailData.getIsShowActive()) {
            showPopupWindow(orderDetailData.getActiveContent());
        }
    }

    @Override
    public void showShareDialog() {
        final ShareInfoModel shareInfoModel = new ShareInfoModel();
        shareInfoModel.setTitle("示例单车");
        shareInfoModel.setImgUrl(BaseApplication.screenShotPath);
        shareInfoModel.setLocalImageFile(true);
        // Posting to the decor view delays the screenshot until after the current layout pass;
        // the share starts once it is saved. It is skipped once "finish_screen_shot" has been
        // received.
        if (!hasScreenShot) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.screenshot(OrderDetailActivity.this);
                    mUmengShareUtils.sharePic(shareInfoModel);
                }
            });
        } else {
            mUmengShareUtils.sharePic(shareInfoModel);
        }
    }

    /**
     * After a login triggered by this screen, the details request is repeated only for the
     * "get_order_detail" action.
     */
    @Override
    public void loginSuccessAction(String actionName) {
        super.loginSuccessAction(actionName);
        if (actionName.equals("get_order_detail")) {
            getPresenter().requestOrderDetail(tripId);
        }
    }

    /**
     * Shows the HTML text in a popup whose right edge lines up with the share icon's right edge,
     * just below the status bar and toolbar.
     */
    private void showPopupWindow(String shareText) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_order_over, null);
        TextView shareTextView = contentView.findViewById(R.id.share_textView);
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older versions use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareTextView.setText(Html.fromHtml(shareText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            shareTextView.setText(Html.fromHtml(shareText));
        }

        orderPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The popup takes no touches, so taps go through it to the screen below.
        orderPopupWindow.setTouchable(false);
        int[] location = new int[2];
        shareImageView.getLocationOnScreen(location);
        int x = location[0];
        // measure(0, 0) means unspecified width and height, which gives the popup's natural size
        // before it is shown; the x offset needs that size.
        contentView.measure(0, 0);
        // Example: icon left at x=900, icon width 96, popup width 400 gives left 900 - 400 + 96 =
        // 596, so the right edge is at 996, the icon's right edge.
        orderPopupWindow.showAtLocation(shareImageView,
                Gravity.NO_GRAVITY, x - contentView.getMeasuredWidth() + shareImageView.getWidth(), SystemBarUtils.getStatusBarHeight(this) + toolbar.getHeight());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup from outliving its window.
        if (orderPopupWindow != null && orderPopupWindow.isShowing()) {
            orderPopupWindow.dismiss();
        }
    }

    @Override
    public void handlerEvent(String tag, Object[] data) {
        if (tag.equals("finish_screen_shot")) {
            hasScreenShot = true;
        }
    }
}
