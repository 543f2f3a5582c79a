/*
 * Supplies completions through its own Filter. performFiltering builds candidates from the typed
 * text and the suffix list on a worker thread, and publishResults replaces the adapter's items
 * with them on the UI thread. The adapter starts with no items, and suffixes is read only by the
 * filter.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes what is typed before "@" with each supported suffix ("@qq.com", ...). Once "@" is
 * typed, only the suffixes starting with what follows it are offered.
 */
public class EmailSuffixAdapter extends ArrayAdapter<String> {
    private List<String> suffixes;

    public EmailSuffixAdapter(Context context, List<String> suffixes) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.suffixes = suffixes;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> list = new ArrayList<>();
            // A null constraint yields an empty result, which clears the list.
            if (constraint != null) {
                String text = constraint.toString();
                int at = text.indexOf('@');
                String name = at < 0 ? text : text.substring(0, at);
                String typed = at < 0 ? "" : text.substring(at);
                for (String suffix : suffixes) {
                    if (suffix.startsWith(typed)) {
                        list.add(name + suffix);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List<String>) results.values);
        }
    };
}
