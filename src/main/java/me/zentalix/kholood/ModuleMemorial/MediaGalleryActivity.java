/*
 * Shows the media of one Memorial, received through the intent, in a three-column staggered grid.
 * Tapping an image opens a SlidingPhotoFragment in an overlay container that stays hidden until
 * then. onCreate reads the screen size, the intent extra and the touch-feedback background before
 * it builds the toolbar, the grid and finally the adapter, because each later step uses values the
 * earlier ones set. Pressing back, by button or by system key, hides the overlay before normal
 * back handling pops the fragment or closes the screen.
 */
package me.zentalix.kholood.ModuleMemorial;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.daimajia.slider.library.SliderLayout;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialAdapter.MediaGalleryAdapter;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class MediaGalleryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    private TypedValue outValue;
    private ConstraintLayout sliderLayout;
    private int padding;
    private RelativeLayout toolBarLayout;
    private ImageButton backImageButton;
    private TextView headerTextView;
    private TextView errorTextView;
    Memorial memorial = new Memorial();
    int width;
    int height;
    private SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        if (getIntent() != null) {
            // The sender must store the Memorial under the key "Memorial"; it replaces the default
            // empty instance.
            memorial = (Memorial) getIntent().getSerializableExtra("Memorial");
        }
        // 16 dp in pixels; for example, a density of 2.0 gives 32.
        padding = (int) (getResources().getDisplayMetrics().density * 16);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // doToolbarLayout reads outValue, padding and width, and loadGallery needs the
        // RecyclerView that doLayout finds, so this order must be kept.
        doToolbarLayout();
        doLayout();
        loadGallery();

    }

    public void loadGallery() {
        MediaGalleryAdapter mediaGalleryAdapter = new MediaGalleryAdapter(this, memorial, width, height);
        // Image taps pass the grid position on to the full-screen viewer, and video taps go to
        // initializeVideoView.
        mediaGalleryAdapter.setAdapterListener(new MediaGalleryAdapter.AdapterListener() {
            @Override
            public void loadDetailImage(int position) {
                loadImageViewer(position);
            }

            @Override
            public void loadVideo(String videoId, String url) {
                initializeVideoView(videoId, url);
            }
        });
        recyclerView.setAdapter(mediaGalleryAdapter);
    }

    private void doLayout() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(this, "noColor"));

        sliderLayout = findViewById(R.id.sliderLayout);
        // Hidden until an image is opened; loadImageViewer shows it and onBackPressed hides it
        // again.
        sliderLayout.setVisibility(View.GONE);
    }

    private void loadImageViewer(int position) {
        sliderLayout.setVisibility(View.VISIBLE);
        addFragment(SlidingPhotoFragment.newInstance(memorial, position));
    }

    private void addFragment(Fragment fragment) {
        // Keeps the back stack short: with two or more entries, one is popped before the new
        // fragment is added. The pop is queued ahead of the commit below, so it runs first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        String backStateName = fragment.getClass().getName();
        findViewById(R.id.sliderLayout).setVisibility(View.VISIBLE);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.sliderLayout, fragment);
        ft.addToBackStack(backStateName);
        // Commits even if the activity state was already saved, accepting that this change can be
        // lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    private void initializeVideoView(String videoId, String url) {
    }

    @Override
    public void onBackPressed() {
        // The overlay is hidden first. super then pops the top fragment, or finishes the activity
        // when the back stack is empty.
        sliderLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }

    private void doToolbarLayout() {

        backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerTextView = findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 75600 / 100 =
        // 756 px, whereas 70 / 100 alone would be 0.
        int stringLength = 70 * width / 100;
        headerTextView.getLayoutParams().width = stringLength;
    }
}
