/*
 * Stand-in for the MaterialSearchBar library, which no registry serves: a search field.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialSearchBar extends FrameLayout {
    private final EditText mSearchEdit;
    private OnSearchActionListener mListener;

    public interface OnSearchActionListener {
        /**
         * This stub never calls onSearchStateChanged or onButtonClicked. The library calls them as
         * the bar opens or closes and when its buttons are pressed.
         */
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchEdit = new EditText(context);
        mSearchEdit.setHint("Search");
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH || mListener == null) {
                    return false;
                }
                mListener.onSearchConfirmed(mSearchEdit.getText());
                return true;
            }
        });
        addView(mSearchEdit);
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        mListener = listener;
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mSearchEdit.addTextChangedListener(watcher);
    }
}
