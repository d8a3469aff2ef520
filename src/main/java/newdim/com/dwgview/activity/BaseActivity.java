/*
 * Common base for the app's screens. onCreate stores the activity in mContext and mActivity for
 * subclasses. Helpers set full-screen window flags, show toasts from any thread, jump to
 * ViewActivity, hide the status bar and check runtime permissions.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Both fields point to this activity and are null until onCreate has run.
     */
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }

    public void SetFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Posted through runOnUiThread so that code on background threads can call it directly.
     */
    public void showToastTips(String tips) {
        runOnUiThread(() -> Toast.makeText(this, tips, Toast.LENGTH_SHORT).show());
    }

    /**
     * Finishing after starting ViewActivity takes this screen off the back stack, so Back does not
     * return to it.
     */
    public void goHomeActivity() {
        startActivity(new Intent(this, ViewActivity.class));
        finish();
    }

    // 隐藏状态栏
    public void BaseHideBattery() {
        runOnUiThread(() -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    /**
     * True when any of the permissions is not granted; with ask, the missing ones are requested.
     */
    public boolean OpenPermissions(String[] permissions, boolean ask) {
        // Collects only the permissions not yet granted, so a request never asks again for granted
        // ones.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && ask) {
            // Request code 100 is fixed, and the answer arrives in onRequestPermissionsResult. The
            // return value reflects the state before asking: with CAMERA granted and STORAGE
            // missing, it requests STORAGE and returns true while the dialog is still open.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 100);
        }
        return !missing.isEmpty();
    }
}
