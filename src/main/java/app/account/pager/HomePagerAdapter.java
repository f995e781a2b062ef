/*
 * Supplies pages for a ViewPager2: page 0 is a new RegisterFragment, and each later page is a new
 * ImageFragment for that position, built after clearing the register errors. The page count is the
 * image list size, so eight images give pages 0 to 7.
 */
package app.account.pager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.account.screens.ImageFragment;
import app.account.screens.RegisterFragment;

public class HomePagerAdapter extends FragmentStateAdapter {
    public HomePagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position > 0) {
            RegisterFragment.clearErrors();
            return new ImageFragment(position);
        } else {
            return new RegisterFragment();
        }
    }

    @Override
    public int getItemCount() {
        return ImageFragment.IMAGES.size();
    }
}
