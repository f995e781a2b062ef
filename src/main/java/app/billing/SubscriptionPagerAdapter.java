package app.billing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.account.pager.HomePagerAdapter;
import app.account.screens.RegisterFragment;
import app.billing.pager.ImageFragment;
import app.billing.pager.IntroFragment;

public class SubscriptionPagerAdapter extends HomePagerAdapter {


    public SubscriptionPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        return ImageFragment.images.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position > 0) {
            RegisterFragment.prepare();
            return new ImageFragment(position);
        } else {
            return new IntroFragment();
        }
    }
}
