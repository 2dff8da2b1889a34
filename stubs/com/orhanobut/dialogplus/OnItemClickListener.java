// Stand-in for DialogPlus (com.orhanobut:dialogplus): called when an item of the dialog's list is clicked.
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
