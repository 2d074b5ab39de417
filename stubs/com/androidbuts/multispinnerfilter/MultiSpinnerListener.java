// Stand-in for the multi-select spinner library's MultiSpinnerListener: receives the ticks, one
// per item in the order the items were given.
package com.androidbuts.multispinnerfilter;

public interface MultiSpinnerListener {
    void onItemsSelected(boolean[] selected);
}
