/*
 * Shows picked Memorial objects as tokens in a text field: each chosen Memorial becomes an
 * inflated token view labelled with its full name, and unmatched typed text is turned into a new
 * Memorial. The input connection made by the superclass is kept in a field, and
 * clearCompletionText can drop the partly typed text without touching tokens.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews.CustomSearchLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.tokenautocomplete.TokenCompleteTextView;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;

public class ContactsCompletionView extends TokenCompleteTextView<Memorial> {
    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    InputConnection testAccessibleInputConnection;

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(Memorial person) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only so the inflater can build layout params; attachToRoot is false
        // because the token library places the view itself, and the cast needs contact_token's
        // root to be a TokenTextView.
        TokenTextView view = (TokenTextView)inflater.inflate(R.layout.contact_token, (ViewGroup)ContactsCompletionView.this.getParent(), false);
        view.setText(person.getFullName());

        return view;
    }

    @Override
    protected Memorial defaultObject(String completionText) {
        // Free text that matches no suggestion becomes a Memorial named by that text, with no id.
        return new Memorial(-1, completionText, "", "");
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass connection is stored in testAccessibleInputConnection and then returned
        // unchanged.
        testAccessibleInputConnection = super.onCreateInputConnection(outAttrs);
        return testAccessibleInputConnection;
    }

    /**
     * Removes the text typed since the last token, leaving the tokens in place.
     */
    public void clearCompletionText() {
        String completion = currentCompletionText();
        int end = getSelectionEnd();
        // Deletes from end minus the completion length up to end, so for completion "ab" with the
        // cursor at 10 it removes 8 to 10; the length check stops a negative start.
        if (completion.length() > 0 && end >= completion.length())
            getText().delete(end - completion.length(), end);
    }
}
