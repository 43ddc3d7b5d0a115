/*
 * Exposes the views of radio_entry_view as final fields and holds three layout variables: the
 * current entry, the next entry and the channel. Callers inflate or bind through the static
 * methods, which end in ViewDataBinding with R.layout.radio_entry_view, and then pass data through
 * the abstract setters that the subclass implements. The getters return only the last stored value
 * and give null before any setter has run.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Binding for radio_entry_view: one radio channel with its current and next programme.
 */
public abstract class RadioEntryViewBinding extends ViewDataBinding {
  @NonNull
  public final androidx.cardview.widget.CardView cellbackground;

  @NonNull
  public final android.widget.TextView channelName;

  @Nullable
  public final com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo;

  @NonNull
  public final android.widget.TextView headlineNext;

  @NonNull
  public final android.widget.TextView headlineNow;

  @NonNull
  public final android.widget.TextView radioProgramNameNext;

  @NonNull
  public final android.widget.TextView radioProgramNameNow;

  @NonNull
  public final android.widget.TextView timeNext;

  @NonNull
  public final android.widget.TextView timeNow;

  /**
   * Now and next use the same Epg entry type.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mEntryNow;

  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mEntryNext;

  /**
   * Its display name is what the implementation passes on to channelTextOrLogo.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  /**
   * The views arrive in alphabetical order of their ids, not in screen order, and the
   * implementation picks each one from its own slot; since most are TextViews, swapping two would
   * still compile.
   */
  protected RadioEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.cardview.widget.CardView cellbackground,
      android.widget.TextView channelName,
      com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo,
      android.widget.TextView headlineNext,
      android.widget.TextView headlineNow,
      android.widget.TextView radioProgramNameNext,
      android.widget.TextView radioProgramNameNow,
      android.widget.TextView timeNext,
      android.widget.TextView timeNow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellbackground = cellbackground;
    this.channelName = channelName;
    this.channelTextOrLogo = channelTextOrLogo;
    this.headlineNext = headlineNext;
    this.headlineNow = headlineNow;
    this.radioProgramNameNext = radioProgramNameNext;
    this.radioProgramNameNow = radioProgramNameNow;
    this.timeNext = timeNext;
    this.timeNow = timeNow;
  }

  /**
   * The subclass stores the entry, sets its own dirty bit and requests a rebind.
   */
  public abstract void setEntryNow(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg entryNow);

  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getEntryNow() {
    return mEntryNow;
  }

  public abstract void setEntryNext(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg entryNext);

  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getEntryNext() {
    return mEntryNext;
  }

  /**
   * A null channel makes the logo include receive a null channel text on the next rebind.
   */
  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  /**
   * attachToRoot true adds the inflated row to root; false only takes layout params from it.
   */
  @NonNull
  public static RadioEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadioEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RadioEntryViewBinding>inflateInternal(inflater, R.layout.radio_entry_view, root, attachToRoot, component);
  }

  @NonNull
  public static RadioEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadioEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent, so the row has no layout params until it is added to one.
    return ViewDataBinding.<RadioEntryViewBinding>inflateInternal(inflater, R.layout.radio_entry_view, null, false, component);
  }

  public static RadioEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view is expected to be the root of an inflated radio_entry_view.
   */
  @Deprecated
  public static RadioEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (RadioEntryViewBinding)bind(component, view, R.layout.radio_entry_view);
  }
}
