package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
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

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

/**
 * Shows a memorial's resting place as a title, a location line and a Google map whose marker and
 * camera are set by loadMap.
 */
public class ItemRestingPlaceView extends RelativeLayout implements OnMapReadyCallback{
    /**
     * Context for this class.
     */
    Context mContext;

    /**
     * Width of this view.
     */
    int mWidth;

    /**
     * Height of this view.
     */
    int mHeight;

    /**
     * Textview to show the title of the resting place section.
     */
    private TextView titleTextView;

    /**
     * Textview to show the location of the grave.
     */
    private TextView graveLocationTextView;

    /**
     * Google map object to show the location.
     */
    private GoogleMap mMap ;

    /**
     * holds the position the marker and the camera are placed on.
     */
    private LatLng latlong ;

    /**
     * hold the latitude of the location.
     */
    private double latitude;

    /**
     * hold the longitude of the location.
     */
    private double longitude;

    /**
     * title of the map marker.
     */
    String mapTitle="";

    /**
     * handler to post interface changes on the main thread.
     */
    final Handler handler = new Handler();

    /**
     * Fragment manager instance to assist fragment creation and action.
     */
    FragmentManager fm;
    /**
     * Instance of the fragment.
     */
    private SupportMapFragment mapFragment;

    /**
     * Constructor to create a class instance.
     * @param context of the class.
     * @param width of this class.
     * @param height of this class.
     */
    public ItemRestingPlaceView(Context context, int width, int height) {
        super(context);

        mContext =  context ;
        mWidth = width;
        mHeight = height;

        // ------ inflate the layout form the XML file.
        this.addView(inflate(context, R.layout.item_resting_place_view, null));

        // ------ initialize the layout.
        doLayout();

        // check if the current layout is RTL then show it.
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        // --- initialize the map fragment.
        try{
            // The cast only works when the view is built from a FragmentActivity; otherwise the
            // exception is swallowed and fm stays null, so the lookup below throws.
            fm = ((FragmentActivity) mContext).getSupportFragmentManager() ;

        }catch (ClassCastException e){

        }
        // The map fragment is looked up in the activity's fragment manager, so the activity's
        // layout must already hold a SupportMapFragment with id R.id.map.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        // --- set height for map.
        mapFragment.getView().getLayoutParams().height = mHeight * 40 / 100;
        // The map arrives later through onMapReady, so mMap is null until then and loadMap does
        // nothing to the map before it.
        mapFragment.getMapAsync(this);
    }

    /**
     * This method creates the Layout of the class.
     */
    private void doLayout(){
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        titleTextView.setText(UIApplication.AppVariables.get("restingPlace"));

        graveLocationTextView = (TextView) findViewById(R.id.graveLocationTextView);
        graveLocationTextView.setTypeface(UIApplication.DefaultTypeFace);
        graveLocationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

    }

    /**
     * This method sets RTL (Right to Left Layout Direction View)
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(1);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }

    /**
     * This method sets LTR (Left to Right Layout Direction View)
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }

    /**
     * This method is for the map initialization.
     * @param googleMap the map that is ready for use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for loadMap; a location parsed by an earlier loadMap call is applied here.
        mMap = googleMap;
        if (latlong != null) {
            mMap.addMarker(new MarkerOptions().position(latlong).title(mapTitle));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 14));
        }
    }

    /**
     * This method loads the Google map.
     */
    public void loadMap(Memorial memorial){
        // The new Community is replaced at once by the memorial's grave; if getRealGrave returns
        // null, the next statement throws.
        Community community = new Community() ;
        community = memorial.getRealGrave() ;

        String address = UIApplication.AppVariables.get("graveLocation") +
                " - " + community.getCommunityName() ;
        graveLocationTextView.setText(address);

        try {
            if(mMap!=null)
                mMap.clear();

            // Coordinates come as strings; an empty or non-numeric value throws
            // NumberFormatException and sends control to the fallback camera below.
            latlong=new LatLng(Double.parseDouble(community.getLatitude()), Double.parseDouble(community.getLongitude()));

            // The coordinates are parsed before this check, so bad input reaches the fallback even
            // when the map is not ready.
            if(mMap== null )
                return;

            // Marker and camera are applied after a 1.5 second delay on the main thread; mMap is
            // not checked again inside the runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMap.addMarker(new MarkerOptions().position(latlong).title(mapTitle));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 14));
                }
            }, 1500);
        }

        catch (Exception e){
            // The fallback clears the map and, after the same 1.5 second delay, centres the camera
            // at zoom 7 with no marker.
            try {

                if(mMap!=null)
                    mMap.clear();

                // fall back to a default camera position when the coordinates can't be read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mMap != null)
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.8547, 35.8623), 7));
                    }
                }, 1500);
            } catch (Exception e2){
                return ;
            }

        }


    }
}
