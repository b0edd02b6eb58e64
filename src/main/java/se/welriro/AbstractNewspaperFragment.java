/*
 * Base for fragments that list newspapers: while attached, it holds the host activity as the
 * receiver of item picks and of the sync-at-start request.
 */
package se.welriro;

import android.content.Context;

import androidx.fragment.app.Fragment;

import se.welriro.data.Newspaper;

/**
 * Base of the newspaper list fragments. The hosting activity receives the list's events.
 */
public abstract class AbstractNewspaperFragment extends Fragment {

    /** Implemented by the activity that hosts a newspaper list. */
    public interface Callbacks {
        void onItemSelected(Newspaper newspaper, boolean favorite);

        void syncAtStart();
    }

    protected Callbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes attaching throw ClassCastException unless the host activity implements
        // Callbacks.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no reference to a gone activity is kept; subclasses see null after
        // this point.
        mCallbacks = null;
    }
}
