/*
 * Keeps an entry card in step with its Movie. setMovie sets bit 0x2, a change of the movie's
 * watchlist LiveData sets 0x1, and invalidateAll sets 0x4; each of them requests a rebind.
 * executeBindings takes and clears the bits, registers the current watchlist LiveData as local
 * field 0, and writes only the views the set bits concern. A watchlist change alone updates the
 * button text and leaves the poster, title and genre as they are.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * Binds movie_entry_view: the movie's poster (an image name under the VOD image folder), title and
 * genre; the watchlist button says Remove while the movie is on the watchlist, else Add. The
 * watchlist state is observed while a lifecycle owner is set.
 */
public class MovieEntryViewBindingImpl extends MovieEntryViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public MovieEntryViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No id lookup is needed. All five slots hold bound views: root, poster, title, genre and
        // button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MovieEntryViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the watchlist LiveData.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[4]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.watchlistButton.setTag(null);
        this.mboundView1.setTag(null);
        this.mboundView2.setTag(null);
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls within both masks, 0x6 and 0x7, so a full invalidation rewrites every
                // view.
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
        // Any other id returns false.
        if (com.obteria.com.vanek_core.BR.movie == variableId) {
            setMovie((com.obteria.com.vanek_core.model.movie.Movie) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Observation moves to the new movie's watchlist LiveData only when executeBindings runs.
     */
    public void setMovie(@Nullable com.obteria.com.vanek_core.model.movie.Movie Movie) {
        this.mMovie = Movie;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.movie);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the slot registered in executeBindings, which holds the movie's
                // watchlist LiveData.
                return onChangeMovieOnWatchList((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMovieOnWatchList(androidx.lifecycle.MutableLiveData<java.lang.Boolean> MovieOnWatchList, int fieldId) {
        // BR._all arrives with each LiveData update. Returning true tells the base class to
        // rebind.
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
        com.obteria.com.vanek_core.model.movie.Movie movie = mMovie;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> movieOnWatchList = null;
        java.lang.Boolean movieOnWatchListGetValue = null;
        java.lang.String moviePoster = null;
        java.lang.String movieTitle = null;
        java.lang.String movieDetailsGenre = null;
        java.lang.String watchlistButtonText = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (movie != null) {
                    // read movie.isOnWatchList()
                    movieOnWatchList = movie.isOnWatchList();
                }
                // Registering null when there is no movie stops observation of the previous
                // movie's LiveData. This matters when the card is given another movie.
                updateLiveDataRegistration(0, movieOnWatchList);

                if (movieOnWatchList != null) {
                    movieOnWatchListGetValue = movieOnWatchList.getValue();
                }
                // Only Boolean.TRUE gives Remove. False, a null value or no LiveData at all give
                // Add.
                watchlistButtonText = java.lang.Boolean.TRUE.equals(movieOnWatchListGetValue) ? "Remove" : "Add";
            // Bits 0x6 mean a new movie or a full invalidation. A change of bit 0x1 alone skips
            // reading the poster, title and genre.
            if ((dirtyFlags & 0x6L) != 0) {
                    if (movie != null) {
                        moviePoster = movie.getPoster();
                        movieTitle = movie.getTitle();
                        // When the movie has no details, the genre stays null and the genre text
                        // is cleared.
                        if (movie.getDetails() != null) {
                            movieDetailsGenre = movie.getDetails().getGenre();
                        }
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, movieTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, movieDetailsGenre);
            // The URL is plain string concatenation: the poster name is joined to the VOD image
            // base exactly as stored, with no separator added.
            if (moviePoster != null) {
                com.bumptech.glide.Glide.with(this.mboundView1)
                        .load(com.obteria.com.vanek_core.utils.PrefManager.getInstance(this.mboundView1.getContext()).getVodImageUrl()
                                + moviePoster)
                        .into(this.mboundView1);
            }
            else {
                // Without a poster the old image is cleared, so a reused view does not keep
                // showing the previous movie's poster.
                this.mboundView1.setImageDrawable(null);
            }
        }
        // The button text is written for any bit, including a watchlist change alone.
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.watchlistButton, watchlistButtonText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): movieOnWatchList
        flag 1 (0x2L): movie
        flag 2 (0x4L): null
    flag mapping end*/
}
