/*
 * Hosts a vertical ViewPager2 that uses SubscriptionPagerAdapter and opens on page 0.
 * ImageFragment finds this pager through the activity by its verticalViewPager id to jump back to
 * the first page.
 */
package app.ui.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.billing.SubscriptionPagerAdapter;

import com.mivinex.topaz.R;

public class WrapperFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wrapper, container, false);

        ViewPager2 verticalViewPager = view.findViewById(R.id.verticalViewPager);
        // ViewPager2 scrolls horizontally by default, so vertical paging has to be set here.
        verticalViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        SubscriptionPagerAdapter verticalPagerAdapter = new SubscriptionPagerAdapter(this);
        verticalViewPager.setAdapter(verticalPagerAdapter);
        verticalViewPager.setCurrentItem(0);

        return view;
    }
}
