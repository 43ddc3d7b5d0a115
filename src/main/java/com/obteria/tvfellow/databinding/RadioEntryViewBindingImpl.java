/*
 * Implements the radio row binding. It maps ten slots, tracks changed inputs in a five-bit mask,
 * and passes data on to the included logo binding. Each setter stores its value, sets its bit
 * under the object's lock, reports its property id and requests a rebind; any change inside the
 * include sets bit 0x1. executeBindings takes and clears the mask atomically, writes the channel
 * text only when the channel or full-rebind bit is set, and then always lets the include run its
 * own pending bindings.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * channel gives the channel name of the logo include. The item writes the programme names and
 * times of entryNow and entryNext itself (with its no-data label, and keeping a time when an entry
 * is missing), so the binding leaves those texts to it.
 */
public class RadioEntryViewBindingImpl extends RadioEntryViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 0 is the root FrameLayout, 1 the CardView that holds the include at slot 2,
        // and 3 to 9 the views with ids.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"channel_logo_or_text"},
            new int[] {2},
            new int[] {R.layout.channel_logo_or_text});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.channelName, 3);
        sViewsWithIds.put(R.id.headlineNow, 4);
        sViewsWithIds.put(R.id.radioProgramNameNow, 5);
        sViewsWithIds.put(R.id.timeNow, 6);
        sViewsWithIds.put(R.id.headlineNext, 7);
        sViewsWithIds.put(R.id.radioProgramNameNext, 8);
        sViewsWithIds.put(R.id.timeNext, 9);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public RadioEntryViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private RadioEntryViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes its views in alphabetical order, so the slots are picked out
        // of order, e.g. headlineNext from slot 7 and headlineNow from slot 4; the 1 is the single
        // observed local field, the include.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            );
        // Makes the include a contained binding, so its rebind requests go through this row's
        // binding.
        setContainedBinding(this.channelTextOrLogo);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The root and the card carried layout tags used for mapping; they are cleared once
        // mapped.
        this.mboundView0.setTag(null);
        this.cellbackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit and lies within the 0x18 test, so the first pass
                // writes the channel text even when no channel is set, giving the include null.
                mDirtyFlags = 0x10L;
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
        // A pending include counts as pending for the whole row.
        if (channelTextOrLogo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 8, 7 and 3 match the ids the setters report. Any other id returns false without
        // changing anything, and a value of the wrong type fails its cast with ClassCastException.
        if (8 == variableId) {
            setEntryNow((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (7 == variableId) {
            setEntryNext((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (3 == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEntryNow(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg EntryNow) {
        this.mEntryNow = EntryNow;
        synchronized(this) {
            // Setting the bit under the lock keeps concurrent setters from losing each other's
            // bits.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setEntryNext(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg EntryNext) {
        this.mEntryNext = EntryNext;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        // Bit 0x8 is inside the 0x18 test in executeBindings, so a new channel rewrites the
        // include's text on the next pass.
        this.mChannel = Channel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on, so LiveData in the logo layout is observed under the same
        // lifecycle.
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the include; any other local field returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeChannelTextOrLogo((com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChannelTextOrLogo(com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding ChannelTextOrLogo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Field id 0 is the all-properties change; returning true tells the base class the
            // change matters, so it requests a rebind.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing in one locked step keeps bits set during the writes for the
            // next pass.
            mDirtyFlags = 0;
        }
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg entryNow = mEntryNow;
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg entryNext = mEntryNext;
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;

        java.lang.String channelDisplayName = null;
        // 0x18 is channel (0x8) or full rebind (0x10). After setEntryNow alone, dirtyFlags is 0x2
        // and 0x2 & 0x18 is zero, so the include is left as it is; after setChannel, 0x8 & 0x18 is
        // nonzero and the name is written again.
        if ((dirtyFlags & 0x18L) != 0) {
            if (channel != null) {
                // With a null channel the name stays null, and the include is still given that
                // null.
                channelDisplayName = channel.getDisplayName();
            }
            this.channelTextOrLogo.setChanneltext(channelDisplayName);
        }
        // Flushes the include in the same pass, so a text set just above reaches its views now
        // rather than on a later frame.
        executeBindingsOn(channelTextOrLogo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelTextOrLogo
        flag 1 (0x2L): entryNow
        flag 2 (0x4L): entryNext
        flag 3 (0x8L): channel
        flag 4 (0x10L): null
    flag mapping end*/
}
