// Stand-in for FloatingSearchView (com.github.arimorty:floatingsearchview): a search field with a progress spinner that reports query changes and focus to its listeners.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    private final EditText mQueryInput;
    private final ProgressBar mProgress;
    private String mOldQuery = "";
    private OnQueryChangeListener mQueryListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mQueryInput = new EditText(context);
        mQueryInput.setSingleLine(true);
        mQueryInput.setHint(android.R.string.search_go);
        addView(mQueryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mQueryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (query.equals(mOldQuery)) {
                    return;
                }
                String oldQuery = mOldQuery;
                mOldQuery = query;
                if (mQueryListener != null) {
                    mQueryListener.onSearchTextChanged(oldQuery, query);
                }
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mQueryListener = listener;
    }

    /**
     * Focus only goes to the listener here; the library's view also shows its suggestion panel and
     * dims the background when the field gains focus, which this view never does.
     */
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        mQueryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listener.onFocus();
                } else {
                    listener.onFocusCleared();
                }
            }
        });
    }

    /** This view shows no suggestion list (the app never supplies one), so there is nothing to clear. */
    public void clearSuggestions() {
    }

    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
    }

    public void clearQuery() {
        mQueryInput.setText("");
    }
}
