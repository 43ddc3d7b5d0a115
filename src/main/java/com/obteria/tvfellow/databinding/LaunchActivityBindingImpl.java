/*
 * Keeps imgLogo in step with the view model's provider-logo LiveData. setViewmodel and LiveData
 * change callbacks set bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings then takes the bits, re-registers observation on the current LiveData in slot 0
 * and loads the logo with Glide. The image address is the PrefManager local image prefix with the
 * LiveData string appended. The title, progress bar and version views are only mapped by id and
 * never written here.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * Binds launch_activity: the provider's launch logo that LaunchViewModel posts (an image name under
 * the provider's local image folder) is loaded into imgLogo. The LiveData is observed while a
 * lifecycle owner is set.
 */
public class LaunchActivityBindingImpl extends LaunchActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only these three views are mapped by id. imgLogo, slot 1, isn't in this table and is
        // collected through its binding tag instead.
        sViewsWithIds.put(R.id.launchTitleText, 2);
        sViewsWithIds.put(R.id.progressbar, 3);
        sViewsWithIds.put(R.id.versionTextView, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public LaunchActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LaunchActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observation slot 0, which updateLiveDataRegistration
        // uses for the providerLogo LiveData.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // imgLogo was located by its binding tag; clearing it leaves the view untagged, like the
        // root.
        this.imgLogo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 forces a full pass. The 0x7 mask in executeBindings includes it, so the logo
                // is re-read even when no view model or LiveData change is pending.
                mDirtyFlags = 0x4L;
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
        if (com.obteria.com.vanek_core.BR.viewmodel == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x2 records the new view model so the next pass fetches providerLogo from it and
            // swaps the observed LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.viewmodel);
        super.requestRebind();
    }

    /**
     * Only slot 0 exists, so any other localFieldId falls through and returns false, meaning no
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelProviderLogo((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelProviderLogo(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelProviderLogo, int fieldId) {
        // LiveData changes are reported with BR._all. Bit 0x1 is set and true is returned so the
        // base class schedules a rebind; any other field id is ignored.
        if (fieldId == com.obteria.com.vanek_core.BR._all) {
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
        java.lang.String viewmodelProviderLogoGetValue = null;
        com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel viewmodel = mViewmodel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelProviderLogo = null;

        // Any of the three bits leads to the same work: fetch the LiveData, re-observe it and read
        // its value. Example: a new view model alone sets 0x2, and 0x2 & 0x7 = 2, so the block
        // runs.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.providerLogo
                    viewmodelProviderLogo = viewmodel.getProviderLogo();
                }
                // Slot 0 switches to the current LiveData and drops the previous one. A null view
                // model or LiveData leaves the slot empty, so no further change callbacks arrive.
                updateLiveDataRegistration(0, viewmodelProviderLogo);

                if (viewmodelProviderLogo != null) {
                    // read viewmodel.providerLogo.getValue()
                    viewmodelProviderLogoGetValue = viewmodelProviderLogo.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0 && viewmodelProviderLogoGetValue != null) {
            // The prefix and name are joined with no separator added. For a prefix P and value
            // "logo.png", Glide loads P + "logo.png", tied to imgLogo's lifecycle through
            // Glide.with.
            com.bumptech.glide.Glide.with(this.imgLogo)
                    .load(com.obteria.com.vanek_core.utils.PrefManager.getInstance(this.imgLogo.getContext()).getLocalImageUrl()
                            + viewmodelProviderLogoGetValue)
                    .into(this.imgLogo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodelProviderLogo
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}
