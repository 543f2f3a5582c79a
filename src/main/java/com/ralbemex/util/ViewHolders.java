/*
 * Caches child lookups per row view: the first get for an id calls findViewById and stores the
 * result in a SparseArray kept as the row's tag, and later calls read it back.
 */
package com.ralbemex.util;

import android.util.SparseArray;
import android.view.View;

/** Cached findViewById for list rows; the cache lives in the row view's tag. */
public class ViewHolders {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // Precondition: the row's tag is either unused or already this SparseArray; any other tag
        // object makes this cast throw.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        // A null lookup result is stored too, but holder.get then returns null for it, so a
        // missing id is searched again on every call.
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
