/*
 * A single-line list of status texts whose contents can be replaced in place through setDataList.
 */
package ObreDex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 状态网格（保护、故障、告警、认证故障）：每项一个状态文字。
 */
public class ZhuangtaiListAdapter extends ArrayAdapter<String> {
    public ZhuangtaiListAdapter(Context context, ArrayList<String> dataList) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(dataList));
    }

    /**
     * 更新数据
     */
    public void setDataList(ArrayList<String> list) {
        clear();
        addAll(list);
    }
}
