/*
 * Shows one order, passed in as a string argument and parsed in onCreate, and lets the user pay
 * for it. The pay button opens a PayPopupWindow, whose confirm handler stores the chosen pay type
 * and asks the presenter to pay. When the presenter answers through wakeThirdPay, the stored type
 * picks Alipay or WeChat, and the success callback of either ends in orderPaySuccess. While it
 * exists the fragment is the application-wide WeChat pay listener, and onDestroy clears that.
 */
package com.meldalin.app.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;
import com.meldalin.app.base.BaseFragment;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.PayPopupWindow;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.bean.OrderInfoBean;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.OrderContract;
import com.meldalin.app.mvp.presenter.OrderPayPresenter;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.paycenter.PayCenterUtils;
import com.meldalin.app.wxapi.WeChatPayListener;

public class OrderFragment extends BaseFragment<OrderPayPresenter> implements OrderContract.View, WeChatPayListener {

    @BindView(R.id.trip_status_textView)
    TextView tripStatusTextView;
    @BindView(R.id.money_textView)
    TextView moneyTextView;
    @BindView(R.id.unit_price_textView)
    TextView unitPriceTextView;
    @BindView(R.id.rent_time_textView)
    TextView rentTimeTextView;
    @BindView(R.id.ensure_button)
    Button ensureButton;

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private final static String ORDER_INFO = "order_info";
    /**
     * Parsed once in onCreate and stays null when no arguments were set; fillViewData then fills
     * nothing.
     */
    private OrderInfoData orderInfoData;
    private PayPopupWindow mPayPopupWindow;
    /**
     * Set only when the popup's confirm is tapped; wakeThirdPay reads it, so it has to be set
     * before the payment response arrives.
     */
    private String currentPayType;
    /**
     * Read again from CacheManager on every help tap.
     */
    private AppConfigData appConfigData;

    public static OrderFragment newInstance(String orderInfo) {
        Bundle args = new Bundle();
        args.putString(ORDER_INFO, orderInfo);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String orderInfo = getArguments().getString(ORDER_INFO);
            orderInfoData = OrderInfoData.objectFromData(orderInfo);
            // Registration sits inside the argument check, like the clearing in onDestroy, so only
            // a fragment built through newInstance sets and clears the listener.
            BaseApplication.getInstance().setWeChatPayListener(this);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        ButterKnife.bind(this, view);

        // onCreate has already parsed the order by now, and the views have to be bound before
        // fillViewData writes to them, so this follows bind.
        fillViewData(orderInfoData);

        return view;
    }

    @Override
    protected OrderPayPresenter createPresenter() {
        return new OrderPayPresenter();
    }


    @OnClick({R.id.ensure_button, R.id.help_textView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure_button:
                showPayPopupWindow();
                break;
            case R.id.help_textView:
                appConfigData = CacheManager.getInstance().getAppConfigData();
                // Without cached config or its H5 pages entry the tap does nothing.
                if (appConfigData != null && appConfigData.getH5PagesConfig() != null) {
                    WebViewActivity.show(getActivity(), appConfigData.getH5PagesConfig().getHelpH5());

                }
                break;
        }
    }

    public void fillViewData(OrderInfoData orderInfoData) {
        if (orderInfoData != null && orderInfoData.getOrderInfo() != null) {
            OrderInfoBean orderData = orderInfoData.getOrderInfo();
            // Status "100" hides the pay button and "200" shows it; any other status leaves title
            // and button as laid out, while fee, unit price and duration are still filled in.
            if (orderData.getStatus().equals("100")) {
                tripStatusTextView.setText("行程中");
                ensureButton.setVisibility(View.GONE);
            } else if (orderData.getStatus().equals("200")) {
                tripStatusTextView.setText("待支付订单");
                ensureButton.setVisibility(View.VISIBLE);
            }
            // An actual fee of 12.5, for example, shows as "12.5元".
            moneyTextView.setText(orderData.getActualFee() + "元");
            unitPriceTextView.setText("单价：" + orderData.getUnitPrice());
            rentTimeTextView.setText("租车时长：" + orderData.getTotalTime());
        }
    }


    @Override
    public void showPayPopupWindow() {
        mPayPopupWindow = new PayPopupWindow(getActivity());
        // Precondition: orderInfoData and its order info are non-null here.
        mPayPopupWindow.setPayMoney(orderInfoData.getOrderInfo().getActualFee());
        mPayPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayPopupWindow.dismiss();
                // The type is read when confirm is tapped, before payOrder, so wakeThirdPay sees
                // the choice that started this request.
                currentPayType = mPayPopupWindow.getCurrentPayType();
                getPresenter().payOrder(orderInfoData.getOrderInfo().getTripId(), orderInfoData.getOrderInfo().getActualFee(), currentPayType);
            }
        });
        // Anchored to the activity's decor view, so the popup is positioned against the whole
        // window.
        mPayPopupWindow.show(getActivity().getWindow().getDecorView());


    }

    @Override
    public void wakeThirdPay(PaymentResultData paymentResultData) {
        // Type "200" opens Alipay with the trade number, the order's actual fee and this fragment
        // wrapped in an AlipayHandler; "100" opens WeChat with the prepay id; any other type
        // starts nothing.
        if (currentPayType.equals("200")) {
            PayCenterUtils.getInstance().aWakeAlipayInterface(getActivity(), String.valueOf(paymentResultData.getOutTradNo()), orderInfoData.getOrderInfo().getActualFee(), 1, new AlipayHandler(this));
        } else if (currentPayType.equals("100")) {
            PayCenterUtils.getInstance().aWakeWeChatAppInterface(getActivity(), paymentResultData.getWechatDto().getPrepayId());
        }
    }

    @Override
    public void alipaySuccess() {
        orderPaySuccess();
    }

    @Override
    public void onWeChatSuccessPay() {
        orderPaySuccess();
    }

    @Override
    public void orderPaySuccess() {
        // Both the Alipay and the WeChat success paths end here.
        showToast("支付成功");
        // Returns to the first tab only when the host is MainActivity. Otherwise the user gets only the
        // toast.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchLine();
        }
    }


    @Override
    public void showOnTripOrder(OrderInfoBean result) {
        // Same title and button state as the "100" branch of fillViewData; the passed order is not
        // read.
        tripStatusTextView.setText("行程中");
        ensureButton.setVisibility(View.GONE);
    }

    @Override
    public void showNeedPayOrder(OrderInfoBean result) {
        // Same title and button state as the "200" branch of fillViewData; the passed order is not
        // read.
        tripStatusTextView.setText("待支付订单");
        ensureButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshOrderInfo(boolean close) {
    }

    @Override
    public void scanNearBeaconStation() {
    }

    @Override
    public void closeActivity() {
    }

    @Override
    public void openConnectBlueTooth(OrderInfoBean orderInfoBean) {
    }

    @Override
    public void closeBlueToothConnect() {
    }

    @Override
    public void showAutoPasswordInfo(OrderInfoBean orderInfoBean) {
    }

    @Override
    public void openLockAgain() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same argument check as the registration, so the application stops holding this
        // destroyed fragment as its listener.
        if (getArguments() != null) {
            BaseApplication.getInstance().setWeChatPayListener(null);
        }
    }
}
