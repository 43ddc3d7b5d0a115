/*
 * Builds the binding for settings_information_fragment from one mapBindings pass over fourteen
 * slots. The CoordinatorLayout root takes slot 0 and thirteen id-mapped views take slots 1 to 13.
 * There are no variables. The dirty-flag long is the only mutable state: invalidateAll sets it to
 * 0x1, and executeBindings resets it to 0 under synchronized(this).
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * settings_information_fragment has no variables; SettingsInformationFragment writes every text.
 */
public class SettingsInformationFragmentBindingImpl extends SettingsInformationFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Thirteen ids take slots 1 to 13, one past the root at slot 0. That gives the array size
        // of 14 below. A new id would need slot 14 and a size of 15.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.buildDateLabel, 1);
        sViewsWithIds.put(R.id.buildDateText, 2);
        sViewsWithIds.put(R.id.labelContractId, 3);
        sViewsWithIds.put(R.id.labelDeviceName, 4);
        sViewsWithIds.put(R.id.labelDomain, 5);
        sViewsWithIds.put(R.id.labelUsername, 6);
        sViewsWithIds.put(R.id.playerVersionLabel, 7);
        sViewsWithIds.put(R.id.playerVersionValue, 8);
        sViewsWithIds.put(R.id.textViewContractId, 9);
        sViewsWithIds.put(R.id.textViewDeviceName, 10);
        sViewsWithIds.put(R.id.textViewUsername, 11);
        sViewsWithIds.put(R.id.textviewDomain, 12);
        sViewsWithIds.put(R.id.toolbar, 13);
    }

    public SettingsInformationFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private SettingsInformationFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base parameter order. The root from slot 0 goes third because
        // coordinatorRootLayout sits third among the fields. Twelve of the casts are to TextView,
        // so a slot mix-up among them compiles and runs but binds the wrong view to a field.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.appcompat.widget.Toolbar) bindings[13]
            );
        // Clears the root's layout tag, then registers this binding on the root so later lookups
        // return it.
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
        boolean variableSet = true;
        // No variables, so every variable id gets false.
        variableSet = false;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock. Nothing is bound here, so the views keep
        // whatever text other code wrote into them.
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
