/*
 * Shows one home-page image in the pager and reacts to taps on it. The position passed to the
 * constructor is also stored in the arguments bundle, and onAttach reads it back from there, so it
 * survives recreation through the no-argument constructor. Page n shows IMAGES[n - 1]. A tap at
 * position 1 starts MainWebview with the about-us URL, a tap at position 2 returns both pagers to
 * page 0, and taps at other positions do nothing.
 */
package app.account.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one of the home page images. Clicking the image of position 1 opens the about-us page,
 * clicking the image of position 2 returns both pagers to their first page.
 */
public class ImageFragment extends Fragment implements View.OnClickListener {
    /**
     * Images shown on the home pages; the list size is also the number of pages.
     */
    public static final List<Integer> IMAGES = Arrays.asList(
            R.drawable.main_image1,
            R.drawable.main_image2,
            R.drawable.main_image3,
            R.drawable.main_image4,
            R.drawable.main_image5,
            R.drawable.main_image6,
            R.drawable.main_image7,
            R.drawable.main_image8
    );

    /**
     * Pager position, 0 unless set by the constructor or read from the arguments.
     */
    public int position;
    public Context context;

    public ImageFragment() {
    }

    public ImageFragment(int position) {
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The arguments restore the position when the system recreates the fragment and only the
        // no-argument constructor runs.
        if (getArguments() != null)
            position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = currentView.findViewById(R.id.imageView);

        // Below 1 no image or click listener is set; the vertical pager is sent to its first page
        // instead.
        if (position < 1) {
            ViewPager2 verticalViewPager = requireActivity().findViewById(R.id.verticalViewPager);
            verticalViewPager.setCurrentItem(0);
        } else {
            // Position 3 shows the image at index 2; a position above the list size makes get
            // throw.
            imageView.setImageResource(IMAGES.get(position - 1));
            imageView.setOnClickListener(this);
        }

        return currentView;
    }

    @Override
    public void onClick(View view) {
        final Activity activity = this.requireActivity();
        final ViewPager horizontal = activity.findViewById(R.id.horizontalViewPager);
        final ViewPager2 vertical = activity.findViewById(R.id.verticalViewPager);
        // Built for every tap but started only for position 1, where it carries the about-us URL
        // under the "url" extra.
        Intent intent = new Intent(this.context, MainWebview.class);
        switch (position) {
            case 1:
                intent.putExtra("url", getString(R.string.about_us));
                this.startActivity(intent);
                break;
            case 2:
                vertical.setCurrentItem(0);
                horizontal.setCurrentItem(0);
                break;
        }
    }
}
