/*
 * Shows one community's details: a bold title, a description whose text direction and typeface
 * follow its language, HTML "about" content in a WebView, and a Google Map with a marker. The
 * constructor inflates and styles the views, then finds the map fragment in the hosting activity's
 * support fragment manager, sets it to half the given height and requests the map asynchronously.
 * `load` and `onMapReady` can arrive in either order. `load` stores the coordinates and title, and
 * whichever of the two runs second places the marker. If the coordinates cannot be parsed, the
 * camera moves to a fixed fallback position after a delay.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAboutCommunityView extends RelativeLayout implements OnMapReadyCallback {
    int width, height;
    Context context;
    private TextView titleTextView;
    private TextView descriptionTextView;
    /**
     * Parsed by `load` and read by `onMapReady`; it stays null until the first successful parse,
     * and keeps its previous value if a later parse fails.
     */
    private LatLng latlong;
    String mapTitle = "";
    /**
     * Stays null until `onMapReady` delivers the map; every use before that is guarded or skipped.
     */
    private GoogleMap mMap;
    FragmentManager fm;
    private double longitude,latitude;
    ImageView mapImageView;
    /**
     * Bound to the looper of the thread that builds the view; it only runs the delayed fallback
     * camera moves.
     */
    final Handler handler = new Handler();
    WebView webView;
    private SupportMapFragment mapFragment;

    public ItemAboutCommunityView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;
        addView(inflate(context, R.layout.item_about_commiunity_view, null));
        doLayout();
        // The direction change runs after `doLayout`, because `globalLayout` exists only once the
        // layout is inflated.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();


        try {
            // This lookup needs the context to be a `FragmentActivity`, since the map fragment
            // lives in that activity's fragment manager.
            fm = ((FragmentActivity) context).getSupportFragmentManager();
        } catch (ClassCastException e) {
        }
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // Gives the map half of the height passed in; for example a height of 1200 px sets the map
        // to 600 px.
        mapFragment.getView().getLayoutParams().height = (height * 50) / 100;
        // The map is delivered later through `onMapReady` on this instance.
        mapFragment.getMapAsync(this);
    }

    private void doLayout() {
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setText(UIApplication.AppVariables.get("aboutthecommunity"));

        descriptionTextView = findViewById(R.id.descriptionTextView);
        descriptionTextView.setTypeface(UIApplication.DefaultTypeFace);
        descriptionTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14);

        webView = findViewById(R.id.aboutWebView);
        initWebView();

    }

    void initWebView() {
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.setFocusableInTouchMode(false);

        WebView.setWebContentsDebuggingEnabled(true);

        // Every link the page tries to open is passed to an external `ACTION_VIEW` activity, and
        // returning true keeps the WebView on the loaded content. `FLAG_ACTIVITY_NEW_TASK` is
        // required because the activity is started from the application context.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(request.getUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().getApplicationContext().startActivity(intent);
                return true;
            }
        };

        this.webView.setWebViewClient(webViewClient);
    }

    public void load(Community community) {
        try {

            // Removes the previous community's marker when this view is reused for a new
            // community.
            if (mMap != null)
                mMap.clear();
            // `Double.parseDouble` throws on non-numeric text, and a null string also throws; both
            // cases skip to the outer catch, which leaves `latlong` and `mapTitle` unchanged.
            latlong = new LatLng(Double.parseDouble(community.getLatitude()), Double.parseDouble(community.getLongitude()));
            mapTitle = community.getCommunityName();
            // If the map is not ready yet, only the fields are stored, and `onMapReady` adds the
            // marker from them later.
            if (mMap != null) {
                try {
                    mMap.addMarker(new MarkerOptions().position(latlong).title(mapTitle));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 14));
                } catch (Exception e) {
                    // If adding the marker fails, the camera moves to a fixed fallback position at
                    // zoom 7 after 1500 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.8547,35.8623), 7));
                        }
                    }, 1500);
                }
            }
        } catch (Exception e) {
            // Used when the coordinates cannot be read: after 1500 ms the camera moves to the same
            // fallback position at zoom 7, if the map exists by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMap != null)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.8547,35.8623), 7));
                }
            }, 1500);
        }
        // The text content below is filled whether or not the map update succeeded.
        titleTextView.setVisibility(View.VISIBLE);

        descriptionTextView.setText(community.getCommunityDescription());

        webView.loadData(community.getAbout(), "text/html; charset=UTF-8",
                "UTF-8");

        // Direction and typeface are chosen from the description text itself, separate from the
        // app-wide direction set in the constructor.
        if (Configuration.isProbablyArabic(community.getCommunityDescription())) {
            descriptionTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            descriptionTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            descriptionTextView.setTypeface(UIApplication.ArabicTypeFace);

        } else {
            descriptionTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            descriptionTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
            descriptionTextView.setTypeface(UIApplication.EnTypeFace);

        }


    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Covers the case where `load` ran before the map was ready.
        if (latlong != null) {
            mMap.addMarker(new MarkerOptions().position(latlong).title(mapTitle));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 14));
        }
    }

}
