/*
 * Calls onLazyLoad at most once, when the activity has been created and the fragment is visible to
 * the user, whichever of the two happens last.
 */
package cn.rentetix.client.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A pager page that loads its data once, the first time it is shown with its view in place.
 */
public class BaseLazyFragment extends Fragment {

    /**
     * Set in onActivityCreated; a visibility hint can arrive before then, and the load waits for
     * the view.
     */
    private boolean viewReady;
    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfShown();
    }

    private void loadIfShown() {
        if (viewReady && getUserVisibleHint() && !loaded) {
            // Set before onLazyLoad runs and never reset, so a later hint or a rebuilt view of the
            // same instance does not load again.
            loaded = true;
            onLazyLoad();
        }
    }

    public void onLazyLoad() {
    }
}
