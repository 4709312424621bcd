/*
 * Collects a phone number and passes each edit to SendCodePresenter, exposing
 * setEnsureButtonEnable, moveToInputValidCode and closeKeyboard for it to call.
 * moveToInputValidCode opens ValidCodeActivity with the trimmed number. When that page returns
 * RESULT_OK, this page finishes with RESULT_OK too, which is the result BaseActivity's login
 * request waits for.
 */
package com.meldalin.app.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldalin.app.R;
import com.meldalin.app.mvp.contract.LoginContract;
import com.meldalin.app.mvp.presenter.SendCodePresenter;
import com.meldalin.app.utils.AppUtils;

/**
 * 登录页：输入手机号发送验证码，验证码页登录成功后带RESULT_OK返回调用方。
 */
public class LoginActivity extends BaseToolbarActivity<SendCodePresenter> implements LoginContract.View {

    /**
     * Kept apart from REQUEST_CODE_LOGIN (100) so the base class's login check in onActivityResult
     * does not fire for this request.
     */
    private static final int REQUEST_CODE_VALID_CODE = 101;

    private EditText phoneEditText;
    private Button ensureButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        phoneEditText = findViewById(R.id.phone_editText);
        ensureButton = findViewById(R.id.ensure_button);
        // Starts disabled; in the shown code, only setEnsureButtonEnable turns it back on.
        ensureButton.setEnabled(false);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the presenter sees each new text.
                getPresenter().changeButtonBackground(s.toString());
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().sendValidCode();
            }
        });
    }

    @Override
    protected SendCodePresenter createPresenter() {
        return new SendCodePresenter();
    }

    @Override
    public String getInputContent() {
        return phoneEditText.getText().toString().trim();
    }

    @Override
    public void moveToInputValidCode() {
        Intent intent = new Intent(this, ValidCodeActivity.class);
        // The number is read again when the page opens, trimmed, under the key "phoneNumber".
        intent.putExtra("phoneNumber", getInputContent());
        startActivityForResult(intent, REQUEST_CODE_VALID_CODE);
    }

    @Override
    public void setEnsureButtonEnable(boolean enable) {
        ensureButton.setEnabled(enable);
    }

    @Override
    public void closeKeyboard() {
        AppUtils.closeKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 验证码页登录成功，把结果交回打开登录页的页面
        if (requestCode == REQUEST_CODE_VALID_CODE && resultCode == RESULT_OK) {
            // Any other result, such as pressing back on the code page, leaves this page open so
            // the user can retry.
            setResult(RESULT_OK);
            finish();
        }
    }
}
