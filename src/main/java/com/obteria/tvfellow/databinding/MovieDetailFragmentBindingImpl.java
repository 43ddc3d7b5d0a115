/*
 * Keeps the detail views in step with the MovieDetailViewModel. Setting the view model, or a
 * change of its movie LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits in one locked step, re-reads the movie, and writes the title,
 * genre and description into three TextViews. The LiveData is registered as local field 0, so its
 * updates come back through onFieldChange. Bit 0x1 is the LiveData, 0x2 the view model and 0x4 a
 * full invalidation.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * Binds movie_detail_fragment: the movie that MovieDetailViewModel holds gives the title, the
 * genre and the description. Its LiveData is observed while a lifecycle owner is set.
 */
public class MovieDetailFragmentBindingImpl extends MovieDetailFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id but no bound expression take the slots after the bound ones. The root
        // and the three TextViews use slots 0 to 3, so these get 4 and 5, which is why mapBindings
        // is asked for 6 slots.
        sViewsWithIds.put(R.id.detailContainer, 4);
        sViewsWithIds.put(R.id.imageCarousel, 5);
    }
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public MovieDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private MovieDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the movie LiveData.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageSwitcher) bindings[5]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clearing the tags placed on the bound views for lookup, then setRootTag, stores this
        // binding on the root so a later bind on the same view returns it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView1.setTag(null);
        this.mboundView2.setTag(null);
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone is enough, because executeBindings tests the mask 0x7, which includes
                // it.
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
        // Any other id returns false, so a caller that sets variables by id can tell this layout
        // has no such variable.
        if (com.obteria.com.vanek_core.BR.viewmodel == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The new view model takes effect only at the next executeBindings, which re-reads
     * getMovieLiveData and moves the observation to the new LiveData.
     */
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the slot passed to updateLiveDataRegistration in
                // executeBindings, so the object here is the movie LiveData.
                return onChangeViewmodelMovieLiveData((androidx.lifecycle.LiveData<com.obteria.com.vanek_core.model.movie.Movie>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelMovieLiveData(androidx.lifecycle.LiveData<com.obteria.com.vanek_core.model.movie.Movie> ViewmodelMovieLiveData, int fieldId) {
        // LiveData updates arrive as BR._all. Returning true lets the base class request a rebind.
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
            // Copying and clearing the bits under the lock means a change flagged while the views
            // are being written sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<com.obteria.com.vanek_core.model.movie.Movie> viewmodelMovieLiveData = null;
        com.obteria.com.vanek_core.model.movie.Movie viewmodelMovieLiveDataGetValue = null;
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.Details movieDetails = null;
        java.lang.String movieTitle = null;
        java.lang.String movieDetailsGenre = null;
        java.lang.String movieDetailsDescription = null;

        // Bits 0x1, 0x2 and 0x4 all fall within 0x7, so any change re-reads the whole chain from
        // view model to details.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.movieLiveData
                    viewmodelMovieLiveData = viewmodel.getMovieLiveData();
                }
                // Registering the current LiveData stops observation of any earlier one. When
                // there is no view model, null is registered, which only drops the old
                // observation.
                updateLiveDataRegistration(0, viewmodelMovieLiveData);

                if (viewmodelMovieLiveData != null) {
                    viewmodelMovieLiveDataGetValue = viewmodelMovieLiveData.getValue();
                }
                // Every step checks for null. A missing view model, an empty LiveData or a movie
                // without details leaves the strings null, and the TextViews are then set to null.
                if (viewmodelMovieLiveDataGetValue != null) {
                    movieTitle = viewmodelMovieLiveDataGetValue.getTitle();
                    movieDetails = viewmodelMovieLiveDataGetValue.getDetails();
                }
                if (movieDetails != null) {
                    movieDetailsGenre = movieDetails.getGenre();
                    movieDetailsDescription = movieDetails.getDescription();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, movieTitle);
            // As with the title, TextViewBindingAdapter.setText skips the write when the text is
            // unchanged, so rebinding the same movie does not reset these views.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, movieDetailsGenre);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, movieDetailsDescription);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodelMovieLiveData
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}
