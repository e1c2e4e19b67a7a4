/*
 * List adapter showing numbered string values, described in the log as voltages, one cell per
 * entry. It keeps its own copy of the data, refreshed through setDataList. updateColorByMaxMin
 * records the largest and smallest values and their positions in public fields for callers to
 * read. It also serves as a Comparator for Bluetooth scan results, ordering them by signal
 * strength.
 */
package ObreDex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DianChiNumberAdapter extends BaseAdapter implements Comparator<SearchResult> {
    public Context mContext;
    /**
     * A private copy: the constructor and setDataList copy entries in, so later changes to the
     * caller's list do not show until setDataList is called again.
     */
    public ArrayList<String> mDataList = new ArrayList<>();

    public DianChiNumberAdapter(Context context, ArrayList<String> dataList) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dianchi, null, false);
            // Each newly inflated cell gets a fixed size of 140 by 120 pixels, and recycled cells
            // keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(140, 120));

            holder = new ViewHolder();
            holder.numberView = convertView.findViewById(R.id.tvNumber);
            holder.valueView = convertView.findViewById(R.id.tvValue);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cells are numbered from 1, so position 0 shows "1".
        holder.numberView.setText("" + (position + 1));
        holder.valueView.setText(mDataList.get(position));

        return convertView;
    }

    public ArrayList<String> getmDataList() {
        return mDataList;
    }

    /**
     * 更新数据
     */
    public void setDataList(ArrayList<String> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public String strMaxData = "";
    public String strMinData = "";
    public int iMaxLocation = -1;
    public int iMinLocation = -1;
    //找到最大最小值及其位置
    public void updateColorByMaxMin(){
        // Max and min use String natural order, comparing character by character rather than
        // numerically. An empty list makes Collections.max throw NoSuchElementException. When max
        // and min are equal ignoring case, both positions become -1. Otherwise indexOf gives the
        // first occurrence: for ["3.2","3.5","3.5"], iMaxLocation is 1 and iMinLocation is 0.
        ArrayList<String> allDataList = new ArrayList<>();
        allDataList.addAll(mDataList);
        strMaxData = Collections.max(allDataList);
        strMinData = Collections.min(allDataList);
        if(strMinData.equalsIgnoreCase(strMaxData)){
            iMaxLocation = -1;
            iMinLocation = -1;
        }else{
            iMaxLocation = allDataList.indexOf(strMaxData);
            iMinLocation = allDataList.indexOf(strMinData);
        }

        Log.e("DianChiNumberAdapter","updateColorByMaxMin,最大电压："+ strMaxData +",位置："+ iMaxLocation +",最低电压："+strMinData+",位置："+iMinLocation);
        notifyDataSetChanged();
    }
    /**
     * 根据Rssi强度进行排序
     */
    @Override
    public int compare(SearchResult lhs, SearchResult rhs) {
        // Sorts stronger signals first. For rssi values -40 and -70, rhs minus lhs is -30, so the
        // -40 result comes before the -70 one.
        return rhs.rssi - lhs.rssi;
    }

    public static class ViewHolder {
        public TextView numberView;
        public TextView valueView;

        private ViewHolder() {}
    }
}
