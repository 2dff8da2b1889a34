// Stand-in for dynamicautocomplete (pl.sly.dynamicautocomplete): an AutoCompleteTextView that tells its listener when a lookup starts and when its results are in (the adapter's filter does the lookup and fills the dropdown).
package pl.sly.dynamicautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class DynamicAutoCompleteTextView extends AutoCompleteTextView {
    private OnDynamicAutocompleteListener mListener;

    public DynamicAutoCompleteTextView(Context context) {
        super(context);
    }

    public DynamicAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDynamicAutocompleteListener(OnDynamicAutocompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mListener != null) {
            mListener.onDynamicAutocompleteStart(this);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        if (mListener != null) {
            mListener.onDynamicAutocompleteStop(this);
        }
    }
}
