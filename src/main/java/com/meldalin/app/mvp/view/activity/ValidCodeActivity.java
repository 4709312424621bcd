/*
 * Shows the phone number a verification code was sent to and runs a 60-second resend countdown on
 * the send button. When the code layout reports complete input, it hands the phone number and code
 * to the presenter to log in. Countdown ticks run on the activity handler through
 * countDownRunnable. The presenter calls back into the view through startCountDown,
 * returnLoginActivity, closeKeyboard and clearValidLayout.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.R;
import com.meldalin.app.common.VerificationCodeLayout;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.contract.ValidCodeContract;
import com.meldalin.app.mvp.presenter.ValidCodePresenter;
import com.meldalin.app.utils.AppUtils;

public class ValidCodeActivity extends BaseToolbarActivity<ValidCodePresenter> implements ValidCodeContract.View {

    @BindView(R.id.phone_code_textView)
    TextView phoneCodeTextView;
    @BindView(R.id.send_code_button)
    Button sendCodeButton;
    @BindView(R.id.valid_code_layout)
    VerificationCodeLayout validCodeLayout;

    /**
     * Seconds left before a resend is allowed; startCountDown resets it to 60 and each tick lowers
     * it by one.
     */
    private int countDownTime = 60;
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valid_code);

        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setTitle("验证手机");
        // Requires a "phoneNumber" extra; the same string is used for display and for every
        // presenter call.
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        StringBuffer stringBuffer = new StringBuffer(phoneNumber);
        // The second insert indexes into the already lengthened text, so "13812345678" becomes
        // "138 1234" then "138 1234 5678"; the number must have at least 7 characters for index 8
        // to exist.
        stringBuffer.insert(3," ").insert(8," ");
        phoneCodeTextView.setText(stringBuffer.toString());
        startCountDown();
        validCodeLayout.setListener(new VerificationCodeLayout.ComplementInputListener(){

            @Override
            public void doFinishInput() {
                // Fires once every cell of the layout is filled; the raw input string goes
                // straight to loginAction.
                getPresenter().loginAction(phoneNumber, validCodeLayout.getInputValueStr());
            }
        });
    }

    @Override
    protected ValidCodePresenter createPresenter() {
        return new ValidCodePresenter();
    }

    @Override
    public void startCountDown() {
        // Resetting here lets the presenter restart the countdown after a resend; the button stays
        // disabled until the count runs out.
        countDownTime = 60;
        sendCodeButton.setEnabled(false);
        // The first tick is posted with no delay, so the button shows "59 s" at once.
        getHandler().post(countDownRunnable);
    }

    @OnClick(R.id.send_code_button)
    public void onClick() {
        getPresenter().trySendCode(phoneNumber);
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check: starting at 60, tick 1 shows "59 s" and tick
            // 59 shows "1 s". Tick 60 reaches 0, re-enables the button with retry text and posts
            // nothing further.
            countDownTime--;
            if (countDownTime > 0){
                sendCodeButton.setText(countDownTime + " s");
                getHandler().postDelayed(this, 1000);
            } else {
                sendCodeButton.setText("重试");
                sendCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    public void returnLoginActivity() {
        // Notifies observers under the "login_in_success" key before returning RESULT_OK to the
        // calling activity.
        ObservableManager.getInstance().notify("login_in_success");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void closeKeyboard() {
        AppUtils.closeKeyboard(this);
    }

    @Override
    public void clearValidLayout() {
        validCodeLayout.clearAllData();
    }
}
