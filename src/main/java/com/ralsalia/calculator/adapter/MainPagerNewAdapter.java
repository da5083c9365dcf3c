/*
 * Feeds a replaceable list of BaseFragment pages to a ViewPager. setFragments swaps the list and
 * calls notifyDataSetChanged. getItemPosition then reports POSITION_NONE for every page except a
 * MyCenterFragment, so the pager drops those pages and instantiates them again. Before position 1
 * is instantiated, the fragment the manager already holds there is removed. The base class then
 * cannot reuse it and asks getItem for the entry in the current list.
 */
package com.ralsalia.calculator.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.ralsalia.calculator.fragment.BaseFragment;
import com.ralsalia.calculator.fragment.MyCenterFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainPagerNewAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    /**
     * Same manager given to the base class, kept so removeFragment can look up and remove the
     * fragments it holds.
     */
    private FragmentManager fm;

    public MainPagerNewAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.fm = supportFragmentManager;
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its fragments, through its private
     * makeFragmentName method. Returns an empty string if the lookup fails.
     */
    private String getFragmentTag(int viewId, int position) {
        // getItemId is not overridden, so the item id equals the position; passing position as the
        // long id yields the same tag the base class used for that container and page.
        try {
            Class<FragmentPagerAdapter> cls = FragmentPagerAdapter.class;
            Method method = cls.getDeclaredMethod("makeFragmentName", int.class, long.class);
            method.setAccessible(true);
            return (String) method.invoke(this, viewId, (long) position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Removes the fragment already attached for this position, if any
    private void removeFragment(ViewGroup container, int position) {
        String fragment_tag = getFragmentTag(container.getId(), position);
        Fragment fragment = fm.findFragmentByTag(fragment_tag);
        // Nothing is held under this tag yet, for example on the first pass, so the base class
        // creates the page normally.
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        // The synchronous commit removes the fragment at once, so the tag lookup in
        // super.instantiateItem that follows finds nothing; it also goes through after state has
        // been saved.
        ft.commitNowAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Override
    public Fragment getItem(int position) {
        // fragments is null until setFragments runs, so the pager must get data before it queries
        // the adapter.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof MyCenterFragment) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only position 1 is rebuilt from the current list each time; other positions reattach
        // whatever fragment the manager already holds under their tag.
        if (position == 1) {
            removeFragment(container, position);
        }
        return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
