/*
 * Builds the intro screen shown before a memorial is created. It inflates the layout, styles the
 * title, body and button with the app's shared typefaces and fixed dip sizes, and fills their text
 * from UIApplication.AppVariables lookups. A button tap is forwarded to an IntroListener supplied
 * by the host.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class CreateMemorialIntroFragment extends Fragment {

    //Views
    private TextView bodyTextView;
    private TextView titleTextView;
    private ImageView logoImageView;
    private Button submitNewButton;


    /**
     * Set from outside through setIntroListener and null until then; taps are ignored while it is
     * null.
     */
    IntroListener listener;

    public static CreateMemorialIntroFragment newInstance() {
        return new CreateMemorialIntroFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_memorial_intro, container, false);
        logoImageView = (ImageView) view.findViewById(R.id.logoImageView);
        bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
        // Sizes are in density-independent pixels, so text keeps its physical size across screen
        // densities.
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bodyTextView.setTypeface(UIApplication.DefaultTypeFace);
        bodyTextView.setText(UIApplication.AppVariables.get("submitMemorialIntroTextBody"));

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("submitMemorialIntroTitle"));

        submitNewButton = (Button) view.findViewById(R.id.submitNewButton);
        submitNewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submitNewButton.setTypeface(UIApplication.BoldTypeFace);
        submitNewButton.setText(UIApplication.AppVariables.get("getStarted"));

        submitNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets the fragment be shown before a host registers, without the
                // tap throwing.
                if (listener != null){
                    listener.launchCreateMemorial();
                }
            }
        });

        return view;
    }

    public void setIntroListener(IntroListener listener){
        this.listener = listener;
    }


    /**
     * Implemented by the host to open the memorial creation flow when the button is tapped.
     */
    public interface IntroListener {
        void launchCreateMemorial();
    }
}
