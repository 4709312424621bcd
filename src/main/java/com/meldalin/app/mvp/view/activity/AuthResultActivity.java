/*
 * Shows the outcome of identity authentication from the cached user info and, depending on its
 * status, offers a deposit payment, a retry, or a move on to renting. The ensure button's tag ("0"
 * or "1") tells the presenter which action the button stands for. Paying runs showPayPopupWindow,
 * then the presenter's submitDeposit, then wakeThirdPay to open Alipay or WeChat.
 * onWeChatSuccessPay and alipaySuccess both end in submitDepositSuccess, which marks the status
 * "3", asks for fresh user info and moves to ScanCodeActivity.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.PayPopupWindow;
import com.meldalin.app.mvp.bean.AuthInfoBean;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.AuthResultContract;
import com.meldalin.app.mvp.presenter.AuthResultPresenter;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.paycenter.PayCenterUtils;
import com.meldalin.app.wxapi.WeChatPayListener;

public class AuthResultActivity extends BaseToolbarActivity<AuthResultPresenter> implements AuthResultContract.View, WeChatPayListener {
    @BindView(R.id.result_tip_textView)
    TextView resultTipTextView;
    @BindView(R.id.ensure_button)
    Button ensureButton;
    @BindView(R.id.try_again_button)
    Button tryAgainButton;
    /**
     * 支付弹出框
     */
    private PayPopupWindow mPayPopupWindow;

    /**
     * 当前支付方式
     */
    private String currentPayType;
    /**
     * 用户当前授权信息
     */
    private AuthInfoBean authInfoBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_result);
        // Registered before any payment starts so a WeChat result can reach this page; cleared in
        // onDestroy.
        BaseApplication.getInstance().setWeChatPayListener(this);
        ButterKnife.bind(this);
        setTitle("认证结果");
        // Must run after binding because it sets text and visibility on the bound views; it also
        // fills authInfoBean, which the payment methods read later.
        showViewByAuthStatus();
    }

    @Override
    protected AuthResultPresenter createPresenter() {
        return new AuthResultPresenter();
    }

    @OnClick({R.id.ensure_button, R.id.try_again_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure_button:
                // The tag set in showViewByAuthStatus is sent as a string; String.valueOf turns a
                // missing tag into "null".
                getPresenter().ensureButtonAction(String.valueOf(ensureButton.getTag()));
                break;
            case R.id.try_again_button:
                getPresenter().authAgain();
                break;
        }
    }

    /**
     * 获取用户认证状态信息
     */
    private String getUserAuthStatus() {
        // Returns "2" when any link of the cached chain is missing, so the page shows the retry
        // state. authInfoBean is assigned only on the cached path and otherwise stays null.
        String authStatus;
        // 授权信息
        if (CacheManager.getInstance().getUserInfoData() != null && CacheManager.getInstance().getUserInfoData().getUserInfo() != null && CacheManager.getInstance().getUserInfoData().getUserInfo().getAuthInfo() != null) {
            authInfoBean = CacheManager.getInstance().getUserInfoData().getUserInfo().getAuthInfo();
            authStatus = authInfoBean.getAuthStatus();
        } else {
            authStatus = "2";
        }
        return authStatus;
    }

    /**
     * 根据状态设置界面
     */
    private void showViewByAuthStatus() {
        // A status other than "1", "2" or "3" matches no case and leaves the buttons as the layout
        // defines them.
        switch (getUserAuthStatus()) {
            case "1":
                tryAgainButton.setVisibility(View.GONE);
                ensureButton.setText("交押金");
                ensureButton.setTag("0");
                break;
            case "2":
                // 失败
                tryAgainButton.setVisibility(View.VISIBLE);
                ensureButton.setText("交押金");
                ensureButton.setTag("0");
                break;
            case "3":
                tryAgainButton.setVisibility(View.GONE);
                ensureButton.setText("去租车");
                ensureButton.setTag("1");
                break;
        }
        // The description is shown only when cached auth info exists; the part that matches the
        // needed amount is coloured.
        if (authInfoBean != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(authInfoBean.getDepositDec());
            int fStart = authInfoBean.getDepositDec().indexOf(authInfoBean.getNeedRecharge());
            if (fStart != -1) {
                // Example: for the description "pay 99 deposit" and the amount "99", fStart is 4
                // and fend is 4 + 2 + 1 = 7, so the span covers "99" and the character after it.
                int fend = fStart + authInfoBean.getNeedRecharge().length() + 1;
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the colour
                // and text inserted at its start does not.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.line_color)), fStart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            resultTipTextView.setText(style);
        }

    }

    @Override
    public void moveToAuth() {
        // finish removes this result page, so coming back from authentication does not land here
        // again.
        moveToActivity(AuthActivity.class);
        finish();
    }

    @Override
    public void moveToScanCode() {
        moveToActivity(ScanCodeActivity.class);
        finish();
    }

    /**
     * Builds a new popup on each call. It reads authInfoBean's amount at once, so it expects
     * cached auth info to have been found.
     */
    @Override
    public void showPayPopupWindow() {
        // 显示弹出框
        mPayPopupWindow = new PayPopupWindow(this);
        // 设置弹出框金额
        mPayPopupWindow.setPayMoney(authInfoBean.getNeedRecharge());
        // 弹出框点击事件
        mPayPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay type is kept in a field because wakeThirdPay runs later, once the
                // presenter has the order, and needs it to choose the provider.
                mPayPopupWindow.dismiss();
                // 获取选择的支付方式
                currentPayType = mPayPopupWindow.getCurrentPayType();
                // 提交缴纳押金
                getPresenter().submitDeposit(authInfoBean.getNeedRecharge(), currentPayType);
            }
        });
        // 显示在窗口
        mPayPopupWindow.show(getWindow().getDecorView());
    }

    /**
     * "200" opens Alipay with the order's trade number and the needed amount, "100" opens WeChat
     * with the prepay id, and any other type opens nothing.
     */
    @Override
    public void wakeThirdPay(PaymentResultData paymentResultData) {
        // 第三方支付
        if (currentPayType.equals("200")) {
            PayCenterUtils.getInstance().aWakeAlipayInterface(AuthResultActivity.this,
                    String.valueOf(paymentResultData.getOutTradNo()), authInfoBean.getNeedRecharge(), 3,
                    new AlipayHandler(AuthResultActivity.this));
        } else if (currentPayType.equals("100")) {
            PayCenterUtils.getInstance().aWakeWeChatAppInterface(AuthResultActivity.this,
                    paymentResultData.getWechatDto().getPrepayId());
        }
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
     * 提交押金成功处理
     */
    private void submitDepositSuccess() {
        // When authInfoBean is null, nothing is changed locally or refreshed, yet the page still
        // moves on to scanning. Otherwise the same cached user info object is written back through
        // setUserInfoData, so it carries the status change.
        showToast("押金缴纳成功");
        // 修改本地认证状态
        if (authInfoBean != null) {
            authInfoBean.setAuthStatus("3");
            // 设置缓存
            CacheManager.getInstance().setUserInfoData(CacheManager.getInstance().getUserInfoData());
            // 获取用户信息
            getPresenter().getUserInfo();
        }
        moveToActivity(ScanCodeActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration so WeChat results no longer reach this finished page.
        BaseApplication.getInstance().setWeChatPayListener(null);
    }
}
