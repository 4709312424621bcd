/*
 * Shows the user's deposit screen from the cached user info and drives paying or refunding the
 * deposit through the presenter. showViewByAuthStatus reads the cached auth info and switches the
 * layout between a pay state, a refund state and a no-deposit state; it runs again after a refund
 * or a payment succeeds. Paying passes from the ensure button to the presenter, then to
 * showPayPopupWindow, submitDeposit and wakeThirdPay, which opens Alipay or WeChat. The chosen pay
 * type is kept in a field between those calls. The activity registers itself as the application's
 * WeChat pay listener in onCreate and clears that registration in onDestroy.
 */
package com.meldalin.app.mvp.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.BoldStyleSpan;
import com.meldalin.app.common.PayPopupWindow;
import com.meldalin.app.mvp.bean.AuthInfoBean;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.contract.MyDepositContract;
import com.meldalin.app.mvp.presenter.MyDepositPresenter;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.paycenter.PayCenterUtils;
import com.meldalin.app.utils.DialogUtil;
import com.meldalin.app.wxapi.WeChatPayListener;

/**
 * View side of the deposit contract, and also the receiver of WeChat payment success through
 * WeChatPayListener.
 */
public class MyDepositActivity extends BaseToolbarActivity<MyDepositPresenter> implements MyDepositContract.View, WeChatPayListener {

    @BindView(R.id.deposit_imageView)
    ImageView depositImageView;
    @BindView(R.id.no_deposit_textView)
    TextView noDepositTextView;
    @BindView(R.id.deposit_money_textView)
    TextView depositMoneyTextView;
    @BindView(R.id.deposit_money_layout)
    RelativeLayout depositMoneyLayout;
    @BindView(R.id.line_imageView)
    ImageView lineImageView;
    @BindView(R.id.tag_up_textView)
    TextView tagUpTextView;
    @BindView(R.id.tag_down_textView)
    TextView tagDownTextView;
    @BindView(R.id.ensure_button)
    Button ensureButton;
    @BindView(R.id.try_again_button)
    Button tryAgainButton;
    @BindView(R.id.refund_textView)
    TextView refundTextView;
    @BindView(R.id.green_deposit_textView)
    TextView greenDepositTextView;

    /**
     * Rebuilt on each showPayPopupWindow call; its confirm listener reads the pay type from this
     * same instance before submitting.
     */
    private PayPopupWindow mPayPopupWindow;

    /**
     * Set from the cached user info on each showViewByAuthStatus run. The pay popup, wakeThirdPay
     * and the success path all read the amount from it, so they expect an earlier run that found
     * cached user info.
     */
    private AuthInfoBean authInfoBean;
    /**
     * Pay type picked in the popup and kept until wakeThirdPay chooses the payment app: "200"
     * leads to Alipay, "100" to WeChat, and any other value opens nothing.
     */
    private String currentPayType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        ButterKnife.bind(this);
        // Registered here so WeChat payment results reach this screen; onDestroy sets it back to
        // null.
        BaseApplication.getInstance().setWeChatPayListener(this);
        setTitle("我的押金");
        // The first state is drawn straight from the cache; nothing is fetched here.
        showViewByAuthStatus();
    }

    @Override
    protected MyDepositPresenter createPresenter() {
        return new MyDepositPresenter();
    }

    @OnClick({R.id.ensure_button, R.id.try_again_button, R.id.green_deposit_textView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure_button:
                // The tag is "0" or "1" as set by showViewByAuthStatus. String.valueOf turns a tag
                // that was never set into the text "null" instead of throwing.
                getPresenter().ensureButtonAction(String.valueOf(ensureButton.getTag()));
                break;
            case R.id.try_again_button:
                // The retry button is shown only when the auth status is "2".
                getPresenter().authAgain();
                break;
            case R.id.green_deposit_textView:
                moveToActivity(GreenDepositActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * 获取用户认证信息
     */
    private UserInfoData.UserInfoBean getCachedUserInfo() {
        // Returns the cached user info only when both the data object and its user info exist.
        // Otherwise it returns null. Each part is read from the cache again rather than kept in a
        // local.
        return CacheManager.getInstance().getUserInfoData() != null
                && CacheManager.getInstance().getUserInfoData().getUserInfo() != null ?
                CacheManager.getInstance().getUserInfoData().getUserInfo() : null;

    }

    /**
     * 根据用户认证信息显示界面
     */
    private void showViewByAuthStatus() {
        // With no cached user info, no view is changed.
        UserInfoData.UserInfoBean userInfoBean = getCachedUserInfo();
        if (userInfoBean != null) {
            // The green-deposit link is shown whenever cooperate auth info exists and its status
            // is anything other than "0".
            if (userInfoBean.getCooperateAuthInfo() != null && !userInfoBean.getCooperateAuthInfo().getAuthStatus().equals("0")) {
                greenDepositTextView.setVisibility(View.VISIBLE);
            } else {
                greenDepositTextView.setVisibility(View.GONE);
            }

            authInfoBean = userInfoBean.getAuthInfo();
            // Statuses "1" and "2" give the pay state, and "3" gives the refund or no-deposit
            // state. Any other value leaves every view except the green-deposit link as it was.
            switch (authInfoBean.getAuthStatus()) {
                case "1":
                case "2":
                    // Pay state: the amount shows zero, and a click sends tag "0" to the presenter
                    // under the "交押金" label.
                    depositMoneyTextView.setText("0.0");
                    ensureButton.setTag("0");
                    ensureButton.setText("交押金");
                    lineImageView.setVisibility(View.VISIBLE);
                    refundTextView.setVisibility(View.GONE);
                    tagUpTextView.setVisibility(View.VISIBLE);
                    tagDownTextView.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.GONE);

                    // Status "2" differs from "1" only in showing the retry button.
                    if ("2".equals(authInfoBean.getAuthStatus())) {
                        tryAgainButton.setVisibility(View.VISIBLE);
                    }
                    // The description is split on newlines. The first line goes to the upper tag
                    // unchanged, and the second goes to the lower tag with the amount highlighted.
                    // Further lines are dropped, and with a single line the lower tag keeps its
                    // old text.
                    String[] tag = authInfoBean.getDepositDec().split("\n");

                    if (tag.length > 0) tagUpTextView.setText(tag[0]);
                    if (tag.length > 1) {
                        // highlight the deposit amount in the second line
                        SpannableStringBuilder style = new SpannableStringBuilder(tag[1]);
                        // For example, if needRecharge is "99" and it is found at index 3, the
                        // span is 3..6. That covers the amount and the one character after it, if
                        // any. A line without the amount stays plain.
                        int fStart = tag[1].indexOf(authInfoBean.getNeedRecharge());
                        int fend = Math.min(fStart + authInfoBean.getNeedRecharge().length() + 1, tag[1].length());
                        if (fStart != -1) {
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.line_color)), fStart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            style.setSpan(new BoldStyleSpan(Typeface.NORMAL), fStart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tagDownTextView.setText(style);
                    }
                    break;
                case "3":
                    // The amount is compared as a double, so "0" and "0.00" both select the
                    // no-deposit layout; text that is not a number makes parseDouble throw
                    // NumberFormatException.
                    if (Double.parseDouble(authInfoBean.getNeedRecharge()) == 0) {
                        // No-deposit state: only the image and the description stay visible, and
                        // both buttons are hidden.
                        depositImageView.setBackgroundResource(R.drawable.disabled_no_deposit);
                        noDepositTextView.setVisibility(View.VISIBLE);
                        noDepositTextView.setText(authInfoBean.getDepositDec());
                        depositMoneyLayout.setVisibility(View.GONE);
                        lineImageView.setVisibility(View.GONE);
                        tagUpTextView.setVisibility(View.GONE);
                        tagDownTextView.setVisibility(View.GONE);
                        ensureButton.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.GONE);

                    } else {
                        // Refund state: shows the held amount, and a click sends tag "1" to the
                        // presenter under the "退押金" label.
                        depositMoneyTextView.setText(authInfoBean.getNeedRecharge());
                        ensureButton.setTag("1");
                        ensureButton.setText("退押金");
                        lineImageView.setVisibility(View.GONE);
                        refundTextView.setVisibility(View.VISIBLE);
                        tagUpTextView.setVisibility(View.GONE);
                        tagDownTextView.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.GONE);
                        noDepositTextView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void moveToAuth() {
        moveToActivity(AuthActivity.class);
    }

    @Override
    public void showPayPopupWindow() {
        // The popup shows the amount from authInfoBean, the same value later passed to
        // submitDeposit and to Alipay.
        mPayPopupWindow = new PayPopupWindow(this);
        mPayPopupWindow.setPayMoney(authInfoBean.getNeedRecharge());
        mPayPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayPopupWindow.dismiss();
                // Stored in the field so that wakeThirdPay, which has no pay type of its own, can
                // choose the payment app.
                currentPayType = mPayPopupWindow.getCurrentPayType();
                getPresenter().submitDeposit(authInfoBean.getNeedRecharge(), currentPayType);
            }
        });
        mPayPopupWindow.show(getWindow().getDecorView());
    }

    @Override
    public void wakeThirdPay(PaymentResultData paymentResultData) {
        // Alipay gets the trade number and amount; WeChat gets only the prepay id from the payment
        // result.
        if (currentPayType.equals("200")) {
            PayCenterUtils.getInstance().aWakeAlipayInterface(MyDepositActivity.this,
                    String.valueOf(paymentResultData.getOutTradNo()), authInfoBean.getNeedRecharge(), 3, new AlipayHandler(MyDepositActivity.this));
        } else if (currentPayType.equals("100")) {
            PayCenterUtils.getInstance().aWakeWeChatAppInterface(MyDepositActivity.this, paymentResultData.getWechatDto().getPrepayId());
        }
    }

    @Override
    public void showReturnDepositDialog() {
        // The presenter's refund action runs only from the dialog's confirm callback.
        DialogUtil.showConfirmDialog(MyDepositActivity.this, "您确认要退押金吗？无押金的情况下，将无法租车。",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getPresenter().returnDepositAction();
                    }
                });

    }

    @Override
    public void returnDepositSuccess() {
        showViewByAuthStatus();
    }

    @Override
    public void onWeChatSuccessPay() {
        submitDepositSuccess();
    }

    @Override
    public void alipaySuccess() {
        submitDepositSuccess();
    }

    /**
     * Shared by both payment-success callbacks. It sets the auth status to "3" before redrawing,
     * so the screen switches to the refund or no-deposit layout without waiting for the server. It
     * then writes the cache's user data back and asks the presenter for fresh user info.
     */
    private void submitDepositSuccess() {
        showToast("押金缴纳成功");
        // Without auth info nothing is redrawn, but the toast still shows and user info is still
        // requested.
        if (authInfoBean != null) {
            authInfoBean.setAuthStatus("3");
            showViewByAuthStatus();
            CacheManager.getInstance().setUserInfoData(CacheManager.getInstance().getUserInfoData());
        }
        getPresenter().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the application no longer calls back into this destroyed
        // activity.
        BaseApplication.getInstance().setWeChatPayListener(null);
    }
}
