/*
 * Feeds a view pager from a list of fragments it owns, one page per fragment in list order.
 * loadFragments swaps the whole list. Because getItemPosition always answers POSITION_NONE, the
 * pager then rebuilds every page instead of keeping old ones.
 */
package no.fp.prod.mobilbank;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfiniteLoopPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentManager mFragmentManager;

    /**
     * Copies the given fragments into its own list; unlike loadFragments, it does not accept a
     * null list.
     */
    public InfiniteLoopPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments.addAll(fragments);
        mFragmentManager = fm;
    }

    public int getCount() {
        return mFragments.size();
    }

    public void loadFragments(final List<Fragment> fragments) {
    	
    	List<Fragment> fragmentsCopy;
    	
    	if(fragments == null) {
    		fragmentsCopy = new ArrayList<Fragment>();
    	}
    	else {
    		fragmentsCopy = fragments;
    	}
    	
    	mFragments.clear();
        mFragments.addAll(fragmentsCopy);
        
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
    
    /**
     * Returns the live internal list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<Fragment> getFragments() {
    	return mFragments;
    }

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getIconResId(int position) {
		return 0;
	}
    
    
}
