/*
 * Pages one StickerFragment per string in the list, using the same string as the tab title, with
 * the page count equal to the list size.
 */
package cydaRix.photo.frame.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import cydaRix.photo.frame.fragments.StickerFragment;

public class StickersFragmentPagerAdapter extends FragmentPagerAdapter {
    ArrayList<String> mData;

    public StickersFragmentPagerAdapter(FragmentManager fm, ArrayList<String> data) {
        super(fm);
        mData = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment for a position is not already
        // held by the FragmentManager.
        return new StickerFragment(mData.get(position));
    }

    @Override
    public int getCount() {
        return mData.size();
    }


}
