/*
 * Fills the pager fragment binding from an inflated view tree and keeps its included time toolbar
 * in step with it. The public constructor lets mapBindings walk the tree into five slots; the
 * private one casts each slot into the base fields, links the include as a contained binding and
 * marks everything dirty. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings
 * each also act on timeToolbar, so the include rebinds whenever this binding does.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * No variables; the time toolbar include runs with this binding.
 */
public class ChannelProgramPagerFragmentBindingImpl extends ChannelProgramPagerFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots match the bindings array: slot 0, the root, holds one include, which lands in
        // slot 1 as a floating_action_toolbar binding, while slots 2 to 4 are the toolbar, tab
        // layout and pager found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"floating_action_toolbar"},
            new int[] {1},
            new int[] {R.layout.floating_action_toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.viewpager, 4);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ChannelProgramPagerFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ChannelProgramPagerFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, because the include binding is itself observed as field 0; the casts
        // follow the base constructor's parameter order, so the tab layout from slot 3 comes first
        // and the include from slot 1 second.
        super(bindingComponent, root, 1
            , (com.google.android.material.tabs.TabLayout) bindings[3]
            , (com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.viewpager.widget.ViewPager) bindings[4]
            );
        // Linked before invalidateAll so that the include's rebind request, made inside
        // invalidateAll, is forwarded to this binding instead of being scheduled on its own.
        setContainedBinding(this.timeToolbar);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full rebind; bit 0x1 is left for onChangeTimeToolbar to
                // set.
                mDirtyFlags = 0x2L;
        }
        timeToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (timeToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * No variable ids are accepted, so every call returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        variableSet = false;
            return variableSet;
    }


    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        timeToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTimeToolbar((com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTimeToolbar(com.obteria.tvfellow.databinding.FloatingActionToolbarBinding TimeToolbar, int fieldId) {
        // Only fieldId 0 counts, which ViewDataBinding uses to mean the whole included binding
        // changed; other ids leave the flags untouched and report no change.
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The flags are taken and cleared under the lock, but the include is the only thing with
        // work to do, so its pending bindings run here whatever bits were set.
        executeBindingsOn(timeToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeToolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
