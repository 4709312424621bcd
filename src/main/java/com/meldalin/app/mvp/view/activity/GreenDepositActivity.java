/*
 * Manages a company-specific deposit held in the cached CooperateAuthInfo. The presenter's
 * fillView picks showReturnDeposit or showSubmitDeposit, and the single button hands the current
 * info to ensureButtonAction. Paying runs through showPayPopupWindow, the presenter's
 * submitDeposit and wakeThirdPay. A refund goes through a confirm dialog, returnDepositAction and
 * returnDepositSuccess, which reads the info again from the cache. The WeChat listener set on the
 * application object ties WeChat results to this page from onCreate to onDestroy.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.meldalin.app.common.PayPopupWindow;
import com.meldalin.app.mvp.bean.CooperateAuthInfo;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.GreenDepositContract;
import com.meldalin.app.mvp.presenter.GreenDepositPresenter;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.paycenter.PayCenterUtils;
import com.meldalin.app.utils.DialogUtil;
import com.meldalin.app.wxapi.WeChatPayListener;

public class GreenDepositActivity extends BaseToolbarActivity<GreenDepositPresenter> implements GreenDepositContract.View, WeChatPayListener {
    @BindView(R.id.deposit_money_layout)
    RelativeLayout depositMoneyLayout;
    @BindView(R.id.deposit_money_textView)
    TextView depositMoneyTextView;
    @BindView(R.id.refund_textView)
    TextView refundTextView;
    @BindView(R.id.ensure_button)
    Button ensureButton;
    @BindView(R.id.no_deposit_textView)
    TextView noDepositTextView;
    private String fromActivity;
    /**
     * 支付弹出框
     */
    private PayPopupWindow mPayPopupWindow;
    /**
     * 当前支付方式
     */
    private String currentPayType;
    /**
     * 企业押金
     */
    private CooperateAuthInfo cooperateAuthInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so WeChat results can reach this page for its whole
        // lifetime; cleared in onDestroy.
        BaseApplication.getInstance().setWeChatPayListener(this);
        setContentView(R.layout.activity_green_deposit);
        ButterKnife.bind(this);
        setTitle("青禾专属押金");
        if (getIntent() != null && getIntent().getExtras() != null) {
            // from_activity decides whether a successful payment then leaves for scanning.
            fromActivity = getIntent().getExtras().getString("from_activity");
        }
        // If any link of the cache is missing, cooperateAuthInfo stays null and fillView is never
        // called, so neither view state is chosen.
        if (CacheManager.getInstance().getUserInfoData() != null && CacheManager.getInstance().getUserInfoData().getUserInfo() != null && CacheManager.getInstance().getUserInfoData().getUserInfo().getCooperateAuthInfo() != null) {
            cooperateAuthInfo = CacheManager.getInstance().getUserInfoData().getUserInfo().getCooperateAuthInfo();
            getPresenter().fillView(cooperateAuthInfo);
        }

    }

    @Override
    protected GreenDepositPresenter createPresenter() {
        return new GreenDepositPresenter();
    }

    @Override
    public void showReturnDeposit() {
        ensureButton.setText("退押金");
        // The needed amount is displayed as the deposit being held.
        depositMoneyTextView.setText(cooperateAuthInfo.getNeedRecharge());
        depositMoneyLayout.setVisibility(View.VISIBLE);
        noDepositTextView.setVisibility(View.GONE);
        refundTextView.setText("申请退款后，将于7个工作日内原路退还");
    }

    @Override
    public void showSubmitDeposit() {
        ensureButton.setText("交押金");
        depositMoneyLayout.setVisibility(View.GONE);
        noDepositTextView.setVisibility(View.VISIBLE);
        // This plain description is replaced straight away by the HTML text below, which colours
        // the amount with a font tag.
        noDepositTextView.setText(cooperateAuthInfo.getDepositDec());
        // From API 24 fromHtml takes a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noDepositTextView.setText(Html.fromHtml("缴纳<font color='#FF9D59'>" + cooperateAuthInfo.getNeedRecharge() + "</font>押金，即可租用青禾单车", Html.FROM_HTML_MODE_LEGACY));
        } else {
            noDepositTextView.setText(Html.fromHtml("缴纳<font color='#FF9D59'>" + cooperateAuthInfo.getNeedRecharge() + "</font>押金，即可租用青禾单车"));
        }

        refundTextView.setText("押金随时可退");
    }

    @Override
    public void returnDepositSuccess() {
        // Expects every link of the cached chain to be present, unlike onCreate, which checks each
        // one before reading.
        cooperateAuthInfo = CacheManager.getInstance().getUserInfoData().getUserInfo().getCooperateAuthInfo();
        getPresenter().fillView(cooperateAuthInfo);
    }

    /**
     * "200" opens Alipay and "100" opens WeChat; other types open nothing. currentPayType is set
     * only by the popup's ensure click, so this expects that click to have come first.
     */
    @Override
    public void wakeThirdPay(PaymentResultData paymentResultData) {
        // 第三方支付
        if (currentPayType.equals("200")) {
            PayCenterUtils.getInstance().aWakeAlipayInterface(GreenDepositActivity.this,
                    String.valueOf(paymentResultData.getOutTradNo()), cooperateAuthInfo.getNeedRecharge(), 3,
                    new AlipayHandler(GreenDepositActivity.this));
        } else if (currentPayType.equals("100")) {
            PayCenterUtils.getInstance().aWakeWeChatAppInterface(GreenDepositActivity.this,
                    paymentResultData.getWechatDto().getPrepayId());
        }
    }

    @Override
    public void showPayPopupWindow() {
        // 显示弹出框
        mPayPopupWindow = new PayPopupWindow(this);
        // 设置弹出框金额
        mPayPopupWindow.setPayMoney(cooperateAuthInfo.getNeedRecharge());
        // 弹出框点击事件
        mPayPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayPopupWindow.dismiss();
                // 获取选择的支付方式
                currentPayType = mPayPopupWindow.getCurrentPayType();
                // 提交缴纳押金
                getPresenter().submitDeposit(cooperateAuthInfo.getNeedRecharge(), currentPayType);
            }
        });
        // 显示在窗口
        mPayPopupWindow.show(getWindow().getDecorView());
    }

    @Override
    public void showReturnDepositDialog() {
        // The refund request runs only from the dialog's confirming callback.
        DialogUtil.showConfirmDialog(this, "您确认要退押金吗？无押金的情况下，将无法租车。", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getPresenter().returnDepositAction();
            }
        });
    }

    @OnClick(R.id.ensure_button)
    public void onViewClicked() {
        // Passes whatever cooperateAuthInfo holds, including null when the cache had none.
        getPresenter().ensureButtonAction(cooperateAuthInfo);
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
        showToast("押金缴纳成功");
        if (cooperateAuthInfo != null) {
            // Sets status "1" on the cached object, refills the view from it, then writes the same
            // user info back through setUserInfoData.
            cooperateAuthInfo.setAuthStatus("1");
            getPresenter().fillView(cooperateAuthInfo);
            CacheManager.getInstance().setUserInfoData(CacheManager.getInstance().getUserInfoData());
        }

        // Only a page opened from OpenLockActivity moves on to ScanCodeActivity; otherwise it
        // stays and shows the updated state.
        if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("OpenLockActivity")) {
            moveToActivity(ScanCodeActivity.class);
            finish();
        }
        // 获取用户信息
        getPresenter().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration so WeChat results no longer reach this finished page.
        BaseApplication.getInstance().setWeChatPayListener(null);
    }


}
