/*
 * Turns the rights variable into the checked state of replay_activation's switch. setRights stores
 * the value, sets dirty bit 0x1 and asks for a rebind, while invalidateAll sets bit 0x2.
 * executeBindings takes the flags under the lock and, when either bit is set, checks the switch
 * only if rights is non-null and reports replay activation as ACTIVATED. Both TextViews are looked
 * up by id only and are never written here.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * Binds replay_activation: the switch shows whether the rights say replay is ACTIVATED.
 */
public class ReplayActivationBindingImpl extends ReplayActivationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The switch has no entry in this table. It carries a binding expression, so mapBindings
        // finds it through its binding tag and places it at slot 1, ahead of the two labels at
        // slots 2 and 3.
        sViewsWithIds.put(R.id.replayActivationChangedLabel, 2);
        sViewsWithIds.put(R.id.replayActivationDescription, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ReplayActivationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ReplayActivationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Switch) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tag that led mapBindings to the switch, just as is done for the root.
        this.replayActivationSwitch.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit and 0x1 marks a rights change. executeBindings reacts
                // to either one.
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
        // A rights id is routed to setRights and returns true. Any other id returns false and
        // changes nothing.
        if (com.obteria.com.vanek_core.BR.rights == variableId) {
            setRights((com.obteria.com.vanek_core.model.rights.Rights) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRights(@Nullable com.obteria.com.vanek_core.model.rights.Rights Rights) {
        this.mRights = Rights;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 from invalidateAll, so a full rebind that is already due
            // is not narrowed.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that rights changed. requestRebind then schedules
        // executeBindings rather than running it immediately.
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.rights);
        super.requestRebind();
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
        com.obteria.com.vanek_core.model.rights.Rights rights = mRights;
        boolean rightsReplayActivationActivated = false;

        // Example: after setRights(null) the flags are 0x1, and 0x1 & 0x3 is non-zero; rights is
        // null, so the switch is set unchecked. With rights whose getReplayActivation() is
        // ACTIVATED, the switch is set checked.
        if ((dirtyFlags & 0x3L) != 0) {
                rightsReplayActivationActivated = rights != null
                        && rights.getReplayActivation() == com.obteria.com.vanek_core.model.rights.ReplayActivation.ACTIVATED;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.replayActivationSwitch, rightsReplayActivationActivated);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rights
        flag 1 (0x2L): null
    flag mapping end*/
}
