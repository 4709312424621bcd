/*
 * These tests cover the routes from the line tab to OpenLockActivity. Scanning while logged out
 * first sends the user to login; the result is handed back by hand, and main then starts
 * ScanCodeActivity. A synthetic NV21 preview frame holding a QR code is pushed through the shadow
 * Camera. A bike number typed on ManualCodeActivity is trimmed before it is passed on. For one
 * bike, the unlock screen sends the user to GreenDepositActivity and closes both scan screens. A
 * cached open trip blocks scanning, an empty number is refused, and the torch toggles through the
 * shadow CameraManager.
 */
package com.meldalin.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.view.activity.GreenDepositActivity;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.ManualCodeActivity;
import com.meldalin.app.mvp.view.activity.OpenLockActivity;
import com.meldalin.app.mvp.view.activity.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The line tab's scan button, the camera's QR code and the typed bike number lead to the unlock screen. */
public class ScanRentTest extends AppTest {

    @Test
    public void scanButtonLogsInThenQrFrameAndTypedNumberOpenUnlock() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.scan_code_imageView);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // When logged out, the scan button shows a toast and starts login for a result.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        login("13900000001");
        // Logging in with the helper and returning RESULT_OK makes main go on to the scan screen.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        Intent toScan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), toScan.getComponent().getClassName());
        // Main's queue of started activities is emptied, so stale starts cannot satisfy later
        // reads.
        shadowOf(main).clearNextStartedActivities();

        // The permission is granted before the activity is built, so the scan screen opens its
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, toScan).setup().get();
        // The private camera field is read by reflection, so a frame can be fed through its
        // shadow.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // A decoded code starts the unlock screen with the text as bike_number.
        shadowOf(camera).invokePreviewCallback(qrFrame("400001"));
        Intent toUnlock = shadowOf(scan).getNextStartedActivity();
        assertEquals(OpenLockActivity.class.getName(), toUnlock.getComponent().getClassName());
        assertEquals("400001", toUnlock.getStringExtra("bike_number"));

        click(scan, R.id.manual_code_textView);
        ManualCodeActivity manual = Robolectric.buildActivity(ManualCodeActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        ((EditText) manual.findViewById(R.id.bike_code_editText)).setText(" 800001 ");
        click(manual, R.id.ensure_textView);
        toUnlock = shadowOf(manual).getNextStartedActivity();
        assertEquals("800001", toUnlock.getStringExtra("bike_number"));

        // the cooperator's bike sends this user to the green deposit: the unlock screen closes both scan screens
        OpenLockActivity unlock = Robolectric.buildActivity(OpenLockActivity.class, toUnlock).setup().get();
        // The unlock screen handles the server's answer, then finishes after starting the deposit
        // screen.
        idleUntil(() -> unlock.isFinishing());
        assertEquals(GreenDepositActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manual.isFinishing());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void openTripBlocksScanAndEmptyNumberIsRefusedWithTorchToggle() {
        login("13900000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cached order with status "100" counts as an open trip, so scanning is refused.
        CacheManager.getInstance().saveCurrentOrderInfo(OrderInfoData.objectFromData("{\"orderInfo\":{\"status\":\"100\"}}"));
        click(main, R.id.scan_code_imageView);
        assertEquals("存在行程未完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // A registered camera "0" gives the torch button a camera to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ManualCodeActivity manual = Robolectric.buildActivity(ManualCodeActivity.class).setup().get();
        click(manual, R.id.ensure_textView);
        // An empty field shows a toast and starts nothing.
        assertEquals("车辆编号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manual).getNextStartedActivity());
        // Each tap flips the torch, on and then off.
        click(manual, R.id.open_flash_imageView);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(manual, R.id.open_flash_imageView);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /** An NV21 640x480 preview frame (white, the code's black modules in the luminance plane). */
    private static byte[] qrFrame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 stores width × height luminance bytes followed by half as many interleaved chroma
        // bytes: 307200 + 153600 = 460800 here.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // A chroma value of 128 means no colour, so only the luminance plane carries the image.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The 300 × 300 code is centred: (640 − 300) / 2 = 170 across and (480 − 300) / 2
                // = 90 down.
                if (code.get(x, y)) frame[(y + 90) * width + x + 170] = 0;
            }
        }
        return frame;
    }
}
