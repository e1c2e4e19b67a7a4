/*
 * Full-width bottom dialog of device actions that reports a code for the chosen row: 0 rename, 1
 * share, 2 link, 3 unbind. The share row appears only when owned is 1. The cancel row closes the
 * dialog without any callback.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.demo.R;

/**
 * 设备操作菜单（底部）：0 重命名，1 分享（仅拥有者），2 关联，3 解绑
 */
public class SelectMenuWindowDialog extends Dialog implements View.OnClickListener {
    private final int owned;
    private final PeriodListener listener;

    public interface PeriodListener {
        void refreshListener(int iCode);
    }

    public SelectMenuWindowDialog(Context context, int theme, int owned, PeriodListener listener) {
        super(context, theme);
        this.owned = owned;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_select_menu);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] ids = {R.id.tvMenuRename, R.id.tvMenuShare, R.id.tvMenuLink, R.id.tvMenuUnbind, R.id.tvMenuCancel};
        for (int id : ids) findViewById(id).setOnClickListener(this);
        // Any owned value other than 1 hides share, so code 1 cannot be reported for those
        // devices.
        findViewById(R.id.tvMenuShare).setVisibility(owned == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the id is checked, so tvMenuCancel, which matches no branch, only
        // closes.
        dismiss();
        int id = v.getId();
        if (id == R.id.tvMenuRename) listener.refreshListener(0);
        else if (id == R.id.tvMenuShare) listener.refreshListener(1);
        else if (id == R.id.tvMenuLink) listener.refreshListener(2);
        else if (id == R.id.tvMenuUnbind) listener.refreshListener(3);
    }
}
