/*
 * Exposes the six views of one programme row and two bindable values, programEntry and channel,
 * along with the inflate and bind entry points for R.layout.player_program_row_view. Callers hand
 * values to the abstract setters. The subclass stores them in the protected fields that the
 * getters read, then schedules the views to be refreshed. The view fields are filled once in the
 * constructor and never change, so they can be read straight from the binding without lookups.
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
 * Binding for player_program_row_view: one programme row of the player's programme list.
 */
public abstract class PlayerProgramRowViewBinding extends ViewDataBinding {
  /**
   * Filled from the mapped layout once. Like every view field here it is final and marked
   * non-null.
   */
  @NonNull
  public final android.widget.ImageView currentPlayingChannelIndicator;

  @NonNull
  public final android.widget.TextView duration;

  @NonNull
  public final android.widget.ImageView programOverviewImageBackground;

  @NonNull
  public final android.widget.TextView programOverviewTextName;

  /**
   * Typed as a plain View, so any widget in the layout at that id fits this field.
   */
  @NonNull
  public final android.view.View selectedView;

  @NonNull
  public final android.widget.TextView time;

  /**
   * Holds the value last given to setProgramEntry, or null before any call. The subclass reads it
   * when it refreshes the name, time and duration views.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mProgramEntry;

  /**
   * Holds the value last given to setChannel, or null before any call. getChannel returns it
   * unchanged.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  /**
   * Only stores the views it is handed; which mapped slot goes to which parameter is decided by
   * the subclass.
   */
  protected PlayerProgramRowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView currentPlayingChannelIndicator,
      android.widget.TextView duration,
      android.widget.ImageView programOverviewImageBackground,
      android.widget.TextView programOverviewTextName,
      android.view.View selectedView,
      android.widget.TextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentPlayingChannelIndicator = currentPlayingChannelIndicator;
    this.duration = duration;
    this.programOverviewImageBackground = programOverviewImageBackground;
    this.programOverviewTextName = programOverviewTextName;
    this.selectedView = selectedView;
    this.time = time;
  }

  /**
   * The subclass stores the value, marks it dirty and schedules a pass, so the views change later
   * rather than during this call.
   */
  public abstract void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry);

  /**
   * Returns the stored field as is, so a value that is set but not yet bound is already visible
   * here.
   */
  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getProgramEntry() {
    return mProgramEntry;
  }

  /**
   * The subclass stores the value and raises its own dirty bit, as for programEntry.
   */
  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  @NonNull
  public static PlayerProgramRowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the row to root immediately, which a list adapter normally leaves to
    // the list itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerProgramRowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Passes R.layout.player_program_row_view to the base class, which creates
    // PlayerProgramRowViewBindingImpl for this layout.
    return ViewDataBinding.<PlayerProgramRowViewBinding>inflateInternal(inflater, R.layout.player_program_row_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerProgramRowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerProgramRowViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching; the caller must add the row's root to a view
    // itself.
    return ViewDataBinding.<PlayerProgramRowViewBinding>inflateInternal(inflater, R.layout.player_program_row_view, null, false, component);
  }

  public static PlayerProgramRowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerProgramRowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the view is bound against R.layout.player_program_row_view.
    return (PlayerProgramRowViewBinding)bind(component, view, R.layout.player_program_row_view);
  }
}
