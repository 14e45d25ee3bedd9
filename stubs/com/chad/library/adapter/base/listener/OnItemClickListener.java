// Stands in for BaseRecyclerViewAdapterHelper 3.x OnItemClickListener: row taps, with the
// position in the adapter's data (header rows not counted).
package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
