/*
 * Concrete binding for channel_logo_or_text that maps three tagged views (root frame, image and
 * text) plus the frame found by id. The setters, reached directly or through setVariable, store a
 * string, set one dirty bit (0x1 text, 0x2 logo) and request a rebind; invalidateAll sets 0x4 to
 * force both. executeBindings takes and clears the flags under the lock, then sets the text when
 * 0x1 or 0x4 is set and calls ImageBindingAdapter.setLogo with the image, the logo source and the
 * text view when 0x2 or 0x4 is set.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obteria.tvfellow.R;

/**
 * channeltext goes into the name text, logosrc is loaded into the logo image, which hides the
 * name once it is there.
 */
public class ChannelLogoOrTextBindingImpl extends ChannelLogoOrTextBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The id-only frame takes slot 3, after the three tagged views in slots 0 to 2.
        sViewsWithIds.put(R.id.programOverviewLogoLayout, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public ChannelLogoOrTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are mapped: three tagged views and the frame found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ChannelLogoOrTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[3]
            );
        // Slots 0 to 2 are cast to the types the layout uses for them; a different view type there
        // would throw ClassCastException here.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; no pending work is lost, because 0x4 alone makes
                // executeBindings apply both values, null if neither setter has run yet.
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
        // Ids 4 and 17 are the ones the setters also pass to notifyPropertyChanged. The value must
        // be a String or null, else the cast throws ClassCastException; any other id changes
        // nothing and returns false.
        if (4 == variableId) {
            setChanneltext((java.lang.String) variable);
        }
        else if (17 == variableId) {
            setLogosrc((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setChanneltext(@Nullable java.lang.String Channeltext) {
        this.mChanneltext = Channeltext;
        synchronized(this) {
            // Only the text bit is set, so a pass caused by this setter alone does not call
            // setLogo.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setLogosrc(@Nullable java.lang.String Logosrc) {
        this.mLogosrc = Logosrc;
        synchronized(this) {
            // Only the logo bit is set, so a pass caused by this setter alone leaves the text
            // view's text as it is.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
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
            // Flags are copied and zeroed under the lock, so a setter running meanwhile sets its
            // bit for a later pass instead of having it cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String channeltext = mChanneltext;
        java.lang.String logosrc = mLogosrc;

        // The mask 0x5 is 0x1 or 0x4. Example: after only setLogosrc the flags are 0x2; 0x2 & 0x5
        // is 0, so the text is skipped, while 0x2 & 0x6 is 0x2 and the logo branch runs.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, channeltext);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The mask 0x6 is 0x2 or 0x4, so a change to channeltext alone never calls setLogo,
            // even though the text view is passed to it.
            com.obteria.tvfellow.utils.ImageBindingAdapter.setLogo(this.mboundView1, logosrc, this.mboundView2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): channeltext
        flag 1 (0x2L): logosrc
        flag 2 (0x4L): null
    flag mapping end*/
}
