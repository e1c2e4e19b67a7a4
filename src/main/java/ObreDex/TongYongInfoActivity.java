/*
 * Shows the app version and opens the device manual. A single click listener serves both clickable
 * views: the manual row starts ShebeishouceActivity, and any other view, which here can only be
 * the close button, finishes the page.
 */
package ObreDex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import alterio.BaseActivity;
import alterio.util.BaseVolume;

/**
 * 通用信息页：显示 APP 版本，打开设备手册。
 */
public class TongYongInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_yong_info);
        ((TextView) findViewById(R.id.tvVersion)).setText(BaseVolume.getVersion(this));
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.llShouce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so a new clickable view added later would fall into the finish
        // branch unless it gets its own case here.
        if (v.getId() == R.id.llShouce) {
            startActivity(new Intent(this, ShebeishouceActivity.class));
        } else {
            finish();
        }
    }
}
