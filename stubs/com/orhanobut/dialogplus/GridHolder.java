// Stand-in for DialogPlus (com.orhanobut:dialogplus): shows the dialog's items in a GridView of the given columns.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class GridHolder implements Holder {
    private final int mColumnNumber;

    public GridHolder(int columnNumber) {
        mColumnNumber = columnNumber;
    }

    @Override
    public View getView(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        GridView grid = new GridView(context);
        grid.setNumColumns(mColumnNumber);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        return grid;
    }
}
