/*
 * Keeps fragments and their tab titles in two index-aligned lists that the pager reads by
 * position.
 */
package app.recognition;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pager adapter holding fragments together with their tab titles. */

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        // Adding both together keeps titles.get(i) as the title of fragments.get(i); getItem
        // returns that stored instance itself.
        fragments.add(fragment);
        titles.add(title);
    }
}
