/*
 * Lets device list rows be dragged up or down, with swiping turned off. Each move step passes the
 * from and to positions to the adapter and marks that a drag happened. When the row is released,
 * the listener gets its final position, but only if a move took place.
 */
package alterio.adapter.recyclerviewhelp;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.demo.page.adapter.RecyclerViewAdapter;

/**
 * 设备列表长按拖动排序：拖动中交换位置，松手后回调 onMoveOver
 */
public class CustomItemTouchCallback extends ItemTouchHelper.Callback {
    private final RecyclerViewAdapter adapter;
    private final OnMoveListener listener;
    private boolean isDrag;     // 拖动过程中（位置有变化）为 true

    public interface OnMoveListener {
        void onMoveOver(int iPosition);
    }

    /**
     * The caller chooses the starting drag flag.
     */
    public CustomItemTouchCallback(RecyclerViewAdapter adapter, boolean isDrag, OnMoveListener listener) {
        this.adapter = adapter;
        this.isDrag = isDrag;
        this.listener = listener;
    }

    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        // Set on every step, so any real move leads to a report on release.
        isDrag = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // 松手：有移动才回调
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A long press released without any move leaves the flag as it was, so nothing is
        // reported.
        if (isDrag) listener.onMoveOver(viewHolder.getAdapterPosition());
    }
}
