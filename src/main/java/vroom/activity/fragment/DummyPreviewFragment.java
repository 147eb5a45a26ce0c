/*
 * Dialog fragment with no content of its own. Its only behaviour is opening with the
 * FullScreenDialog style that getTheme returns.
 */
package vroom.activity.fragment;

import androidx.fragment.app.DialogFragment;

import vroom.bobotaxi.passenger.R;

public class DummyPreviewFragment extends DialogFragment {

    public DummyPreviewFragment() {
        // Required empty public constructor
    }

    public static DummyPreviewFragment newInstance() {
        return new DummyPreviewFragment();
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }
}
