package app.shared.client.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.account.screens.ForgotPasswordFragment;
import app.account.screens.ResetPasswordFragment;
import app.billing.LoginRouter;
import app.ui.pager.WrapperFragment;

/**
 * Horizontal account pages of the Arrangify app: sign-up with the images, log in, forgot
 * password, reset password.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 1 to 3, gives WrapperFragment.
        switch (position) {
            case 1:
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position, so a new instance each call is expected.
                return new LoginRouter();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ResetPasswordFragment();
            default:
                return new WrapperFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch: positions 0 to 3.
        return 4;
    }
}
