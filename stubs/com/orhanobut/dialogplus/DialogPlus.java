// Stand-in for DialogPlus (com.orhanobut:dialogplus): a framework Dialog showing an optional header above the holder's view of the adapter's items; a click on an item calls the OnItemClickListener.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class DialogPlus {
    private final Dialog mDialog;

    DialogPlus(final DialogPlusBuilder builder) {
        Context context = builder.context;
        // Here the content sits in a framework Dialog window. The library instead adds its views
        // to the activity's content view and slides them in and out.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(builder.cancelable);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.contentBackgroundRes != 0) {
            content.setBackgroundResource(builder.contentBackgroundRes);
        }
        if (builder.headerRes != 0) {
            content.addView(LayoutInflater.from(context).inflate(builder.headerRes, content, false));
        }
        content.addView(builder.holder.getView(context, builder.adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.onItemClick(DialogPlus.this, builder.adapter.getItem(position), view, position);
                }
            }
        }));
        mDialog.setContentView(content);
        Window window = mDialog.getWindow();
        window.setGravity(builder.gravity);
        window.setLayout(builder.contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static DialogPlusBuilder newDialog(Context context) {
        return new DialogPlusBuilder(context);
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
