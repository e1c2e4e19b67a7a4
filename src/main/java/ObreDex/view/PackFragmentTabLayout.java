/*
 * Builds a vertical layout: a weighted fragment container above a row of equal-width tab views. It
 * switches fragments when a tab is tapped. Call init, then setFragmentTabLayoutAdapter, then creat
 * before any switch, or the fields are still null. Each switch detaches the current fragment and
 * attaches or adds the target by tag in a single transaction committed at once, so fragment
 * instances stay alive while their views are rebuilt.
 */
package ObreDex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 底部页签 + 上方 Fragment 容器。切换时先回调适配器的 onClick，再 detach 旧页、attach 新页
 * （Fragment 实例保留，视图重建），新页在视图创建时排入的查询排在页签的查询之后。
 */
public class PackFragmentTabLayout extends LinearLayout {
    private FragmentManager fragmentManager;
    private DefaultFragmentTabAdapter adapter;
    private FrameLayout contentLayout;
    private LinearLayout tabLayout;
    private Fragment nowFragment;

    public PackFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public PackFragmentTabLayout init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public PackFragmentTabLayout setFragmentTabLayoutAdapter(String tag, DefaultFragmentTabAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PackFragmentTabLayout creat() {
        contentLayout = new FrameLayout(getContext());
        // A generated id gives transaction.add a container to target.
        contentLayout.setId(View.generateViewId());
        // Zero height with weight 1 makes the container fill whatever the tab row leaves.
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabLayout = new LinearLayout(getContext());
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            final int pos = i;
            View tabView = adapter.createView(i, adapter.getTag(i));
            // pos is a fresh final copy for each tab, so every listener switches to its own tab.
            tabView.setOnClickListener(v -> setSwitchFragmentPage(pos));
            tabLayout.addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }

    public void setSwitchFragmentPage(int pos) {
        String tag = adapter.getTag(pos);
        // This runs before the transaction. commitNow creates the new fragment's views
        // synchronously afterwards, so the adapter's work comes first.
        adapter.onClick(pos, tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (nowFragment != null) {
            transaction.detach(nowFragment);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // The FragmentFactory builds the class by name, which needs a public no-argument
            // constructor.
            fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(), adapter.getFragmentClass(pos).getName());
            transaction.add(contentLayout.getId(), fragment, tag);
        } else {
            transaction.attach(fragment);
        }
        // commitNow finishes synchronously, so nowFragment and the selected tab match the
        // committed state when this method returns.
        transaction.commitNow();
        nowFragment = fragment;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Only the tapped tab is marked selected; every other tab is cleared.
            tabLayout.getChildAt(i).setSelected(i == pos);
        }
    }
}
