package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.CKDeviceInfoBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 云端设备列表：点击条目控制设备，点击图标，点击编辑弹出菜单；长按拖动排序（CustomItemTouchCallback 调用 onItemMove）
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<CKDeviceInfoBean> dataList;
    private final OnSelectDevDataListener listener;

    public interface OnSelectDevDataListener {
        void onControlDevClick(int iPosition);

        void onIconDevClick(int iPosition);

        void onEditDevClick(int iPosition);
    }

    public RecyclerViewAdapter(Context context, ArrayList<CKDeviceInfoBean> dataList, OnSelectDevDataListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    // 拖动时交换列表中的两个设备
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(dataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CKDeviceInfoBean bean = dataList.get(position);
        String name = bean.getNickName();
        holder.tvName.setText(name == null || name.isEmpty() ? bean.getDeviceName() : name);
        boolean online = bean.getStatus() == 1;
        holder.tvState.setText(online ? R.string.cloud_online : R.string.cloud_offline);
        holder.tvState.setTextColor(context.getResources().getColor(online ? R.color.pc_default_green : R.color.color_999999));
        holder.itemView.setOnClickListener(v -> listener.onControlDevClick(holder.getAdapterPosition()));
        holder.imgIcon.setOnClickListener(v -> listener.onIconDevClick(holder.getAdapterPosition()));
        holder.tvEdit.setOnClickListener(v -> listener.onEditDevClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView tvName, tvState, tvEdit;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgDevIcon);
            tvName = itemView.findViewById(R.id.tvDevName);
            tvState = itemView.findViewById(R.id.tvDevState);
            tvEdit = itemView.findViewById(R.id.tvDevEdit);
        }
    }
}
