/*
 * Shows the account screens in a vertically scrolling ViewPager2 whose pages come from
 * HomePagerAdapter. Whenever its visibility hint changes while it is attached to a manager, it
 * wipes the sign-up error state that RegisterFragment keeps in static fields.
 */
package app.account.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.account.pager.HomePagerAdapter;

import com.mivinex.topaz.R;

public class AuthPagerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrapper, parent, false);
        ViewPager2 viewPager2 = view.findViewById(R.id.verticalViewPager);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager2.setAdapter(new HomePagerAdapter(this));
        viewPager2.setCurrentItem(0);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getFragmentManager is non-null only once this fragment has been added. The static clear
        // then runs on both the shown and hidden transitions, not just when the pager becomes
        // visible.
        if (getFragmentManager() != null) {
            RegisterFragment.clearErrors();
        }
    }
}
