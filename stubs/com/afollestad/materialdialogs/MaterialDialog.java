// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs): a framework Dialog with title, content, custom view and positive/negative buttons that call the ButtonCallback, then dismiss the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final ButtonCallback mCallback;
    private final View mCustomView;
    private final Button mPositive;
    private final Button mNegative;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        mCallback = builder.callback;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (24 * dp), (int) (24 * dp), (int) (24 * dp), (int) (8 * dp));
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, (int) (16 * dp));
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            root.addView(content);
        }
        View custom = builder.customView;
        if (custom == null && builder.customViewRes != 0) {
            custom = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
        }
        mCustomView = custom;
        if (custom != null) {
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                root.addView(scroll);
            } else {
                root.addView(custom);
            }
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mNegative = addButton(buttons, builder.negativeText, DialogAction.NEGATIVE);
        mPositive = addButton(buttons, builder.positiveText, DialogAction.POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCancelable(builder.cancelable);
    }

    /** The button exists (hidden) even without text, so getActionButton never returns null. */
    private Button addButton(LinearLayout bar, CharSequence text, final DialogAction action) {
        Button button = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    if (action == DialogAction.POSITIVE) {
                        mCallback.onPositive(MaterialDialog.this);
                    } else {
                        mCallback.onNegative(MaterialDialog.this);
                    }
                }
                // Dismisses after every press; the library does this only while the builder's
                // autoDismiss is on, which is its default.
                dismiss();
            }
        });
        bar.addView(button);
        return button;
    }

    /**
     * Returns a plain framework Button; the library returns its own MDButton type.
     */
    public View getActionButton(DialogAction which) {
        return which == DialogAction.POSITIVE ? mPositive : mNegative;
    }

    public View getCustomView() {
        return mCustomView;
    }

    /**
     * Has only onPositive and onNegative; the library's ButtonCallback also has onAny and
     * onNeutral.
     */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        int customViewRes;
        View customView;
        boolean wrapInScrollView;
        boolean cancelable = true;
        ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Content and a custom view may both be set in this stub; the library's builder throws
         * IllegalStateException when both are set.
         */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
