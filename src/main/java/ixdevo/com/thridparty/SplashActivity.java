/*
 * Launch screen that checks OpenGL ES support and then hands off to IxdevoUnityActivity. The check
 * does not block. The Unity activity starts and this one finishes whether or not the warning
 * dialog appears.
 */
package ixdevo.com.thridparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

//闪屏界面，跳转主界面
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkOpenGLES(this);

            startActivity(new Intent(SplashActivity.this,IxdevoUnityActivity.class));
            finish();
    }

    
    public void checkOpenGLES(final Activity activity){
        //利用 Activity 里的 ActivityManager来获取设备是否支持 OPENGLES 3.0
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x30000 means 3.0 and
        // 0x20000 means 2.0.
        int openglSupport=info.reqGlEsVersion;
        //如果openglSupport小于0x30000，就警告用户设备不支持
        if (openglSupport < 0x30000){
            TextView text = new TextView(activity);
            text.setPadding(10, 10, 10, 10);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setTextSize(20);
            final String title=activity.getResources().getString(R.string.gl_title);
            final String message=activity.getResources().getString(R.string.gl_message);
            final String buttonName=activity.getResources().getString(R.string.gl_button_name);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // The dialog cannot be cancelled, so the only way out is the button. The button
            // cancels the dialog and finishes the activity that was passed in.
            builder.setCancelable(false);

            builder.setNegativeButton(buttonName,
                    (dialog, which) -> {
                        dialog.cancel();
                        activity.finish();
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
