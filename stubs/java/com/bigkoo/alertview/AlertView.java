// Stand-in for the com.bigkoo.alertview library (not served): a plain android.app.AlertDialog
// listing the destructive and other items, with the cancel text as its negative button.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    /** Both styles show the same dialog. */
    public enum Style {
        ActionSheet,
        Alert
    }

    private final String title;
    private final String msg;
    private final String cancel;
    private final String[] items;
    private final Context context;
    private final Style style;
    private final OnItemClickListener listener;
    private boolean cancelable = true;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        List<String> list = new ArrayList<>();
        if (destructive != null) {
            list.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            list.addAll(Arrays.asList(others));
        }
        this.items = list.toArray(new String[0]);
        this.context = context;
        this.style = style;
        this.listener = listener;
    }

    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Must run on the UI thread with an Activity as context. Choosing an item reports its index;
     * the cancel button, Back or a touch outside report -1. An AlertDialog shows either a message
     * or a list, so msg is shown only when there are no items.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable)
                .setItems(items, (dialog, which) -> listener.onItemClick(this, which))
                .setOnCancelListener(dialog -> listener.onItemClick(this, -1));
        if (items.length == 0) {
            builder.setMessage(msg);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, (dialog, which) -> listener.onItemClick(this, -1));
        }
        builder.show();
    }
}
