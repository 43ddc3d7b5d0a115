/*
 * Binds the program list page: a FrameLayout root containing a RecyclerView and a ComposeView
 * status overlay, found in three slots by mapBindings. Two variables, the fragment and an
 * ObservableBoolean for the FAB menu, are stored by their setters. A change of that observable
 * sets bit 0x1, and executeBindings clears the flags without updating any view.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

public class ProgramListPageFragmentBindingImpl extends ProgramListPageFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root FrameLayout; slots 1 and 2 are the list and the overlay, which the
        // constructor casts from bindings[1] and bindings[2] by these indices.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.programListRecyclerView, 1);
        sViewsWithIds.put(R.id.statusOverlay, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ProgramListPageFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ProgramListPageFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field: showFabMenu, handled as case 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.compose.ui.platform.ComposeView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-invalidation bit in the flag table, replacing any earlier
                // pending bits.
                mDirtyFlags = 0x4L;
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
        // Id 22 sets the fragment and id 29 the FAB flag; any other id returns false.
        if (22 == variableId) {
            setProgramPerChannelFragment((com.obteria.tvfellow.programoverview.ProgramPerChannelFragment) variable);
        }
        else if (29 == variableId) {
            setShowFabMenu((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference only, without setting a dirty bit or requesting a rebind;
     * setShowFabMenu below does the same.
     */
    public void setProgramPerChannelFragment(@Nullable com.obteria.tvfellow.programoverview.ProgramPerChannelFragment ProgramPerChannelFragment) {
        this.mProgramPerChannelFragment = ProgramPerChannelFragment;
    }
    public void setShowFabMenu(@Nullable androidx.databinding.ObservableBoolean ShowFabMenu) {
        this.mShowFabMenu = ShowFabMenu;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeShowFabMenu((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeShowFabMenu(androidx.databinding.ObservableBoolean ShowFabMenu, int fieldId) {
        // Only fieldId 0 sets bit 0x1; any other field id returns false and leaves the flags
        // unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showFabMenu
        flag 2 (0x4L): null
    flag mapping end*/
}
