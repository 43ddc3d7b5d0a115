/*
 * Binds floating_action_toolbar. The constructor finds all eight views in one walk of the tree,
 * and executeBindings attaches one click listener to the five time fields. setTimeListener marks
 * bit 0x1 and invalidateAll sets 0x2. A pass does the wiring when either bit is set, and it always
 * leaves all bits cleared. No field is observed, so only the setter and invalidateAll schedule
 * work.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * timeListener receives the clicks of the five time fields.
 */
public class FloatingActionToolbarBindingImpl extends FloatingActionToolbarBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the inner toolbar and the fab are looked up by id, at slots 6 and 7; slots 0 to 5
        // come from the layout's binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fabtoolbar_toolbar, 6);
        sViewsWithIds.put(R.id.fabtoolbar_fab, 7);
    }

    public FloatingActionToolbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: 0 for the root, 1 to 5 for the time fields, and 6 and 7 for the views found
        // by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FloatingActionToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obteria.tvfellow.ui_extension.FABToolbarLayout) bindings[0]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags on the six views that mapBindings found by tag; the two views found by
        // id are not touched.
        this.fabtoolbar.setTag(null);
        this.now.setTag(null);
        this.later.setTag(null);
        this.primetTime.setTag(null);
        this.lateTime.setTag(null);
        this.otherTime.setTag(null);
        setRootTag(root);
        // Narrows the all-ones initial flags to 0x2, the full-rebind bit, so the first pass sets
        // the fields' click listeners even when no listener has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Matches the id that the setter passes to notifyPropertyChanged; any other id returns
        // false.
        if (34 == variableId) {
            setTimeListener((com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks bit 0x1; a new listener alone gives 0x1, and 0x1 & 0x3 is non-zero, so the next pass
     * wires the five fields again.
     */
    public void setTimeListener(@Nullable com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener TimeListener) {
        this.mTimeListener = TimeListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a setter that runs during the pass
        // schedules the next one instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener timeListener = mTimeListener;

        android.view.View.OnClickListener timeListenerOnClick = null;
        // 0x3 covers both the listener bit and the full-rebind bit.
        if ((dirtyFlags & 0x3L) != 0) {
            if (timeListener != null) {
                // Each time field hands itself to the listener, which tells them apart by id.
                timeListenerOnClick = timeListener::onFloatingActionToolbarClicked;
            }
            // With no listener the reference stays null, so every field's earlier click listener
            // is replaced by null rather than kept.
            this.now.setOnClickListener(timeListenerOnClick);
            this.later.setOnClickListener(timeListenerOnClick);
            this.primetTime.setOnClickListener(timeListenerOnClick);
            this.lateTime.setOnClickListener(timeListenerOnClick);
            this.otherTime.setOnClickListener(timeListenerOnClick);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeListener
        flag 1 (0x2L): null
    flag mapping end*/
}
