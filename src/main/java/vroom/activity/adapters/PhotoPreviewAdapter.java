package vroom.activity.adapters;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import vroom.data.adv.Adv;

/**
 * The preview strip under the full advert view: the same pages, one per Adv, with room for
 * two neighbours on each side.
 */
public class PhotoPreviewAdapter extends PhotoViewAdapter {
    private static final int SIDE_PREVIEW_COUNT = 2;

    public PhotoPreviewAdapter(FragmentManager fm, List<Adv> photoInfos) {
        super(fm, photoInfos);
    }

    public int getSidePreviewCount() {
        return SIDE_PREVIEW_COUNT;
    }
}
