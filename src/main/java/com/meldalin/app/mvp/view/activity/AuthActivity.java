/*
 * Collects a real name and an identity card number, hands submission to AuthPresenter, and opens
 * the web verification page when the presenter supplies a URL. The presenter reads the inputs back
 * through getRealName and getIdentityCard. Those getters depend on the fields that
 * ButterKnife.bind fills in onCreate, so submission can only work after binding.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.R;
import com.meldalin.app.mvp.contract.AuthContract;
import com.meldalin.app.mvp.presenter.AuthPresenter;

/**
 * 芝麻认证页面
 */
public class AuthActivity extends BaseToolbarActivity<AuthPresenter> implements AuthContract.View {
    @BindView(R.id.username_editText)
    EditText userNameEditText;
    @BindView(R.id.identity_card_editText)
    EditText identityCardEditText;
    @BindView(R.id.ensure_button)
    Button ensureButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; before this line the EditText fields are null.
        ButterKnife.bind(this);
        setTitle("身份认证");
    }

    @Override
    protected AuthPresenter createPresenter() {
        return new AuthPresenter();
    }

    /**
     * The click carries no data; the presenter pulls the values it needs through the getters
     * below.
     */
    @OnClick(R.id.ensure_button)
    public void onClick() {
        getPresenter().submitAuthInfo();
    }


    @Override
    public String getRealName() {
        return userNameEditText.getText().toString();
    }

    @Override
    public String getIdentityCard() {
        return identityCardEditText.getText().toString();
    }

    @Override
    public void clearNameAndCard() {
        userNameEditText.setText("");
        identityCardEditText.setText("");
    }

    @Override
    public void moveToZhiMaWeb(String url) {
        // The URL travels under the "webUrl" key, and finish removes this form from the back
        // stack, so returning from the web page skips it.
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        moveToActivity(bundle, ZhiMaWebViewActivity.class);
        finish();
    }
}
