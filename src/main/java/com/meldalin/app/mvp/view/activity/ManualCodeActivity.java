/*
 * Reads a bike number typed by the user. The ensure click goes to
 * ManuelCodePresenter.moveToRentBike, and the view's moveToRentBike opens OpenLockActivity with
 * the number under "bike_number". A check box toggles the camera torch through CameraManager. The
 * page registers for "activity_finish" under its simple class name, and BaseActivity removes that
 * registration on destroy.
 */
package com.meldalin.app.mvp.view.activity;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.R;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.contract.ManualCodeContract;
import com.meldalin.app.mvp.presenter.ManuelCodePresenter;

/**
 * 手动输入车辆编号开锁，可打开手电筒照明。开锁页发出"activity_finish"时关闭本页。
 */
public class ManualCodeActivity extends BaseToolbarActivity<ManuelCodePresenter> implements ManualCodeContract.View, Observer {

    @BindView(R.id.bike_code_editText)
    EditText bikeCodeEditText;
    @BindView(R.id.open_flash_imageView)
    CheckBox openFlashImageView;
    @BindView(R.id.ensure_textView)
    TextView ensureTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_code);
        // Must follow setContentView; the title bar and page layout share one view tree, so the
        // bindings find the layout's views.
        ButterKnife.bind(this);
        setTitle("输入车辆编号");
        openFlashImageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTorch(isChecked);
            }
        });
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "activity_finish", this);
    }

    @Override
    protected ManuelCodePresenter createPresenter() {
        return new ManuelCodePresenter();
    }

    @OnClick(R.id.ensure_textView)
    public void onClick() {
        getPresenter().moveToRentBike();
    }

    @Override
    public String getBikeNumber() {
        // Trimmed, so spaces around the number do not reach the lock page; an empty field gives an
        // empty string.
        return bikeCodeEditText.getText().toString().trim();
    }

    @Override
    public void moveToRentBike() {
        Bundle bundle = new Bundle();
        bundle.putString("bike_number", getBikeNumber());
        moveToActivity(bundle, OpenLockActivity.class);
    }

    /**
     * 用第一个摄像头的闪光灯做手电筒
     */
    private void setTorch(boolean on) {
        // setTorchMode exists only from API 23 (M); on older systems the box toggles with no
        // effect and no message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length > 0) {
                // The first id need not have a flash; a camera without one throws
                // IllegalArgumentException, which is caught below and shown as a failure message.
                cameraManager.setTorchMode(cameraIds[0], on);
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            showToast("手电筒打开失败");
        }
    }

    @Override
    protected void onDestroy() {
        // 离开页面时关掉手电筒
        if (openFlashImageView != null && openFlashImageView.isChecked()) {
            // The checked state mirrors the torch request, so only a checked box needs the torch
            // turned off.
            setTorch(false);
        }
        super.onDestroy();
    }

    @Override
    public void handlerEvent(String eventTag, Object[] params) {
        if (eventTag.equals("activity_finish")) {
            finish();
        }
    }
}
