/*
 * Builds settings_recorder_fragment's binding: mapBindings fills a seven-slot array from the root,
 * and the private constructor casts each slot to its view type for the base fields. Here slot 0
 * becomes the public coordinatorRootLayout rather than a private root field. The rebind state is
 * one flag word that is read and cleared under the instance lock, and the rebind pass changes no
 * view.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * settings_recorder_fragment has no variables. Bit 0x1 only marks a full rebind.
 */
public class SettingsRecorderFragmentBindingImpl extends SettingsRecorderFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Six ids plus the root give the size 7 below. For example, R.id.postfixPicker goes to
        // slot 3, which the constructor casts to NumberPicker and stores as postfixPicker.
        sViewsWithIds.put(R.id.fab, 1);
        sViewsWithIds.put(R.id.postfixLabel, 2);
        sViewsWithIds.put(R.id.postfixPicker, 3);
        sViewsWithIds.put(R.id.prefixLabel, 4);
        sViewsWithIds.put(R.id.prefixPicker, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
    }
    // views
    public SettingsRecorderFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SettingsRecorderFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.NumberPicker) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.NumberPicker) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            );
        // coordinatorRootLayout is slot 0, the root itself, so this clears the root's marker tag
        // before setRootTag attaches this binding.
        this.coordinatorRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id gets false and the value is dropped, which tells the caller this layout does
        // not know the variable.
        boolean variableSet = true;
        variableSet = false;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
