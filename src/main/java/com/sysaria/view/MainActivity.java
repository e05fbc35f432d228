package com.sysaria.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.android.miniwarriors.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import ixdevo.com.thridparty.SplashActivity;

public class MainActivity extends Activity {
    private static String TAG = "MainActivity_LOG";

    /**
     * Static so the locale read in checkVisible survives this activity instance.
     */
    public static String lang = "";
    public static String country = "";
    public static boolean invisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // requestWindowFeature must come before content is set, hence before setContentView
            // below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            checkVisible();
            // For the countries listed in checkVisible the chooser screen is skipped and the game
            // starts directly.
            if (invisible) {
                Intent intent = new Intent(this, MiniWarriorsActivity.class);
                startActivity(intent);
                this.finish();
            } else {
                Log.e(TAG, String.format("==============> Lang::%s,Country::%s", lang, country));
                if ("KR".equals(country))
                    setContentView(R.layout.activity_main_kr);
                else
                    setContentView(R.layout.activity_main);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void launchLift(View view) {
        try {
            Intent intent = new Intent(this, MiniWarriorsActivity.class);
            startActivity(intent);
            this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void launchRight(View view) {
        try {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void installApp(Context context) {
        try {
            // Copies the bundled asset to app-private storage so the installer can read it from a
            // file Uri.
            String filepath = context.getFilesDir().getAbsolutePath() + "/mw1.apk";
            Log.e(TAG, String.format("install Path:%s", filepath));
            File file = new File(filepath);
            if (!file.exists())
                file.createNewFile();
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("mw1.bin");
            inputStreamToFile(inputStream, file);
            // The file and the two parent directories are given read or traverse bits so another
            // app can reach the copied file; exec results are not waited for.
            String cmd = "chmod 644 " + file.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);
            cmd = "chmod 711 " + file.getParent();
            Runtime.getRuntime().exec(cmd);
            String fileParent = file.getParent();
            cmd = "chmod 711 " + new File(fileParent).getParent();
            Runtime.getRuntime().exec(cmd);

            Intent in = new Intent();
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setAction(Intent.ACTION_VIEW);
            in.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null or empty name and whenever the package lookup throws.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        }
        return true;
    }

    /**
     * Finds the first launcher activity whose package matches and starts it; returns false when
     * none matches. packageName must not be null.
     */
    public boolean startApp(Context context, String packageName) {
        int i = 0;
        String appLaunchActivity = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        for (i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (packageName.equals(info.activityInfo.packageName)) {
                appLaunchActivity = info.activityInfo.name;
                break;
            }
        }
        if (appLaunchActivity != null && appLaunchActivity.length() > 0) {
            ComponentName cn = new ComponentName(packageName, appLaunchActivity);
            mainIntent.setComponent(cn);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(mainIntent);
            return true;
        } else {
            return false;
        }
    }

    public void inputStreamToFile(InputStream inputStream, File fs) {
        OutputStream oStream = null;
        try {
            oStream = new FileOutputStream(fs);
            // Copies in 1 KB chunks until read returns -1; both streams are closed in finally even
            // when the copy fails.
            byte[] buffer = new byte[1024];
            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                oStream.write(buffer, 0, byteRead);
            }
            Log.e(TAG, " ===========> Done !!!!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oStream != null) {
                    oStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkVisible() {
        Locale locale = Locale.getDefault();
        this.lang = locale.getLanguage();
        // The country is upper-cased so the switch below matches two-letter codes such as "CN"
        // regardless of case.
        this.country = locale.getCountry().toUpperCase();
        Log.e(TAG, String.format("==============> Lang::%s,Country::%s", this.lang, this.country));
        // Countries not listed leave invisible unchanged.
        switch (this.country) {
            case "CN":
            case "JP":
            case "TW":
            case "HK":
            case "MO":
                invisible = true;
                break;
        }
    }

}
