/*
 * RecyclerView adapter that lists manual files by name and creation time, and reports row taps to
 * an OnItemClick listener along with the tapped position.
 */
package ObreDex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

import alterio.data.Filesinfo;

public class DeviceshouceAdapter extends RecyclerView.Adapter<DeviceshouceAdapter.Holder> {
    public Context mContext;

    /**
     * Holds the caller's list by reference, never a copy, in both the constructor and updata. The
     * activity's lists and this field are the same objects, and callers index into this field to
     * resolve a tapped position.
     */
    public ArrayList<Filesinfo.DataBean> list = new ArrayList<>();

    public DeviceshouceAdapter(Context context, ArrayList<Filesinfo.DataBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Swaps the displayed list and refreshes every row.
     */
    public void updata(ArrayList<Filesinfo.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        holder.tvName.setText(list.get(position).getName());
        holder.tvTimes.setText(list.get(position).getCreateTime());

        // A new listener is set on each bind. It reads the holder's position at tap time, so a row
        // recycled to a new position reports the current one. With no listener set, taps do
        // nothing.
        holder.ryshouce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.setOnItemClick(v, holder.getAdapterPosition());
                }
            }
        });

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.shouceitem, null);

        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public final TextView tvName, tvTimes;
        public final RelativeLayout ryshouce;

        public Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvname);
            tvTimes = view.findViewById(R.id.tvtimes);
            ryshouce = view.findViewById(R.id.ryshouce);

        }
    }

    ;

    public interface OnItemClick {
        public void setOnItemClick(View v, int position);
    }
}
