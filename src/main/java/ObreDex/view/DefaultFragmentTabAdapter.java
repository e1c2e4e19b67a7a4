/*
 * Gives PackFragmentTabLayout one Fragment class and one title per tab. Subclasses build each tab
 * view and respond to tab clicks. The title is also the fragment tag, so two tabs with the same
 * title would share one fragment.
 */
package ObreDex.view;

import android.view.View;

import java.util.List;

/**
 * PackFragmentTabLayout 的适配器：每个页签一个 Fragment 类和标题，页签视图和点击由使用者实现。
 */
public abstract class DefaultFragmentTabAdapter {
    private final List<Class<?>> fragmentClassList;
    private final List<String> titleList;

    public DefaultFragmentTabAdapter(List<Class<?>> fragmentClassList, List<String> titleList, List<Integer> drawableList) {
        this.fragmentClassList = fragmentClassList;
        this.titleList = titleList;
    }

    public int getCount() {
        // The count comes from the class list, so titleList must be at least as long.
        return fragmentClassList.size();
    }

    public Class<?> getFragmentClass(int pos) {
        return fragmentClassList.get(pos);
    }

    /** 页签的标签，也是 Fragment 在 FragmentManager 里的 tag */
    public String getTag(int pos) {
        return titleList.get(pos);
    }

    public abstract View createView(int pos, String tag);

    public abstract void onClick(int pos, String tag);
}
