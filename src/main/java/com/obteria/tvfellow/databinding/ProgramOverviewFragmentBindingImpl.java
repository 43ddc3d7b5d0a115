/*
 * Implements the overview binding. It maps the inflated views into slots, tracks changed inputs in
 * a bit mask, and on each rebind installs or clears the filter field's text watcher. Setters and
 * the change callback set bits under the object's lock and request a rebind. executeBindings
 * copies and clears the mask in one locked step, writes only what the set bits require, and then
 * always lets the included toolbar binding run its own pending bindings.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * fragment and viewmodel are kept for the screen; the filter field's text changes go to
 * viewmodel.onChannelFilterTextChanged, the screen fills the other views itself.
 */
public class ProgramOverviewFragmentBindingImpl extends ProgramOverviewFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the included toolbar and 2 to 5 the views with ids; root
        // slot 0 holds the floating_action_toolbar include that fills slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"floating_action_toolbar"},
            new int[] {1},
            new int[] {R.layout.floating_action_toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.editTextSearchFilter, 2);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 3);
        sViewsWithIds.put(R.id.programListRecyclerView, 4);
        sViewsWithIds.put(R.id.statusOverlay, 5);
    }

    public ProgramOverviewFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ProgramOverviewFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; only the toolbar binding, local field 0, is
        // watched.
        super(bindingComponent, root, 1
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.EditText) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.compose.ui.platform.ComposeView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
            , (com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) bindings[1]
            );
        // Marks the toolbar binding as contained in this one, so its rebind requests go through
        // this binding.
        setContainedBinding(this.timeToolbar);
        this.coordinatorRootLayout.setTag(null);
        setRootTag(root);
        // The all-ones initializer has already run after super returned, and this replaces it with
        // the full-rebind bit alone, so the first pass installs the watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit and lies inside the 0xc test in executeBindings.
                mDirtyFlags = 0x8L;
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
        // Pending work in the included toolbar counts as pending for this binding too.
        if (timeToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Maps a numeric variable id to its setter. An id this layout does not declare changes
        // nothing and returns false, and a value of the wrong type fails the cast with
        // ClassCastException.
        if (10 == variableId) {
            setFragment((com.obteria.tvfellow.programoverview.ProgramOverviewFragment) variable);
        }
        else if (37 == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable com.obteria.tvfellow.programoverview.ProgramOverviewFragment Fragment) {
        // Setting the bit under the lock keeps concurrent setters from losing each other's bits.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel Viewmodel) {
        // Bit 0x4 is one of the bits executeBindings tests before replacing the filter watcher, so
        // a new or null viewmodel takes effect on the next rebind.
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
        // Passes the owner on, so LiveData in the toolbar's layout is observed under the same
        // lifecycle.
        timeToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the toolbar binding, is observed; any other id returns false and
        // schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeTimeToolbar((com.obteria.tvfellow.databinding.FloatingActionToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTimeToolbar(com.obteria.tvfellow.databinding.FloatingActionToolbarBinding TimeToolbar, int fieldId) {
        // Field id 0 is the all-properties change, so any change in the toolbar sets bit 0x1;
        // returning true makes the base class request a rebind.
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
            // Taking and clearing the mask together means a setter that runs during the writes
            // leaves fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obteria.tvfellow.programoverview.ProgramOverviewFragment fragment = mFragment;
        com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel viewmodel = mViewmodel;
        androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged viewmodelOnChannelFilterTextChanged = null;
        // 0xc is viewmodel (0x4) or full rebind (0x8). After setViewmodel alone, dirtyFlags is 0x4
        // and 0x4 & 0xc is nonzero, so the watcher is replaced; after a toolbar change alone, 0x1
        // & 0xc is zero, so this step is skipped.
        if ((dirtyFlags & 0xcL) != 0) {
            if (viewmodel != null) {
                // The method reference is bound to this viewmodel instance, so redirecting the
                // callbacks to another viewmodel needs a new rebind.
                viewmodelOnChannelFilterTextChanged = viewmodel::onChannelFilterTextChanged;
            }
            // With a null viewmodel the listener stays null and the earlier watcher is removed;
            // the before and after callbacks are always null here.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextSearchFilter, null, viewmodelOnChannelFilterTextChanged, null, null);
        }
        // Runs the toolbar's pending bindings in the same pass, whichever bits were set here.
        executeBindingsOn(timeToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeToolbar
        flag 1 (0x2L): fragment
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
    flag mapping end*/
}
