/*
 * Binds one program entry cell: a card with a background image, a progress bar, duration and time
 * text, a recording indicator card and an included channel logo or text layout. Four of the
 * setters store a value, set a dirty bit, notify the property change and request a rebind.
 * executeBindings then snapshots and clears mDirtyFlags and updates only the view groups whose
 * mask matches. Bit 0x40 is the full-invalidation bit, so a mask such as 0x44 means "this input
 * changed or everything was invalidated". Derived bits above 0x40 live only in the local copy
 * during one pass.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

public class ProgramEntryViewConstraintBindingImpl extends ProgramEntryViewConstraintBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 15 slots: 0 is the root LinearLayout, 1 the inner ConstraintLayout, 2 to 5 the card,
        // time, duration and progress views driven by expressions, 6 the included channel layout
        // and 7 to 14 the views listed by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(1, 
            new String[] {"channel_logo_or_text"},
            new int[] {6},
            new int[] {R.layout.channel_logo_or_text});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cellbackground, 7);
        sViewsWithIds.put(R.id.image_loading_progressbar, 8);
        sViewsWithIds.put(R.id.program_overview_image_background, 9);
        sViewsWithIds.put(R.id.gradient_constraint_layout, 10);
        sViewsWithIds.put(R.id.pvrIndicatorTextView, 11);
        sViewsWithIds.put(R.id.program_overview_text_name, 12);
        sViewsWithIds.put(R.id.program_overview_context_button, 13);
        sViewsWithIds.put(R.id.progress_duration_guideline, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ProgramEntryViewConstraintBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ProgramEntryViewConstraintBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field: the included channel binding, handled as case 0 in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ProgressBar) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // Views driven by expressions carry binding tags from the layout; these are cleared once
        // the views have been found.
        this.cardview.setTag(null);
        setContainedBinding(this.channelTextOrLogo);
        this.duration.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.progressDuration.setTag(null);
        this.root.setTag(null);
        this.time.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation replaces pending bits with 0x40, which every input mask in
                // executeBindings includes, so the next pass recomputes every view.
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
        // Maps variable ids 12, 20, 3, 35 and 11 to their setters; any other id returns false.
        if (12 == variableId) {
            setIsChannelLogoVisible((java.lang.Boolean) variable);
        }
        else if (20 == variableId) {
            setProgramEntry((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (3 == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else if (35 == variableId) {
            setTimeWithDate((java.lang.Boolean) variable);
        }
        else if (11 == variableId) {
            setImageBackground((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsChannelLogoVisible(@Nullable java.lang.Boolean IsChannelLogoVisible) {
        // The sequence of store, set bit, notify, request rebind is repeated by the next three
        // setters; bits 0x2, 0x4, 0x8 and 0x10 choose which view groups executeBindings refreshes.
        this.mIsChannelLogoVisible = IsChannelLogoVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg ProgramEntry) {
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setTimeWithDate(@Nullable java.lang.Boolean TimeWithDate) {
        this.mTimeWithDate = TimeWithDate;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    public void setImageBackground(@Nullable java.lang.String ImageBackground) {
        // Stores the string without setting a dirty bit or requesting a rebind.
        this.mImageBackground = ImageBackground;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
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
        // Only fieldId 0 sets bit 0x1. No mask in executeBindings includes 0x1, so such a change
        // leads only to the executeBindingsOn call at its end.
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
        // Copies and zeroes the flags under the lock, so a setter that runs during this pass sets
        // bits for a later pass instead of losing them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the fields into locals once, so every branch in this pass sees the same values.
        java.lang.Boolean isChannelLogoVisible = mIsChannelLogoVisible;
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry = mProgramEntry;
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;
        java.lang.Boolean timeWithDate = mTimeWithDate;
        java.lang.String programEntryDisplayedName = null;
        java.lang.String programEntryGetDurationFormatted = null;
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.RecordingType programEntryRecordingType = null;
        int programEntryProgramEntryCurrentDurationInPercent = 0;
        boolean programEntryNameNull = false;
        boolean programEntryRecordingTypeSingle = false;
        boolean programEntryRecordingTypeSeriesOrSingle = false;
        int isChannelLogoVisibleViewVISIBLEViewGONE = 0;
        int progressDurationVisibility = 0;
        int durationVisibility = 0;
        int cardviewVisibility = 0;
        java.lang.String channelDisplayName = null;

        // 0x42 is bit 0x2 (logo visibility) or the full-invalidation bit 0x40. safeUnbox turns a
        // null Boolean into false, so a null visibility value hides the logo with GONE.
        if ((dirtyFlags & 0x42L) != 0) {

                // read safeUnbox(isChannelLogoVisible)
                boolean isChannelLogoVisibleUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isChannelLogoVisible);
            // Records the branch taken as 0x400 or 0x200, in the local copy only.
            if((dirtyFlags & 0x42L) != 0) {
                if(isChannelLogoVisibleUnboxed) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read isChannelLogoVisible ? View.VISIBLE : View.GONE
                isChannelLogoVisibleViewVISIBLEViewGONE = ((isChannelLogoVisibleUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // With a null entry all four reads are skipped, leaving the name and recording type null,
        // so the visibilities below fall into their hidden cases.
        if ((dirtyFlags & 0x44L) != 0) {

                if (programEntry != null) {
                    // read programEntry.currentDurationInPercent()
                    programEntryProgramEntryCurrentDurationInPercent = programEntry.currentDurationInPercent();
                    // read programEntry.getName()
                    programEntryDisplayedName = programEntry.getName();
                    // read programEntry.getRecordingType()
                    programEntryRecordingType = programEntry.getRecordingType();
                    // read programEntry.getDurationFormatted(true, false)
                    programEntryGetDurationFormatted = programEntry.getDurationFormatted(true, false);
                }

                // read programEntry.getName() == null
                programEntryNameNull = (programEntryDisplayedName) == (null);
                // read programEntry.getRecordingType() == RecordingType.Single
                programEntryRecordingTypeSingle = (programEntryRecordingType) == (com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.RecordingType.Single);
                // read " - " + programEntryGetDurationFormatted
                programEntryGetDurationFormatted = " - " + programEntryGetDurationFormatted;
            // Bits 0x80, 0x100, 0x8000 and 0x10000 record the name check in the local copy; no
            // later test reads them.
            if((dirtyFlags & 0x44L) != 0) {
                if(programEntryNameNull) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x8000L;
                }
            }
            // 0x800 (type is not Single) is the derived bit tested below, where it gates the
            // Series comparison.
            if((dirtyFlags & 0x44L) != 0) {
                if(programEntryRecordingTypeSingle) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                // read programEntry.getName() == null ? View.INVISIBLE : View.VISIBLE
                progressDurationVisibility = ((programEntryNameNull) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read programEntry.getName() == null ? View.GONE : View.VISIBLE
                durationVisibility = ((programEntryNameNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Example: after only setChannel the snapshot is 0x8, which matches 0x48 and no other
        // mask, so only the channel text is updated.
        if ((dirtyFlags & 0x48L) != 0) {

                if (channel != null) {
                    // read channel.getDisplayName()
                    channelDisplayName = channel.getDisplayName();
                }
        }
        // the Series check is only evaluated when the recording type is not Single
        if ((dirtyFlags & 0x800L) != 0) {
                // read programEntry.getRecordingType() == RecordingType.Series
                programEntryRecordingTypeSeriesOrSingle = (programEntryRecordingType) == (com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.RecordingType.Series);
        }
        // Merges the two checks. Single: 0x1000 is set, the Series test is skipped, the flag is
        // forced true here and the card is VISIBLE. Series: 0x800 is set and the comparison yields
        // true. A null type from a null entry sets 0x800, compares false and leaves the card
        // INVISIBLE.
        if ((dirtyFlags & 0x44L) != 0) {

                if (programEntryRecordingTypeSingle) {
                        programEntryRecordingTypeSeriesOrSingle = true;
                }
            if((dirtyFlags & 0x44L) != 0) {
                if(programEntryRecordingTypeSeriesOrSingle) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }

                // read Single || Series ? View.VISIBLE : View.INVISIBLE
                cardviewVisibility = ((programEntryRecordingTypeSeriesOrSingle) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        // All views derived from the entry are written together. With a null entry the duration
        // text is " - null" from string concatenation, but the duration and time views are GONE,
        // and the progress bar gets 0 and INVISIBLE.
        if ((dirtyFlags & 0x44L) != 0) {

            this.cardview.setVisibility(cardviewVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, programEntryGetDurationFormatted);
            this.duration.setVisibility(durationVisibility);
            this.progressDuration.setProgress(programEntryProgramEntryCurrentDurationInPercent);
            this.progressDuration.setVisibility(progressDurationVisibility);
            this.time.setVisibility(durationVisibility);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            // Shows or hides the whole included layout through its root view; GONE also removes
            // the space it takes.
            this.channelTextOrLogo.getRoot().setVisibility(isChannelLogoVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            // channelDisplayName stays null when channel is null, and that null is passed to the
            // included binding.
            this.channelTextOrLogo.setChanneltext(channelDisplayName);
        }
        // 0x54 combines programEntry (0x4), timeWithDate (0x10) and full invalidation (0x40),
        // since the formatted time depends on both inputs; safeUnbox turns a null timeWithDate
        // into false.
        if ((dirtyFlags & 0x54L) != 0) {

            com.obteria.tvfellow.utils.ImageBindingAdapter.setFormattedDate(this.time, programEntry, androidx.databinding.ViewDataBinding.safeUnbox(timeWithDate), false);
        }
        // Runs the included layout's pending bindings after its channel text and visibility were
        // set in this pass.
        executeBindingsOn(channelTextOrLogo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channelTextOrLogo
        flag 1 (0x2L): isChannelLogoVisible
        flag 2 (0x4L): programEntry
        flag 3 (0x8L): channel
        flag 4 (0x10L): timeWithDate
        flag 5 (0x20L): imageBackground
        flag 6 (0x40L): null
        flag 7 (0x80L): programEntry.getName() != null
        flag 8 (0x100L): programEntry.getName() == null
        flag 9 (0x200L): !safeUnbox(isChannelLogoVisible)
        flag 10 (0x400L): safeUnbox(isChannelLogoVisible)
        flag 11 (0x800L): programEntry.getRecordingType() != Single
        flag 12 (0x1000L): programEntry.getRecordingType() == Single
        flag 13 (0x2000L): recording type neither Single nor Series
        flag 14 (0x4000L): recording type Single or Series
        flag 15 (0x8000L): programEntry.getName() != null
        flag 16 (0x10000L): programEntry.getName() == null
    flag mapping end*/
}
