/*
 * Gives a ViewPager a fixed list of prebuilt views. Each page is added to the container when it is
 * instantiated and removed when it is destroyed. The view itself is the key object.
 */
package alterio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的固定页面适配器。
 */
public class MyPagerAdapter extends PagerAdapter {
    private final ArrayList<View> pageList;

    public MyPagerAdapter(ArrayList<View> pageList) {
        this.pageList = pageList;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view must have no parent here; addView throws if it is still attached elsewhere.
        container.addView(pageList.get(position));
        return pageList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
