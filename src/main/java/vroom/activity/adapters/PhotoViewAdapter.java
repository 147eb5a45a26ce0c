/*
 * Backs a view pager with one PhotoViewFragment per Adv in the list it is given. Each page is
 * built from the Adv at the same position, and the page count is the list's current size.
 */
package vroom.activity.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import vroom.activity.fragment.PhotoViewFragment;
import vroom.data.adv.Adv;

public class PhotoViewAdapter extends FragmentPagerAdapter {
    private final List<Adv> photoInfos;

    public PhotoViewAdapter(FragmentManager fm, List<Adv> photoInfos) {
        super(fm);
        this.photoInfos = photoInfos;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(photoInfos.get(position));
    }

    @Override
    public int getCount() {
        return photoInfos.size();
    }
}
