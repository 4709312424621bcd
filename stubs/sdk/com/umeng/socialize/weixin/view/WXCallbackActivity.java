/*
 * Stand-in for the social share SDK, which no registry serves: the WeChat share callback screen.
 * No WeChat client is reachable here, so nothing calls back; the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
