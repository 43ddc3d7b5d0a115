/*
 * Turns the two variables of the programme action view into view state. Each setter stores its
 * value, sets its own dirty bit and asks for a rebind. executeBindings later takes and clears the
 * bits under the lock and redoes only the blocks those bits touch; the 0x4 bit from invalidateAll
 * forces both blocks. The setters, hasPendingBindings and executeBindings all share the dirty
 * flags, which is why every access to them is synchronized on this binding.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.com.vanek_core.BR;
import com.obteria.com.vanek_core.utils.ContextActionVisibility;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog;

/**
 * Writes actionVisibility into the visibility of each action button and of the "no permissions"
 * text, and clickListener into the buttons' click listeners. Without an actionVisibility every
 * action stays hidden.
 */
public class ProgramContextViewBindingImpl extends ProgramContextViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1..8 are the tagged views (binding_1..binding_8); the container takes slot 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearRootContainer, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ProgramContextViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for ten slots, one more than the highest index in use, with the root
        // LinearLayout in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ProgramContextViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to fields in the base constructor's order: 1 is the no-permissions text, 9 the
        // container, 7 Delete, 8 Details, 5 Record, 3 Resume, 6 Series record, 2 Watch and 4 Watch
        // channel.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            );
        // The root is kept here because the base class has no field for it. Clearing the views'
        // tags and then setting the root tag lets the binding be found again from its root view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.channelNoPermissionsText.setTag(null);
        this.textViewDelete.setTag(null);
        this.textViewDetails.setTag(null);
        this.textViewRecord.setTag(null);
        this.textViewResume.setTag(null);
        this.textViewSeriesRecord.setTag(null);
        this.textViewWatch.setTag(null);
        this.textViewWatchChannel.setTag(null);
        setRootTag(root);
        // Starts from 0x4, which both masks in executeBindings contain, so the first pass wires
        // every listener and sets every visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Routes a BR id to its setter and returns false for any other id; a value of the wrong
        // type fails the cast with a ClassCastException.
        if (BR.clickListener == variableId) {
            setClickListener((ProgramContextActionDialog.ClickListener) variable);
        }
        else if (BR.actionVisibility == variableId) {
            setActionVisibility((ContextActionVisibility) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable ProgramContextActionDialog.ClickListener ClickListener) {
        // The field is written before the dirty bit is set under the lock, so a pass that sees bit
        // 0x1 also sees the new listener.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    public void setActionVisibility(@Nullable ContextActionVisibility ActionVisibility) {
        this.mActionVisibility = ActionVisibility;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.actionVisibility);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button gives up its space in the container.
     */
    private static int visibleIf(boolean show) {
        return show ? View.VISIBLE : View.GONE;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter called during this
            // pass sets its bit again and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // clickListener is final, so the lambdas below capture the listener of this pass; a later
        // setClickListener reaches the buttons only at the next pass.
        final ProgramContextActionDialog.ClickListener clickListener = mClickListener;
        ContextActionVisibility actionVisibility = mActionVisibility;

        // Example: after only setActionVisibility the flags are 0x2, and 0x2 & 0x5 is 0, so the
        // click handlers stay as they were.
        if ((dirtyFlags & 0x5L) != 0) {
            // android:onClick="@{clickListener::xxxClicked}": no listener, no click handler
            textViewWatch.setOnClickListener(clickListener == null ? null : v -> clickListener.watchClicked(v));
            textViewResume.setOnClickListener(clickListener == null ? null : v -> clickListener.resumeClicked(v));
            textViewWatchChannel.setOnClickListener(clickListener == null ? null : v -> clickListener.watchChannelClicked(v));
            textViewRecord.setOnClickListener(clickListener == null ? null : v -> clickListener.recordClicked(v));
            textViewSeriesRecord.setOnClickListener(clickListener == null ? null : v -> clickListener.seriesRecordClicked(v));
            textViewDelete.setOnClickListener(clickListener == null ? null : v -> clickListener.deleteClicked(v));
            textViewDetails.setOnClickListener(clickListener == null ? null : v -> clickListener.detailsClicked(v));
        }
        // Runs for 0x2 or 0x4. When known is false, the && stops before any getter is called on
        // the null object, and every view, including the no-permissions text, gets GONE.
        if ((dirtyFlags & 0x6L) != 0) {
            boolean known = actionVisibility != null;
            textViewWatch.setVisibility(visibleIf(known && actionVisibility.getWatch()));
            textViewResume.setVisibility(visibleIf(known && actionVisibility.getResume()));
            textViewWatchChannel.setVisibility(visibleIf(known && actionVisibility.getWatchChannel()));
            textViewRecord.setVisibility(visibleIf(known && actionVisibility.getRecord()));
            textViewSeriesRecord.setVisibility(visibleIf(known && actionVisibility.getSeriesRecord()));
            textViewDelete.setVisibility(visibleIf(known && actionVisibility.getDelete()));
            textViewDetails.setVisibility(visibleIf(known && actionVisibility.getDetails()));
            channelNoPermissionsText.setVisibility(visibleIf(known && actionVisibility.getNoPermissions()));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): actionVisibility
        flag 2 (0x4L): null
    flag mapping end*/
}
