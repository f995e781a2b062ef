package app.account.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.account.screens.AuthPagerFragment;
import app.account.screens.ForgotPasswordFragment;
import app.account.screens.LoginFragment;
import app.account.screens.ResetPasswordFragment;

/**
 * Horizontal account pages: sign-up with the images, log in, forgot password, reset password.
 */
public class AccountPagerAdapter extends FragmentPagerAdapter {
    /**
     * FragmentPagerAdapter keeps each page fragment it creates in this manager, so getItem runs
     * only when a position has no fragment yet.
     */
    public AccountPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 1 to 3, gives the sign-up page.
        switch (position) {
            case 1:
                return new LoginFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ResetPasswordFragment();
            default:
                return new AuthPagerFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem, which cover positions 0 to 3.
        return 4;
    }
}
