/*
 * Shows one page of an image pager. Positions 1 to 9 show a fixed drawable. Tapping page 1 opens
 * the about-us page in MainWebview, and tapping page 2 returns both pagers to their first page.
 * Position 0 or below shows no image and moves the vertical pager back to page 0. Both pagers are
 * found by id through the host activity, so they must be in its view hierarchy when this code
 * runs.
 */
package app.ui.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.R;

import java.util.Arrays;
import java.util.List;

public class ImageFragment extends Fragment implements View.OnClickListener {
    public int imageIndex;
    public Context context;

    /**
     * Position n uses entry n-1: for example, imageIndex 3 shows arrangify_main_image3. Indexes
     * above 9 have no entry.
     */
    public static final List<Integer> imageResIds = Arrays.asList(
            R.drawable.arrangify_main_image1,
            R.drawable.arrangify_main_image2,
            R.drawable.arrangify_main_image3,
            R.drawable.arrangify_main_image4,
            R.drawable.arrangify_main_image5,
            R.drawable.arrangify_main_image6,
            R.drawable.arrangify_main_image7,
            R.drawable.arrangify_main_image8,
            R.drawable.arrangify_main_image9);

    public ImageFragment() {
        super();
    }

    /**
     * The value set here is also stored in the arguments bundle, so a fragment rebuilt through the
     * no-argument constructor reads it back in onAttach.
     */
    public ImageFragment(int imageIndex) {
        this.imageIndex = imageIndex;
        Bundle arguments = new Bundle();
        arguments.putInt("imageIndex", imageIndex);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onClick can build the MainWebview Intent.
        this.context = context;
        if (getArguments() != null)
            imageIndex = getArguments().getInt("imageIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);

        if (imageIndex < 1) {
            // No image for this position: go back to the first vertical page
            Activity host = requireActivity();
            ViewPager2 verticalViewPager = host.findViewById(R.id.verticalViewPager);
            verticalViewPager.setCurrentItem(0);
        } else {
            // Set the corresponding drawable resource
            imageView.setImageResource(imageResIds.get(imageIndex - 1));

            // Only pages with an image get the listener, so onClick never sees an index below 1.
            imageView.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Activity host = requireActivity();
        // The horizontal pager is a ViewPager and the vertical one a ViewPager2, hence the two
        // types.
        final ViewPager horizontalViewPager = host.findViewById(R.id.horizontalViewPager);
        final ViewPager2 verticalViewPager = host.findViewById(R.id.verticalViewPager);

        // The Intent is created on every tap but started only for page 1; taps on pages 3 to 9 do
        // nothing.
        Intent intent = new Intent(context, MainWebview.class);
        switch (imageIndex) {
            case 1:
                // The url extra carries the about_us string resource.
                intent.putExtra("url", getString(R.string.about_us));
                startActivity(intent);
                break;
            case 2:
                verticalViewPager.setCurrentItem(0);
                horizontalViewPager.setCurrentItem(0);
                break;
        }
    }
}
