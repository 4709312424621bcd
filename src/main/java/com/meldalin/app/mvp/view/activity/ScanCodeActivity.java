/*
 * Shows the camera preview on a SurfaceView and decodes each preview frame for a QR code; the
 * first text found opens OpenLockActivity under "bike_number". The camera is opened in onResume or
 * after the permission grant and released in onPause. hasSurface and the camera field decide which
 * side starts the preview, because the surface and the camera can become ready in either order.
 * decodeFinish stops further decoding after a hit until the page resumes.
 */
package com.meldalin.app.mvp.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldalin.app.R;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;

import java.io.IOException;

/**
 * 扫码开锁：从相机预览帧中识别车辆二维码，识别到的内容作为车辆编号交给开锁页。
 * 也可转到手动输入编号。开锁页发出"activity_finish"时关闭本页。
 */
public class ScanCodeActivity extends BaseToolbarActivity<MvpBasePresenter> implements SurfaceHolder.Callback, Camera.PreviewCallback, Observer {

    private static final int REQUEST_CODE_CAMERA = 102;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * 预览帧的宽高，解码时按此大小读取NV21数据的亮度平面
     */
    private Camera.Size previewSize;
    private boolean hasSurface = false;
    /**
     * The permission dialog pauses and resumes the activity; without this flag a denial would
     * bring the prompt back on every return to the page.
     */
    private boolean permissionRequested = false;
    /**
     * 识别成功后不再解码，回到本页(onResume)时重新开始
     */
    private boolean decodeFinish = false;
    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        setTitle("扫码开锁");
        surfaceView = findViewById(R.id.scan_surfaceView);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.manual_code_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivity(ManualCodeActivity.class);
            }
        });
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "activity_finish", this);
    }

    @Override
    protected MvpBasePresenter createPresenter() {
        // 本页没有网络请求
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeFinish = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty result array means the request was interrupted, and it is treated as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("没有相机权限，请手动输入车辆编号");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // releaseCamera returns at once when onPause has already cleared the camera.
        releaseCamera();
        super.onDestroy();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none;
            // it throws RuntimeException when the camera is busy or blocked, and both cases end as
            // a failure message.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机");
            return;
        }
        // Read once per open; onPreviewFrame needs it to know how many luminance bytes a frame
        // holds.
        previewSize = camera.getParameters().getPreviewSize();
        // Only rotates the on-screen preview; the frame bytes handed to onPreviewFrame keep the
        // sensor orientation, and QR decoding reads codes at any rotation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // Without a surface yet, surfaceCreated starts the preview once the surface exists.
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            showToast("相机预览失败");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decodeFinish || previewSize == null) {
            return;
        }
        String bikeNumber = decode(data, previewSize.width, previewSize.height);
        if (bikeNumber != null) {
            // Frames keep arriving after a hit, so the flag stops a second OpenLockActivity from
            // being started.
            decodeFinish = true;
            Bundle bundle = new Bundle();
            bundle.putString("bike_number", bikeNumber);
            moveToActivity(bundle, OpenLockActivity.class);
        }
    }

    /**
     * 预览帧为NV21格式，前width*height字节即亮度平面。未识别到二维码时返回null。
     */
    private String decode(byte[] data, int width, int height) {
        // The luminance plane needs width*height bytes; a 640x480 frame needs 307200 of its 460800
        // NV21 bytes.
        if (data == null || data.length < width * height) {
            return null;
        }
        // The whole frame is the search area, with no crop offset and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // NotFoundException, ChecksumException and FormatException are all ReaderExceptions,
            // so a frame with no readable code returns null.
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is reused for every frame, so its state is reset whether decoding
            // succeeded or failed.
            qrCodeReader.reset();
        }
    }

    @Override
    public void handlerEvent(String eventTag, Object[] params) {
        if (eventTag.equals("activity_finish")) {
            finish();
        }
    }
}
