package vroom.activity.base;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves another pager to the page its own pager selects. The other pager's listener then finds
 * its own pager already there, so the pair does not loop.
 */
public class OnSyncPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pagerToSync;
    private final ViewPager ownPager;

    public OnSyncPageChangeListener(ViewPager pagerToSync, ViewPager ownPager) {
        this.pagerToSync = pagerToSync;
        this.ownPager = ownPager;
    }

    @Override
    public void onPageSelected(int position) {
        if (ownPager.getCurrentItem() == position && pagerToSync.getCurrentItem() != position) {
            pagerToSync.setCurrentItem(position, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
