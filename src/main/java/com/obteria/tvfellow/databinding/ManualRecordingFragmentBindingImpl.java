/*
 * Concrete binding for manual_recording_fragment. mapBindings walks the view tree into a 20-slot
 * array, with the root CoordinatorLayout at slot 0 and the nineteen id-mapped views at slots 1 to
 * 19. The constructor casts these and hands them to the superclass. No variable or observed field
 * exists, so after the first requested pass executeBindings only takes and clears mDirtyFlags
 * under the instance lock.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * manual_recording_fragment has no variables; ManualRecordingFragment writes every view itself.
 */
public class ManualRecordingFragmentBindingImpl extends ManualRecordingFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to the slot the constructor reads, following the alphabetical order of the
        // ids. Changing a slot number requires changing the matching cast and argument position.
        sViewsWithIds.put(R.id.channelLabel, 1);
        sViewsWithIds.put(R.id.channelText, 2);
        sViewsWithIds.put(R.id.durationIcon, 3);
        sViewsWithIds.put(R.id.durationLabel, 4);
        sViewsWithIds.put(R.id.durationValue, 5);
        sViewsWithIds.put(R.id.endDate, 6);
        sViewsWithIds.put(R.id.endLabel, 7);
        sViewsWithIds.put(R.id.endTime, 8);
        sViewsWithIds.put(R.id.endTimeIcon, 9);
        sViewsWithIds.put(R.id.fab, 10);
        sViewsWithIds.put(R.id.separator1, 11);
        sViewsWithIds.put(R.id.separator2, 12);
        sViewsWithIds.put(R.id.separator3, 13);
        sViewsWithIds.put(R.id.separator4, 14);
        sViewsWithIds.put(R.id.startDate, 15);
        sViewsWithIds.put(R.id.startLabel, 16);
        sViewsWithIds.put(R.id.startTime, 17);
        sViewsWithIds.put(R.id.startTimeIcon, 18);
        sViewsWithIds.put(R.id.titleTextView, 19);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ManualRecordingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots: the root plus the nineteen id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ManualRecordingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observable.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.EditText) bindings[19]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the root's binding tag; the id-mapped views are not touched.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value, set by the field initializer after
                // super() returns, with the full-rebind bit.
                mDirtyFlags = 0x1L;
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

    /**
     * No variables: every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        variableSet = false;
            return variableSet;
    }

    /**
     * With zero local fields no observable is registered, so this never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags under the lock is the whole pass; no view is written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
