/*
 * Shows a help screen with three entries, each opening a web page whose address comes from the
 * cached app config. The config is read once in onCreate, after binding. onClick picks the page by
 * the clicked view's id. When the config or its H5 page section is missing, a click does nothing.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;

public class HelpActivity extends BaseToolbarActivity {


    private AppConfigData appConfigData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("帮助中心");
        ButterKnife.bind(this);
        // Captured once, so later changes to the cached config are not seen until the activity is
        // created again.
        appConfigData = CacheManager.getInstance().getAppConfigData();

    }

    @OnClick({R.id.rent_bike_textView, R.id.return_bike_textView, R.id.contact_us_textView})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rent_bike_textView:
                // Both checks guard the chained getter; the page address itself is passed to
                // WebViewActivity.show without a check.
                if(appConfigData != null && appConfigData.getH5PagesConfig()!= null){
                    WebViewActivity.show(this,appConfigData.getH5PagesConfig().getRentBikeH5());
                }
                break;
            case R.id.return_bike_textView:
                if(appConfigData != null && appConfigData.getH5PagesConfig()!= null){
                    WebViewActivity.show(this,appConfigData.getH5PagesConfig().getBikeReturnH5());
                }
                break;
            case R.id.contact_us_textView:
                if(appConfigData != null && appConfigData.getH5PagesConfig()!= null){
                    WebViewActivity.show(this,appConfigData.getH5PagesConfig().getContactUsH5());
                }
                break;

        }

    }
    @Override
    protected MvpBasePresenter createPresenter() {
        return null;
    }

}
