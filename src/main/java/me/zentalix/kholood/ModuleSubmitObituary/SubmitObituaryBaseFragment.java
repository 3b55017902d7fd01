package me.zentalix.kholood.ModuleSubmitObituary;

import androidx.fragment.app.Fragment;

import me.zentalix.kholood.DataObject.Obituary;

/**
 * A simple {@link Fragment} subclass.
 */
public class SubmitObituaryBaseFragment extends Fragment {

    public SubmitObituaryBaseFragment() {
        // Required empty public constructor
    }

    /**
     * Returns null here; each step fragment overrides this to hand back the obituary it has
     * edited.
     */
    public Obituary getObituary() {
        return null;
    }
}
