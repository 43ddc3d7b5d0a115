/*
 * Fills a programme row from a ProgramEntry.Epg. The setters store a value, raise its dirty bit
 * and schedule a pass. executeBindings then writes the name, the time and the duration, but only
 * when programEntry or the full-rebind bit is set. The bits are 0x1 for programEntry, 0x2 for
 * channel and 0x4 for everything. They are raised and taken under the object's lock, so a change
 * from another thread is not lost. A change of channel alone leaves every view as it was.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * programEntry gives the name, the start time and the duration of the row. channel is kept for
 * the row's callers; no view of the row shows it.
 */
public class PlayerProgramRowViewBindingImpl extends PlayerProgramRowViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no expressions get the fixed slots 4, 5 and 6. Slots 1 to 3 are
        // the three text views with expressions, and slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.program_overview_image_background, 4);
        sViewsWithIds.put(R.id.currentPlayingChannelIndicator, 5);
        sViewsWithIds.put(R.id.selectedView, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public PlayerProgramRowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots in total: the root, three bound text views and three views kept only by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlayerProgramRowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indexes must line up with the base constructor's parameter order: 5 indicator,
        // 3 duration, 4 image, 1 name, 6 selectedView, 2 time.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags are cleared on the root and the three text views the expressions write to;
        // setRootTag then ties the root to this binding.
        this.programOverviewTextName.setTag(null);
        this.time.setTag(null);
        this.duration.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone forces a full refresh, because the mask 0x5 tested in executeBindings
                // includes that bit.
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
        // 20 and 3 are the ids this class pairs with programEntry and channel, the same ids its
        // setters pass to notifyPropertyChanged. Any other id returns false and changes nothing.
        if (20 == variableId) {
            setProgramEntry((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (3 == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg ProgramEntry) {
        // The field is written before the bit is raised under the lock, so a pass that reads the
        // bit under that lock also sees the new value.
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 20 are told at once, while the views are only refreshed when the
        // scheduled pass runs.
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            // Raises only 0x2, which executeBindings never tests, so a channel change alone
            // rewrites no view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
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
        // Both fields are read after the bits are cleared, so a value set during this pass is
        // picked up now and also raises its bit for one more pass.
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry = mProgramEntry;
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;

        java.lang.String programEntryName = null;
        java.lang.String programEntryDurationFormatted = null;
        // 0x5 covers programEntry (0x1) and a full rebind (0x4). For example, after only
        // setChannel the bits are 0x2, and 0x2 & 0x5 = 0, so nothing is written. After
        // invalidateAll they are 0x4, and 0x4 & 0x5 = 0x4, so all three views refresh.
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null entry both strings stay null, so the name and duration views are given
            // null text.
            if (programEntry != null) {
                programEntryName = programEntry.getName();
                // The " - " separator is part of the bound string, so a null entry shows neither
                // the separator nor a duration.
                programEntryDurationFormatted = " - " + programEntry.getDurationFormatted(true, false);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programOverviewTextName, programEntryName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, programEntryDurationFormatted);
            // setFormattedDate is given the whole entry rather than a string, so it is called even
            // when programEntry is null.
            com.obteria.tvfellow.utils.ImageBindingAdapter.setFormattedDate(this.time, programEntry, false, false);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): programEntry
        flag 1 (0x2L): channel
        flag 2 (0x4L): null
    flag mapping end*/
}
