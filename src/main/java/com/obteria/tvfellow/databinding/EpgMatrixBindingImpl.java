/*
 * Binds the epg_matrix views. It finds them once in the inflated tree, nests the included time
 * toolbar's binding, and keeps a bit set of what changed. Setters and changes in the toolbar mark
 * bits in mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits
 * under the lock, re-attaches the filter field's text watcher when the viewmodel bit or the full
 * bit is set, and then runs the toolbar's own pending bindings. Invalidating, checking for pending
 * work and setting the lifecycle owner each also reach the toolbar binding, so the two stay in
 * step.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * epgMatrixFragment and viewmodel are kept for the screen; the filter field's text changes go to
 * viewmodel.onChannelFilterTextChanged, the screen fills the other views itself.
 */
public class EpgMatrixBindingImpl extends EpgMatrixBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five binding slots; the root at index 0 includes floating_action_toolbar, whose binding
        // is placed at index 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"floating_action_toolbar"},
            new int[] {1},
            new int[] {R.layout.floating_action_toolbar});
        // Views reached by id take slots 2 to 4, the same indexes the private constructor casts.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 2);
        sViewsWithIds.put(R.id.searchFilterEditText, 3);
        sViewsWithIds.put(R.id.epgCustomView, 4);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public EpgMatrixBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns the five-slot array that the private constructor
        // unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private EpgMatrixBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (com.obteria.tvfellow.epgmatrix.EpgCustomView) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) bindings[1]
            );
        // Registers the toolbar as a child binding, so its rebind requests go through this
        // binding.
        setContainedBinding(this.timeToolbar);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initialisers have already set every bit; invalidateAll narrows this to 0x8, the
        // full-rebind bit, and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // The included toolbar keeps its own flags, so it is invalidated separately or its
        // listener would not be applied again.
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
        // Pending work in the toolbar counts as pending here too, since executeBindings runs it
        // through executeBindingsOn.
        if (timeToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids match those the setters pass to notifyPropertyChanged; an unknown id returns
        // false so the caller knows the variable was not taken.
        if (9 == variableId) {
            setEpgMatrixFragment((com.obteria.tvfellow.epgmatrix.EpgMatrixFragment) variable);
        }
        else if (37 == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks bit 0x2 and requests a rebind, but executeBindings tests only 0x4 and 0x8, so a new
     * fragment alone leaves the views as they are: 0x2 & 0xc is 0.
     */
    public void setEpgMatrixFragment(@Nullable com.obteria.tvfellow.epgmatrix.EpgMatrixFragment EpgMatrixFragment) {
        this.mEpgMatrixFragment = EpgMatrixFragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    /**
     * Marks bit 0x4; after this call alone the flags are 0x4, and 0x4 & 0xc is non-zero, so the
     * next pass re-attaches the filter watcher for the new viewmodel.
     */
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included toolbar gets the same owner, so both bindings share one lifecycle owner.
        timeToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar binding, the single observed field counted by the 1 passed
        // to super.
        switch (localFieldId) {
            case 0 :
                return onChangeTimeToolbar((com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTimeToolbar(com.obteria.tvfellow.databinding.FloatingActionToolbarBinding TimeToolbar, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true, which lets the base class request a
        // rebind; any other id returns false and nothing is scheduled.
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
        // Copying and clearing the flags under the lock means a setter that runs during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obteria.tvfellow.epgmatrix.EpgMatrixFragment epgMatrixFragment = mEpgMatrixFragment;
        com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel viewmodel = mViewmodel;
        androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged viewmodelOnChannelFilterTextChanged = null;
        // 0xc combines 0x4, the viewmodel bit, and 0x8, the full-rebind bit.
        if ((dirtyFlags & 0xcL) != 0) {
            if (viewmodel != null) {
                // The method reference captures this viewmodel instance, so pointing the callback
                // at a different viewmodel needs another pass.
                viewmodelOnChannelFilterTextChanged = viewmodel::onChannelFilterTextChanged;
            }
            // Only the on-change slot is filled; with a null viewmodel a null callback is passed,
            // so the field is left with no filter callback.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.searchFilterEditText, null, viewmodelOnChannelFilterTextChanged, null, null);
        }
        // Runs the toolbar's pending bindings in the same pass, after this binding's own work.
        executeBindingsOn(timeToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeToolbar
        flag 1 (0x2L): epgMatrixFragment
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
    flag mapping end*/
}
