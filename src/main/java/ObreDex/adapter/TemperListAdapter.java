/*
 * Reuses the parent's grid item unchanged and only overwrites its number label with the prefix and
 * a one-based index.
 */
package ObreDex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 温度网格：与电池电压网格相同，编号为 前缀+序号（T1、T2…）。
 */
public class TemperListAdapter extends DianChiNumberAdapter {
    public String strPrefix;

    public TemperListAdapter(Context context, ArrayList<String> dataList, String strPrefix) {
        super(context, dataList);
        this.strPrefix = strPrefix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ViewHolder) view.getTag()).numberView.setText(strPrefix + (position + 1));
        return view;
    }
}
