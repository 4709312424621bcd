/*
 * Payment popup that lists the pay types from the cached AppConfigData as tappable rows with one
 * row selected at a time. Callers set the amount and the confirm listener, then read the chosen
 * type with getCurrentPayType. The rows are built during construction, because BasePopWindow calls
 * init(), so the configuration must already be in CacheManager then.
 */
package com.meldalin.app.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.utils.DensityUtils;

import java.util.List;

public class PayPopupWindow extends BasePopWindow{

    @BindView(R.id.money_textView)
    TextView moneyTextView;

    @BindView(R.id.ensure_button)
    Button ensureButton;

    @BindView(R.id.pay_type_layout)
    LinearLayout payTypeLayout;
    //当前选择的支付方式
    private CheckBox currentCheckBox;
    /**
     * Filled from the cached configuration; the row order follows it.
     */
    private List<AppConfigData.PayTypeConfigBean> payTypeList;

    public String getCurrentPayType(){
        // The tag holds the row's type string; with no rows, or a null tag, "100" is returned as
        // the fallback.
        return currentCheckBox!=null && currentCheckBox.getTag() != null ?String.valueOf(currentCheckBox.getTag()):"100";
    }

    public PayPopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.popupwindow_pay);
        ButterKnife.bind(this,getContentView());
        addPayTypeView();
    }

    public void setPayMoney(String money){
        moneyTextView.setText(money);
    }

    public void setEnsureOnClickListener(View.OnClickListener clickListener){
        ensureButton.setOnClickListener(clickListener);
    }

    private void addPayTypeView(){
        //获取支付配置列表
        if(CacheManager.getInstance().getAppConfigData() != null){
            // If the configuration is not loaded, payTypeList stays null and no rows are added.
            payTypeList = CacheManager.getInstance().getAppConfigData().getPayTypeConfig();
        }
        if(payTypeList == null){
            return;
        }
        int size = payTypeList.size();
        for (int i = 0; i < size; i++) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_layout,null);
            // Each row is 30dp tall, with 40dp side margins and 10dp above and below, converted to
            // pixels for the screen density.
            LinearLayout.LayoutParams payLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 30));
            payLayoutParams.rightMargin = DensityUtils.dp2px(mContext, 40);
            payLayoutParams.leftMargin = DensityUtils.dp2px(mContext, 40);

            payLayoutParams.topMargin = DensityUtils.dp2px(mContext, 10);
            payLayoutParams.bottomMargin = DensityUtils.dp2px(mContext, 10);

            TextView payTypeTextView = rootView.findViewById(R.id.pay_type_textView);
            payTypeTextView.setCompoundDrawablesWithIntrinsicBounds(getPayDrawable(payTypeList.get(i).getType()),null,null,null);
            payTypeTextView.setText(payTypeList.get(i).getName());
            final CheckBox selectCheckBox = rootView.findViewById(R.id.select_checkbox);
            // The type is kept on the checkbox so getCurrentPayType can read it back.
            selectCheckBox.setTag(payTypeList.get(i).getType());
            // The first row starts checked, so for a config list of types "200" then "100",
            // getCurrentPayType returns "200" until the user taps another row.
            if(i==0){
                selectCheckBox.setChecked(true);
                currentCheckBox = selectCheckBox;
            }else{
                selectCheckBox.setChecked(false);
            }

            // The whole row is the tap target; it unchecks the previous choice and checks this
            // one, so exactly one box stays checked.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentCheckBox != null){
                        currentCheckBox.setChecked(false);
                    }
                    selectCheckBox.setChecked(true);
                    currentCheckBox = selectCheckBox;
                }
            });
            // Inserting at i+2 keeps the layout's first two children ahead of the rows, so row 0
            // goes to index 2 and row 1 to index 3; the layout needs at least two children for
            // these indexes to be valid.
            payTypeLayout.addView(rootView,i+2,payLayoutParams);
        }
    }

    /**
     * Types other than the two cases yield null, so that row shows no icon.
     */
    private Drawable getPayDrawable(String type){
        Drawable drawable = null;
        switch (type){
            case "100"://微信
                drawable = mContext.getResources().getDrawable(R.drawable.icon_wechat);
                break;
            case "200"://支付宝
                drawable = mContext.getResources().getDrawable(R.drawable.icon_aipay);
                break;
        }
        return drawable;
    }

}
