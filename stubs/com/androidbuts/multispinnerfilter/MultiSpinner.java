// Stand-in for the multi-select spinner library's MultiSpinner: a Spinner that shows the ticked
// items' names; a click opens a multi-choice dialog of the items, and when it closes the ticks go to
// the MultiSpinnerListener.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiSpinner extends Spinner {
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keys are the items, in the map's order; the values say which start ticked. */
    public void setItems(LinkedHashMap<String, Boolean> items, MultiSpinnerListener listener) {
        this.items = items.keySet().toArray(new String[0]);
        this.selected = new boolean[this.items.length];
        int i = 0;
        for (Map.Entry<String, Boolean> item : items.entrySet()) {
            selected[i++] = Boolean.TRUE.equals(item.getValue());
        }
        this.listener = listener;
        showSelection();
    }

    public boolean[] getSelected() {
        return selected.clone();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, (dialog, which, isChecked) -> selected[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    showSelection();
                    if (listener != null) listener.onItemsSelected(selected.clone());
                })
                .show();
        return true;
    }

    private void showSelection() {
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selected[i]) ticked.add(items[i]);
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                Collections.singletonList(TextUtils.join(", ", ticked))));
    }
}
