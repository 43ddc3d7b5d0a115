/*
 * Binds the program detail fragment layout: a coordinator root holding an app bar, toolbar, image
 * switcher, text views and two included sub-layouts, one for the channel logo or text and one for
 * the program context view. Views are located once through mapBindings and handed to the
 * superclass constructor by slot index. After that the class only tracks dirty bits in
 * mDirtyFlags. Change callbacks from the included bindings and from the observable fields set
 * those bits. executeBindings clears them and forwards the rebind to the two included bindings,
 * which are also kept in step for invalidation, pending checks and the lifecycle owner.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

public class ProgramDetailFragmentBindingImpl extends ProgramDetailFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The count 22 covers binding slots 0 to 21: slot 0 is the coordinator root, 1 the inner
        // ConstraintLayout, 2 and 3 the included layouts, and 4 to 21 the views listed by id
        // below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(22);
        // Both includes sit inside the view at slot 1. The parallel arrays pair each layout name
        // with its slot (2 or 3) and its layout resource, so the three arrays must keep the same
        // length and order.
        sIncludes.setIncludes(1, 
            new String[] {"channel_logo_or_text", "program_context_view"},
            new int[] {2, 3},
            new int[] {R.layout.channel_logo_or_text, R.layout.program_context_view});
        // Maps each view id to the slot where mapBindings stores that view. The constructor casts
        // bindings[n] using these same indices, so changing one side without the other yields the
        // wrong view or a ClassCastException.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 4);
        sViewsWithIds.put(R.id.main_collapsing_toolbar, 5);
        sViewsWithIds.put(R.id.programImageView, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.guideline2, 8);
        sViewsWithIds.put(R.id.guideline, 9);
        sViewsWithIds.put(R.id.programName, 10);
        sViewsWithIds.put(R.id.programSubname, 11);
        sViewsWithIds.put(R.id.view, 12);
        sViewsWithIds.put(R.id.textViewStartTime, 13);
        sViewsWithIds.put(R.id.programInfoShort, 14);
        sViewsWithIds.put(R.id.fskInfo, 15);
        sViewsWithIds.put(R.id.view3, 16);
        sViewsWithIds.put(R.id.channelNoPermissionsText, 17);
        sViewsWithIds.put(R.id.view4, 18);
        sViewsWithIds.put(R.id.programDescriptionHeader, 19);
        sViewsWithIds.put(R.id.programShortDescription, 20);
        sViewsWithIds.put(R.id.detailContainer, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ProgramDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the inflated hierarchy once, filling a 22-element array with views and included
        // bindings, then passes that array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ProgramDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local observable fields, matching cases 0 to 3 in onFieldChange.
        super(bindingComponent, root, 4
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) bindings[2]
            , (com.obteria.tvfellow.databinding.ProgramContextViewBinding) bindings[3]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[5]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageSwitcher) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[18]
            );
        // Registers the included bindings as children so that their changes reach this binding;
        // onFieldChange receives them as local fields 0 and 1.
        setContainedBinding(this.channelTextOrLogo);
        setContainedBinding(this.contextActionView);
        // Clears the binding tags the layout put on these views, now that the views have been
        // found.
        this.coordinatorRootLayout.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x20 is the full-invalidation bit in the flag table, so
                // it replaces any earlier pending bits.
                mDirtyFlags = 0x20L;
        }
        // Cascades so that the included layouts also rebind their whole content.
        channelTextOrLogo.invalidateAll();
        contextActionView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if this binding or either included binding still has dirty
            // flags; the lock covers only the read of this class's own flags.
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
        // Ids 30, 24 and 37 map to the overlay flag, the resource and the view model. Any other id
        // leaves variableSet false, telling the caller that no setter here takes it.
        boolean variableSet = true;
        if (30 == variableId) {
            setShowProgressOverlay((androidx.databinding.ObservableBoolean) variable);
        }
        else if (24 == variableId) {
            setResource((com.obteria.com.vanek_core.model.Resource) variable);
        }
        else if (37 == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference only, without setting a dirty bit or requesting a rebind; the two
     * setters below behave the same way.
     */
    public void setShowProgressOverlay(@Nullable androidx.databinding.ObservableBoolean ShowProgressOverlay) {
        this.mShowProgressOverlay = ShowProgressOverlay;
    }
    public void setResource(@Nullable com.obteria.com.vanek_core.model.Resource Resource) {
        this.mResource = Resource;
    }
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is also passed to both included bindings, so their observation follows the
        // same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
        contextActionView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0 to 3 map to dirty bits 0x1, 0x2, 0x4 and 0x8; an id outside that range
        // returns false and changes nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeChannelTextOrLogo((com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) object, fieldId);
            case 1 :
                return onChangeContextActionView((com.obteria.tvfellow.databinding.ProgramContextViewBinding) object, fieldId);
            case 2 :
                return onChangeShowProgressOverlay((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeResource((com.obteria.com.vanek_core.model.Resource) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChannelTextOrLogo(com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding ChannelTextOrLogo, int fieldId) {
        // Only fieldId 0 marks the binding dirty. Any other field id returns false and leaves bit
        // 0x1 unset; the three handlers below follow the same rule for their own bits.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContextActionView(com.obteria.tvfellow.databinding.ProgramContextViewBinding ContextActionView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeShowProgressOverlay(androidx.databinding.ObservableBoolean ShowProgressOverlay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResource(com.obteria.com.vanek_core.model.Resource Resource, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears all bits without reading them, since this layout has no expressions of its
            // own; the only work left is rerunning the two included bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(channelTextOrLogo);
        executeBindingsOn(contextActionView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelTextOrLogo
        flag 1 (0x2L): contextActionView
        flag 2 (0x4L): showProgressOverlay
        flag 3 (0x8L): resource
        flag 4 (0x10L): viewmodel
        flag 5 (0x20L): null
    flag mapping end*/
}
