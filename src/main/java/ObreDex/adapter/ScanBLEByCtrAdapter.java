/*
 * RecyclerView adapter for discovered Bluetooth devices, showing each one's name, MAC, version and
 * serial info. It holds the caller's list by reference and replaces it through setdata. A row tap
 * is forwarded as onSelectDevClick with the position and item, and an icon tap as onIconDevClick
 * with the position only. The listener is given at construction and called without a null check,
 * so it must not be null.
 */
package ObreDex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

import alterio.network.DiscoverBLEDevInfo;

public class ScanBLEByCtrAdapter extends RecyclerView.Adapter<ScanBLEByCtrAdapter.SlideViewHolder> {
    public Context mContext;

    /**
     * Shared with the caller, not copied, so changes to the caller's list show after a notify
     * call.
     */
    public ArrayList<DiscoverBLEDevInfo> mList = new ArrayList<>();

    public OnSelectDevDataListener onSelectDevDataListener;
    public interface OnSelectDevDataListener{
        public void onSelectDevClick(int iPostion,DiscoverBLEDevInfo info);
        public void onIconDevClick(int iPostion);
    }


    public ScanBLEByCtrAdapter(Context mContext, ArrayList<DiscoverBLEDevInfo> mList,OnSelectDevDataListener onSelectDevDataListener) {
        this.mContext = mContext;
        this.onSelectDevDataListener = onSelectDevDataListener;
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setdata(ArrayList<DiscoverBLEDevInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SlideViewHolder holder, int position) {

        holder.device_panel_name.setText(mList.get(position).getStrName());
        holder.device_panel_type.setText(mList.get(position).getStrMac());

        // Version gets a "V" prefix and serial info an "sn:" prefix, so a version of 1.2 shows as
        // V1.2.
        holder.tvUpgrade.setText("V"+mList.get(position).getStrVer());
        holder.tvnetinfo.setText("sn:"+mList.get(position).getNetsninfo());

        // The row listener is attached only once per holder. That is enough because it looks up
        // both the position and mList at tap time, so after recycling or setdata it still reports
        // the current item.
        if(!holder.rlParent.hasOnClickListeners()){
            holder.rlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectDevDataListener.onSelectDevClick(holder.getAdapterPosition(),mList.get(holder.getAdapterPosition()));
                }
            });
        }

        // Unlike the row, the icon gets a fresh listener on every bind, which replaces the
        // previous one.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDevDataListener.onIconDevClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the item's root layout parameters be
        // built for the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_dev_ctr, parent, false);

        return new SlideViewHolder(view);
    }


    public class SlideViewHolder extends RecyclerView.ViewHolder {


        public TextView device_panel_name;
        public TextView device_panel_type;
        public TextView tvUpgrade;
        public TextView tvnetinfo;
        public TextView tvRssi;
        public RelativeLayout rlParent;
        public ImageView iv_image;



        private SlideViewHolder(@NonNull View itemView) {
            super(itemView);
            device_panel_name = itemView.findViewById(R.id.device_panel_name);
            device_panel_type = itemView.findViewById(R.id.device_panel_type);
            tvUpgrade = itemView.findViewById(R.id.tvUpgrade);
            tvRssi = itemView.findViewById(R.id.tvRssi);
            rlParent = itemView.findViewById(R.id.rlParent);
            iv_image = itemView.findViewById(R.id.iv_image);
            tvnetinfo = itemView.findViewById(R.id.tvnetinfo);

        }
    }
}
