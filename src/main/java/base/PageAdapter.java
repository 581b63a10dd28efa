/*
 * Keeps fragments and their titles in two parallel lists that only add fills. This keeps both
 * lists the same length, so a position picks matching entries from each. The pager reads the lists
 * through getItem, getCount and getPageTitle.
 */
package base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their titles; only the page on screen is resumed.
 */
public final class PageAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final List<F> fragments = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();

    public PageAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager());
    }

    public PageAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager());
    }

    private PageAdapter(FragmentManager manager) {
        // With this behaviour, pages off screen are held at STARTED and only the current page
        // moves to RESUMED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void add(F fragment, CharSequence title) {
        fragments.add(fragment);
        titles.add(title);
        // Tells the pager the count changed, so a page added after the adapter is set still shows
        // up.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
