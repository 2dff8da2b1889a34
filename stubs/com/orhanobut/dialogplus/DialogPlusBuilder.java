// Stand-in for DialogPlus (com.orhanobut:dialogplus): collects the dialog's settings for DialogPlus.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DialogPlusBuilder {
    final Context context;
    boolean cancelable = true;
    BaseAdapter adapter;
    int headerRes;
    int gravity = Gravity.BOTTOM;
    int contentBackgroundRes;
    int contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    Holder holder;
    OnItemClickListener onItemClickListener;

    DialogPlusBuilder(Context context) {
        this.context = context;
    }

    public DialogPlusBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogPlusBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DialogPlusBuilder setHeader(int layoutRes) {
        this.headerRes = layoutRes;
        return this;
    }

    public DialogPlusBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogPlusBuilder setContentBackgroundResource(int resource) {
        this.contentBackgroundRes = resource;
        return this;
    }

    public DialogPlusBuilder setContentWidth(int width) {
        this.contentWidth = width;
        return this;
    }

    public DialogPlusBuilder setContentHolder(Holder holder) {
        this.holder = holder;
        return this;
    }

    public DialogPlusBuilder setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    /** Expanding applies to the library's pull-up sheet; this dialog always shows its content at full size. */
    public DialogPlusBuilder setExpanded(boolean expanded) {
        return this;
    }

    /**
     * A holder must be set before this call: in this stub, DialogPlus calls the holder directly.
     * The library's builder falls back to a list holder when none is given.
     */
    public DialogPlus create() {
        return new DialogPlus(this);
    }
}
