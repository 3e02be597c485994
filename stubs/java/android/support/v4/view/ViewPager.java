// Stand-in for the support library's ViewPager: shows one page of its adapter at a time (no swipe);
// the pages within the offscreen limit of the current one stay in the pager, laid out beside it.
// As in the support library, a page set before the first layout is only reported as selected; the
// scrolled callback follows once the pages are laid out.
package android.support.v4.view;

import android.support.v13.app.FragmentPagerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private FragmentPagerAdapter adapter;
    private SimpleOnPageChangeListener listener;
    private int current;
    private int limit = 1;
    private boolean firstLayout = true;

    /** SimpleOnPageChangeListener */
    public static class SimpleOnPageChangeListener {
        /** onPageScrolled */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /** onPageSelected */
        public void onPageSelected(int position) {}
    }

    public ViewPager(Context context) { super(context); }

    public ViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        firstLayout = true;
        populate();
    }

    public void setOnPageChangeListener(SimpleOnPageChangeListener listener) { this.listener = listener; }

    public void setOffscreenPageLimit(int limit) {
        this.limit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() { return current; }

    public void setCurrentItem(int item) { setCurrentItem(item, false); }

    /** setCurrentItem(item, smoothScroll): the page is shown at once either way. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) return;
        current = item;
        populate();
        if (listener != null) {
            listener.onPageSelected(item);
            if (!firstLayout) listener.onPageScrolled(item, 0f, 0);
        }
    }

    private void populate() {
        if (adapter == null) return;
        adapter.keep(this, current - limit, current + limit);
        requestLayout();
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
            Fragment page = adapter.page(this, position);
            View view = page == null ? null : page.getView();
            if (view != null && view.getParent() == this) {
                int x = (position - current) * width;
                view.layout(x, 0, x + width, b - t);
            }
        }
        if (firstLayout && adapter != null) {
            firstLayout = false;
            if (listener != null) listener.onPageScrolled(current, 0f, 0);
        }
    }
}
