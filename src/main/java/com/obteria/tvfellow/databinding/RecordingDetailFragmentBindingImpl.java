/*
 * Binds the recording detail screen's layout by mapping its 19 view slots into the base binding's
 * fields and hosting two included sub-layouts, the channel logo or text and the program context
 * view, as contained bindings. A four-bit dirty mask records what changed: one bit per include,
 * one for the view model and one for a full rebind. setViewmodel only stores the model, marks its
 * bit and schedules a pass. executeBindings clears the mask and then runs the pending bindings of
 * the two includes. Changes inside either include reach this binding through onFieldChange.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * viewmodel is kept for the screen, which observes it and fills the views itself; the two
 * includes run with this binding.
 */
public class RecordingDetailFragmentBindingImpl extends RecordingDetailFragmentBinding {

    /**
     * Index 1, the inner ConstraintLayout, holds both includes, and their roots go into slots 2
     * and 3 of the binding array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression, so mapBindings stores them in slots 4 to
     * 18.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 19 is the total slot count: 0 is the root coordinator, 1 the inner layout, 2 and 3 the
        // includes, and 4 to 18 the id views. It must equal the count passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(19);
        // The three arrays are matched by position, so the layout names, the slot indexes and the
        // layout resources must stay in the same order.
        sIncludes.setIncludes(1, 
            new String[] {"channel_logo_or_text", "program_context_view"},
            new int[] {2, 3},
            new int[] {R.layout.channel_logo_or_text, R.layout.program_context_view});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 4);
        sViewsWithIds.put(R.id.main_collapsing_toolbar, 5);
        sViewsWithIds.put(R.id.programImageView, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.programName, 8);
        sViewsWithIds.put(R.id.programSubname, 9);
        sViewsWithIds.put(R.id.view, 10);
        sViewsWithIds.put(R.id.textViewStartTime, 11);
        sViewsWithIds.put(R.id.programInfoShort, 12);
        sViewsWithIds.put(R.id.fskInfo, 13);
        sViewsWithIds.put(R.id.view3, 14);
        sViewsWithIds.put(R.id.channelNoPermissionsText, 15);
        sViewsWithIds.put(R.id.view4, 16);
        sViewsWithIds.put(R.id.programDescriptionHeader, 17);
        sViewsWithIds.put(R.id.programShortDescription, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    /**
     * mapBindings walks the inflated tree and fills an array of 19 slots from view tags and the
     * ids above. The private constructor then casts each slot to its field.
     */
    public RecordingDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private RecordingDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, the two includes, which arrive in
        // onFieldChange as ids 0 and 1. The casts follow the base constructor's parameter order,
        // not slot order.
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) bindings[2]
            , (com.obteria.tvfellow.databinding.ProgramContextViewBinding) bindings[3]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[13]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[16]
            );
        // Registering each include makes its changes report through onFieldChange and ties its
        // rebinds to this binding.
        setContainedBinding(this.channelTextOrLogo);
        setContainedBinding(this.contextActionView);
        // Clears the marker tag that mapBindings used to locate the view.
        this.coordinatorRootLayout.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // Schedules the first full bind as soon as the binding is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind bit, replacing any bits already set.
                mDirtyFlags = 0x8L;
        }
        // The includes hold their own dirty state, so they are invalidated separately.
        channelTextOrLogo.invalidateAll();
        contextActionView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this binding's mask is non-zero or if either include still has
        // bindings to run.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (channelTextOrLogo.hasPendingBindings()) {
            return true;
        }
        if (contextActionView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 37 is the generated id of viewmodel. Any other id returns false, and a value of the
        // wrong type throws ClassCastException at the cast.
        if (37 == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of property 37 that it changed, then schedules a pass that sees bit 0x4.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same lifecycle owner to both includes so that any LiveData they observe
        // follows this screen's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
        contextActionView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field ids match the registration order: 0 is channelTextOrLogo and 1 is
        // contextActionView.
        switch (localFieldId) {
            case 0 :
                return onChangeChannelTextOrLogo((com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) object, fieldId);
            case 1 :
                return onChangeContextActionView((com.obteria.tvfellow.databinding.ProgramContextViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChannelTextOrLogo(com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding ChannelTextOrLogo, int fieldId) {
        // Field id 0 means the whole include changed. That sets bit 0x1, and returning true lets
        // the base class schedule a rebind. Any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContextActionView(com.obteria.tvfellow.databinding.ProgramContextViewBinding ContextActionView, int fieldId) {
        // Same rule for the context view include, which uses bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the mask under the lock, so a setter that runs during this pass marks a
        // fresh pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel viewmodel = mViewmodel;
        // Runs each include's own pending bindings inside this pass.
        executeBindingsOn(channelTextOrLogo);
        executeBindingsOn(contextActionView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelTextOrLogo
        flag 1 (0x2L): contextActionView
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
    flag mapping end*/
}
