/*
 * Supplies the sign-up pager's pages. Position 0 is a RegisterRouter, and each later position is
 * an ImageFragment, so the count is the number of image resources plus one.
 */
package app.billing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.account.pager.HomePagerAdapter;
import app.account.screens.RegisterFragment;
import app.ui.pager.ImageFragment;
import app.ui.pager.RegisterRouter;

public class SubscriptionPagerAdapter extends HomePagerAdapter {


    public SubscriptionPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        return ImageFragment.imageResIds.size() + 1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position > 0) {
            // Registration errors are cleared each time the pager creates an image page.
            RegisterFragment.clearErrors();
            // The pager position is passed through unchanged, so image pages receive 1 up to the
            // image count, not zero-based indexes.
            return new ImageFragment(position);
        } else {
            return new RegisterRouter();
        }
    }
}
