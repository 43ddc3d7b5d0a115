/*
 * Concrete binding for remote_control_digits_view: a GridLayout root holding ten Buttons that are
 * found by id. A static table maps each button id to a slot, mapBindings fills an 11-slot array
 * from it, and the constructor gives slots 1 to 10 to the base class. The binding keeps one dirty
 * bit and has no variables or observed fields, so executeBindings has nothing to set and only
 * clears the bit. When remote_complete includes this layout, that parent invalidates and executes
 * this binding.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * remote_control_digits_view has no variables; each digit button sends its key.
 */
public class RemoteControlDigitsViewBindingImpl extends RemoteControlDigitsViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No nested layouts are included here.
        sIncludes = null;
        // Id-to-slot table: digit N goes to slot N+1, leaving slot 0 for the root. For example,
        // R.id.digit5 lands in slot 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.digit0, 1);
        sViewsWithIds.put(R.id.digit1, 2);
        sViewsWithIds.put(R.id.digit2, 3);
        sViewsWithIds.put(R.id.digit3, 4);
        sViewsWithIds.put(R.id.digit4, 5);
        sViewsWithIds.put(R.id.digit5, 6);
        sViewsWithIds.put(R.id.digit6, 7);
        sViewsWithIds.put(R.id.digit7, 8);
        sViewsWithIds.put(R.id.digit8, 9);
        sViewsWithIds.put(R.id.digit9, 10);
    }
    // views
    @NonNull
    private final android.widget.GridLayout mboundView0;

    public RemoteControlDigitsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root plus ten buttons. A digit id that is absent from the layout would leave
        // its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private RemoteControlDigitsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 10 are passed in digit order, matching the base constructor's parameters.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[10]
            );
        this.mboundView0 = (android.widget.GridLayout) bindings[0];
        // mapBindings has read the root's layout tag, so the tag is cleared.
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil.getBinding return this binding when given the grid root.
        setRootTag(root);
        // Replaces the all-ones starting value with 0x1, so the binding stays pending until its
        // first execution.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag, and it means a full rebind.
                mDirtyFlags = 0x1L;
        }
        // Because this binding has no children, only its own rebind is requested; if it is
        // contained, the request goes to the containing binding.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Nonzero means pending; there are no children to check.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        variableSet = false;
            // Every variable id is refused, so the buttons never receive a bound value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields, no observed change exists to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flag is cleared under lock; no view is updated, because nothing is bound.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
