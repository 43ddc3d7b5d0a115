/*
 * Builds the concrete recording card binding. It maps the 15 slots of recording_entry_view,
 * registers the channel include, and keeps a seven-bit dirty mask: one bit for the include, one
 * per variable and 0x40 for a full rebind. Each setter stores its value, sets its bit, notifies
 * observers and requests a rebind. executeBindings then takes and clears the mask, recomputes only
 * the values whose bit or 0x40 is set, writes them to the views, and finally runs the include's
 * own bindings. Changes inside the include arrive through onFieldChange as local field 0.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * programEntry gives name, subname, duration, the watched part of the progress bar and, with
 * timeWithDate, the start text; channel gives the channel name of the logo include and
 * isChannelLogoVisible its visibility; pvrIndicatorText goes into the indicator card. A null
 * entry leaves the texts the item set in its place (its no-data labels).
 */
public class RecordingEntryViewBindingImpl extends RecordingEntryViewBinding {

    /**
     * 15 slots: 0 is the root FrameLayout, 1 the inner layout, 2 to 7 the views with bindings, 8
     * the include root, and 9 to 14 the views known only by id.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(15);
        // The include inside index 1 takes slot 8, which the constructor casts to the nested
        // binding.
        sIncludes.setIncludes(1, 
            new String[] {"channel_logo_or_text"},
            new int[] {8},
            new int[] {R.layout.channel_logo_or_text});
        // These views have ids but no expressions, so they fill slots 9 to 14 and are never
        // written by executeBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cardview, 9);
        sViewsWithIds.put(R.id.gradient_constraint_layout, 10);
        sViewsWithIds.put(R.id.image_loading_progressbar, 11);
        sViewsWithIds.put(R.id.program_overview_context_button, 12);
        sViewsWithIds.put(R.id.program_overview_image_background, 13);
        sViewsWithIds.put(R.id.seasonEpisodeText, 14);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * The start-time text has no id and is reachable only here, and setFormattedDate fills it.
     */
    @NonNull
    private final android.widget.TextView mboundView5;

    public RecordingEntryViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private RecordingEntryViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observed local field, the include. The casts follow the base
        // constructor's parameter order rather than slot order. For example, durationText comes
        // from slot 4 while the name comes from slot 2.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[9]
            , (com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[14]
            );
        // Registers the include so its changes reach onFieldChange as id 0.
        setContainedBinding(this.channelTextOrLogo);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Clears the marker tags that mapBindings used to locate these bound views.
        this.programOverviewTextName.setTag(null);
        this.programOverviewTextSubname.setTag(null);
        this.durationText.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.progressDuration.setTag(null);
        this.pvrIndicatorTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of every mask that executeBindings tests (0x42, 0x44, 0x48, 0x52,
                // 0x60), so after invalidateAll every section runs.
                mDirtyFlags = 0x40L;
        }
        channelTextOrLogo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (channelTextOrLogo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids map to variables: 20 programEntry, 3 channel, 12 isChannelLogoVisible, 35
        // timeWithDate, 23 pvrIndicatorText. An unknown id returns false, and a value of the wrong
        // type throws ClassCastException.
        if (20 == variableId) {
            setProgramEntry((com.obteria.com.vanek_core.model.recording.Recording) variable);
        }
        else if (3 == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else if (12 == variableId) {
            setIsChannelLogoVisible((java.lang.Boolean) variable);
        }
        else if (35 == variableId) {
            setTimeWithDate((java.lang.Boolean) variable);
        }
        else if (23 == variableId) {
            setPvrIndicatorText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x2 drives the name, subname, duration and progress section (mask 0x42) and also the
     * start text (mask 0x52).
     */
    public void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.recording.Recording ProgramEntry) {
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    /**
     * Bit 0x4 only updates the channel text passed into the include.
     */
    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 0x8 only updates the include's visibility.
     */
    public void setIsChannelLogoVisible(@Nullable java.lang.Boolean IsChannelLogoVisible) {
        this.mIsChannelLogoVisible = IsChannelLogoVisible;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    /**
     * Bit 0x10 reruns only the start-time text, which also reads the current programEntry.
     */
    public void setTimeWithDate(@Nullable java.lang.Boolean TimeWithDate) {
        this.mTimeWithDate = TimeWithDate;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    /**
     * Bit 0x20 only rewrites the indicator text.
     */
    public void setPvrIndicatorText(@Nullable java.lang.String PvrIndicatorText) {
        this.mPvrIndicatorText = PvrIndicatorText;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner to the include so that any LiveData it observes uses the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeChannelTextOrLogo((com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChannelTextOrLogo(com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding ChannelTextOrLogo, int fieldId) {
        // Field id 0 means the whole include changed. That sets bit 0x1, which no section below
        // tests, so it only causes a pass that ends in executeBindingsOn.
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
            // Takes and clears the mask under the lock, so a setter called during this pass
            // schedules a new one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copies the fields into locals so that one pass works on a single set of values.
        com.obteria.com.vanek_core.model.recording.Recording programEntry = mProgramEntry;
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;
        java.lang.Boolean isChannelLogoVisible = mIsChannelLogoVisible;
        java.lang.Boolean timeWithDate = mTimeWithDate;
        java.lang.String pvrIndicatorText = mPvrIndicatorText;

        java.lang.String programEntryName = null;
        java.lang.String programEntrySubname = null;
        java.lang.String programEntryDurationFormatted = null;
        int programEntryWatchedPercent = 0;
        java.lang.String channelDisplayName = null;
        int isChannelLogoVisibleViewVISIBLEViewGONE = 0;
        // With a null entry, the locals stay null and 0.
        if ((dirtyFlags & 0x42L) != 0) {
            if (programEntry != null) {
                programEntryName = programEntry.getName();
                programEntrySubname = programEntry.getSubname();
                // After the duration text, the watched share is computed with integer division and
                // capped at 100. Duration 3600 with 1000 watched gives 100000 / 3600 = 27. Watched
                // 4000 gives 111, capped to 100. Duration 0 gives 0 and skips the division.
                programEntryDurationFormatted = programEntry.getDurationFormatted(false, false);
                // The bar shows how much of the recording has been watched.
                programEntryWatchedPercent = programEntry.getDuration() > 0
                        ? Math.min(100, programEntry.getWatchedSeconds() * 100 / programEntry.getDuration()) : 0;
            }
        }
        // A null channel leaves the display name null, and that null is passed to the include.
        if ((dirtyFlags & 0x44L) != 0) {
            if (channel != null) {
                channelDisplayName = channel.getDisplayName();
            }
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // safeUnbox reads null as false, so the include is GONE unless the flag is explicitly
            // true.
            isChannelLogoVisibleViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(isChannelLogoVisible)
                    ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // When the entry is null, this block is skipped, so the progress bar keeps its previous
        // value along with the texts.
        if ((dirtyFlags & 0x42L) != 0 && programEntry != null) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programOverviewTextName, programEntryName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programOverviewTextSubname, programEntrySubname);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationText, programEntryDurationFormatted);
            this.progressDuration.setProgress(programEntryWatchedPercent);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            // Unlike the block above, this call runs even with a null entry. A null timeWithDate
            // is passed as false.
            com.obteria.tvfellow.utils.ImageBindingAdapter.setFormattedDate(this.mboundView5, programEntry, androidx.databinding.ViewDataBinding.safeUnbox(timeWithDate), false);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pvrIndicatorTextView, pvrIndicatorText);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // The visibility is applied to the include's root view, not to a view inside it.
            this.channelTextOrLogo.getRoot().setVisibility(isChannelLogoVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // Sets the variable on the nested binding. That only marks the include dirty, so the
            // call below is what applies it.
            this.channelTextOrLogo.setChanneltext(channelDisplayName);
        }
        // Runs last, so the include shows the channel text and visibility set just above within
        // the same pass.
        executeBindingsOn(channelTextOrLogo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelTextOrLogo
        flag 1 (0x2L): programEntry
        flag 2 (0x4L): channel
        flag 3 (0x8L): isChannelLogoVisible
        flag 4 (0x10L): timeWithDate
        flag 5 (0x20L): pvrIndicatorText
        flag 6 (0x40L): null
    flag mapping end*/
}
