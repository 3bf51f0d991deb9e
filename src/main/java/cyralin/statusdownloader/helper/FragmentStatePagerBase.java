package cyralin.statusdownloader.helper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base of the viewers' page adapters: pages are kept as fragment state, and each page is told
 * through setUserVisibleHint when it becomes the one shown.
 */
public abstract class FragmentStatePagerBase extends FragmentStatePagerAdapter {
    public FragmentStatePagerBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
