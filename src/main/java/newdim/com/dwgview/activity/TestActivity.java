/*
 * Screen with four buttons and a title bar that turns on hardware acceleration for its window and
 * asks for the record-audio permission at start. onCreate does all the setup. The window flag and
 * the permission request share one try block. Then the buttons get this activity as their shared
 * click listener, and a tap on the title bar closes the screen.
 */
package newdim.com.dwgview.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import newdim.com.dwgview.R;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    private  MediaPlayer mediaPlayer = null;

    private Button mCheckBaiduYun;
    private Button mSDownload;
    private Button mSUpload;
    private Button mGetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        try {
            // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
            // comparison; a parse failure lands in the catch below and skips the permission
            // request as well.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11)
            {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            //动态申请权限
            if(Build.VERSION.SDK_INT>=23){
                String[] permissions=new String[]{
                        Manifest.permission.RECORD_AUDIO
                };
                for(String str: permissions){
                    // One missing permission is enough to request the whole array once, and the
                    // break prevents a second request for the same set; code 103 identifies this
                    // request when the system answers.
                    if(this.checkSelfPermission(str)!= PackageManager.PERMISSION_GRANTED){
                        this.requestPermissions(permissions, 103);
                        break;
                    }
                }
            }

        }catch (Exception ex){

        }

        mCheckBaiduYun = (Button)findViewById(R.id.s_check);
        mSDownload = (Button)findViewById(R.id.s_download);
        mSUpload = (Button)findViewById(R.id.s_upload);
        mGetList = (Button)findViewById(R.id.get_list);


        mCheckBaiduYun.setOnClickListener(this);
        mSDownload.setOnClickListener(this);
        mSUpload.setOnClickListener(this);
        mGetList.setOnClickListener(this);

        View view = findViewById(R.id.title_bar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });
    }

    @Override
    public void onClick(View v) {

       int id = v.getId();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
