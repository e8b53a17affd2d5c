/*
 * instantiateItem and destroyItem gather adds, attaches and detaches into one shared transaction,
 * opened when first needed. finishUpdate commits it and runs it at once. A page's position is its
 * fragment's index in the list, which only grows through addFragment.
 */
package obj;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import view.CViewPager;

/**
 * Pager of android.app fragments: a page's fragment is added once, then detached when it leaves
 * the pager's range and attached again when it comes back.
 */
public class CFragmentPagerAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private List<Fragment> fragments = new ArrayList<>();
    private CViewPager pager;

    public CFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void setPager(CViewPager pager) {
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment already added and later detached returns by attach, which rebuilds its view;
        // adding it again would fail.
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            // Added into the pager's container, so that container needs an id.
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment and its state in the manager but drops its view.
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit run after the activity has saved its state;
            // those changes may then be missing on restore.
            transaction.commitAllowingStateLoss();
            transaction = null;
            // The field is cleared so the next update opens a new transaction; running the commit
            // now gives each fragment its view before isViewFromObject compares them.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
