/*
 * List adapter that shows one row per battery, each labelled with the battery string plus a
 * two-digit number and carrying a checkbox that reflects a stored Boolean. The flags are copied in
 * at construction and by setDataList, and the rows only read them. Like DianChiNumberAdapter, it
 * also orders Bluetooth scan results by signal strength.
 */
package ObreDex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class JunhengListAdapter extends BaseAdapter implements Comparator<SearchResult> {
    public Context mContext;
    public List<Boolean> mDataList = new ArrayList<>();

    public JunhengListAdapter(Context context, ArrayList<Boolean> dataList) {
        mContext = context;
        mDataList.clear();
        mDataList.addAll(dataList);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }
    //获取集合的大小。

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }
    //获取集合内指定位置为position的数据。



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.junheng_list_item, null, false);
            // Each newly inflated row gets a fixed size of 280 by 80 pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(280, 80));

            holder = new ViewHolder();
            holder.numberView = convertView.findViewById(R.id.tvNumber);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // "%02d" pads to two digits, so position 0 shows 01 and position 11 shows 12. From
        // position 99 onward the label grows to three digits.
        holder.numberView.setText(mContext.getResources().getString(R.string.dianchi) + String.format("%02d", position + 1));

        // Setting the check state on every bind keeps recycled rows from showing an earlier row's
        // state. Nothing in this class writes user toggles back into mDataList.
        holder.checkBox.setChecked(mDataList.get(position));




        return convertView;
    }


    /**
     * 更新数据
     */
    public void setDataList(List<Boolean> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }



    /**
     * 根据Rssi强度进行排序
     */
    @Override
    public int compare(SearchResult lhs, SearchResult rhs) {
        // Higher rssi sorts first, so -55 comes ahead of -80.
        return rhs.rssi - lhs.rssi;
    }

    public static class ViewHolder {
        public TextView numberView;
        public CheckBox checkBox;

        private ViewHolder() {}
    }
}
