// Stand-in for the com.bigkoo.alertview library (not served): the choice made in an AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /**
     * o is the AlertView. position is the index of the chosen item among destructive followed by
     * others, or -1 when the dialog was cancelled.
     */
    void onItemClick(Object o, int position);
}
