/*
 * Concrete binding used when the library resolves remote_complete for its sw600dp-land layout,
 * again a LinearLayout root with the swipe, digits and stream includes. The constructor maps four
 * slots, stores and registers the three child bindings, and then invalidates everything. Each
 * lifecycle call passes from this parent to the children: invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings. Only dirty bit 0x1 belongs to the parent itself, and it
 * has no variables or observed fields.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * Binds remote_complete: no variables; its three included bindings are bound with it.
 * This is the layout-sw600dp-land variant of the layout.
 */
public class RemoteCompleteBindingSw600dpLandImpl extends RemoteCompleteBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root plus three includes gives four slots.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        // The root (slot 0) includes remote_control_swipe_view, remote_control_digits_view, remote_control_stream_view, in the layout's order (mapBindings matches them in that order).
        sIncludes.setIncludes(0, 
            new String[] {"remote_control_swipe_view", "remote_control_digits_view", "remote_control_stream_view"},
            new int[] {3, 1, 2},
            new int[] {R.layout.remote_control_swipe_view, R.layout.remote_control_digits_view, R.layout.remote_control_stream_view});
        // Without an id table, only the root and the includes are mapped.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RemoteCompleteBindingSw600dpLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns the root at 0, then digits at 1, stream at 2 and swipe at 3, as the
        // include indices direct.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RemoteCompleteBindingSw600dpLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast relies on the slot assignment in sIncludes; swapping an index would put the
        // wrong binding type in a slot.
        super(bindingComponent, root, 0
            , (com.obteria.tvfellow.databinding.RemoteControlDigitsViewBinding) bindings[1]
            , (com.obteria.tvfellow.databinding.RemoteControlStreamViewBinding) bindings[2]
            , (com.obteria.tvfellow.databinding.RemoteControlSwipeViewBinding) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Making the children contained lets their rebind requests go through this parent.
        setContainedBinding(this.digitsView);
        setContainedBinding(this.streamView);
        setContainedBinding(this.swipeView);
        setRootTag(root);
        // Sets this binding's bit and, through invalidateAll, dirties every child.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Dirtying each child ensures the next pass rebinds all included views.
        digitsView.invalidateAll();
        streamView.invalidateAll();
        swipeView.invalidateAll();
        // The request comes after all children are dirty, so one pass covers them.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Short-circuits on the first child with pending work, checking digits, then stream, then
        // swipe.
        if (digitsView.hasPendingBindings()) {
            return true;
        }
        if (streamView.hasPendingBindings()) {
            return true;
        }
        if (swipeView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        variableSet = false;
            // False for every id; no variable exists and none reaches the children.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passing the owner to each child keeps lifecycle-aware observation in the includes tied
        // to the same owner as the parent.
        super.setLifecycleOwner(lifecycleOwner);
        digitsView.setLifecycleOwner(lifecycleOwner);
        streamView.setLifecycleOwner(lifecycleOwner);
        swipeView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields were declared, so a field change never applies.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The parent's bit is cleared under lock before the children run.
            mDirtyFlags = 0;
        }
        // Each child's pending bindings run now, in the same pass as the parent, in digits,
        // stream, swipe order.
        executeBindingsOn(digitsView);
        executeBindingsOn(streamView);
        executeBindingsOn(swipeView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
