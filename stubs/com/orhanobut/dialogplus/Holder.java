// Stand-in for DialogPlus (com.orhanobut:dialogplus): makes the view that shows the dialog's items.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public interface Holder {
    View getView(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener);
}
