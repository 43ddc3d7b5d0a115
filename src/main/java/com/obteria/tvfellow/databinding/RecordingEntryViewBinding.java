/*
 * Declares the card binding for one recording. It holds public references to the card's views and
 * to the included channel logo or text binding, plus the five bindable variables. A generated
 * subclass fills these through its abstract setters and turns them into view values. The static
 * inflate and bind factories create the concrete subclass through ViewDataBinding for
 * R.layout.recording_entry_view. The overloads that take no component use DataBindingUtil's
 * default component.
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
 * Binding for recording_entry_view: one recording card of the recording lists.
 */
public abstract class RecordingEntryViewBinding extends ViewDataBinding {
  /**
   * The view fields are assigned once, in the constructor, from the slots the subclass maps. They
   * are final and marked non-null.
   */
  @NonNull
  public final androidx.cardview.widget.CardView cardview;

  /**
   * Nested binding of the included channel layout. The subclass sets this include's channel text
   * and its root view's visibility.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo;

  @NonNull
  public final android.widget.TextView durationText;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout gradientConstraintLayout;

  @NonNull
  public final android.widget.ProgressBar imageLoadingProgressbar;

  @NonNull
  public final android.widget.ImageButton programOverviewContextButton;

  @NonNull
  public final android.widget.ImageView programOverviewImageBackground;

  @NonNull
  public final android.widget.TextView programOverviewTextName;

  @NonNull
  public final android.widget.TextView programOverviewTextSubname;

  /**
   * Receives the watched share of the recording as a value from 0 to 100.
   */
  @NonNull
  public final android.widget.ProgressBar progressDuration;

  /**
   * Shows the pvrIndicatorText variable as given, null included.
   */
  @NonNull
  public final android.widget.TextView pvrIndicatorTextView;

  @NonNull
  public final android.widget.TextView seasonEpisodeText;

  @Bindable
  protected com.obteria.com.vanek_core.model.recording.Recording mProgramEntry;

  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  /**
   * A boxed Boolean, so it may be null. The subclass unboxes null as false, which hides the
   * channel include.
   */
  @Bindable
  protected java.lang.Boolean mIsChannelLogoVisible;

  /**
   * Also unboxed with null read as false before it is passed to the date formatter.
   */
  @Bindable
  protected java.lang.Boolean mTimeWithDate;

  @Bindable
  protected java.lang.String mPvrIndicatorText;

  /**
   * _localFieldCount is the number of observed local fields, which the subclass passes as 1 for
   * the channel include.
   */
  protected RecordingEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.cardview.widget.CardView cardview,
      com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo,
      android.widget.TextView durationText,
      androidx.constraintlayout.widget.ConstraintLayout gradientConstraintLayout,
      android.widget.ProgressBar imageLoadingProgressbar,
      android.widget.ImageButton programOverviewContextButton,
      android.widget.ImageView programOverviewImageBackground,
      android.widget.TextView programOverviewTextName,
      android.widget.TextView programOverviewTextSubname,
      android.widget.ProgressBar progressDuration,
      android.widget.TextView pvrIndicatorTextView,
      android.widget.TextView seasonEpisodeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardview = cardview;
    this.channelTextOrLogo = channelTextOrLogo;
    this.durationText = durationText;
    this.gradientConstraintLayout = gradientConstraintLayout;
    this.imageLoadingProgressbar = imageLoadingProgressbar;
    this.programOverviewContextButton = programOverviewContextButton;
    this.programOverviewImageBackground = programOverviewImageBackground;
    this.programOverviewTextName = programOverviewTextName;
    this.programOverviewTextSubname = programOverviewTextSubname;
    this.progressDuration = progressDuration;
    this.pvrIndicatorTextView = pvrIndicatorTextView;
    this.seasonEpisodeText = seasonEpisodeText;
  }

  /**
   * Implementations store the value, mark its dirty bit, notify observers and schedule a rebind.
   * No view changes until the next binding pass.
   */
  public abstract void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.recording.Recording programEntry);

  @Nullable
  public com.obteria.com.vanek_core.model.recording.Recording getProgramEntry() {
    // Returns the last value set, with no rebind and no copy.
    return mProgramEntry;
  }

  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  public abstract void setIsChannelLogoVisible(@Nullable java.lang.Boolean isChannelLogoVisible);

  @Nullable
  public java.lang.Boolean getIsChannelLogoVisible() {
    return mIsChannelLogoVisible;
  }

  public abstract void setTimeWithDate(@Nullable java.lang.Boolean timeWithDate);

  @Nullable
  public java.lang.Boolean getTimeWithDate() {
    return mTimeWithDate;
  }

  public abstract void setPvrIndicatorText(@Nullable java.lang.String pvrIndicatorText);

  @Nullable
  public java.lang.String getPvrIndicatorText() {
    return mPvrIndicatorText;
  }

  /**
   * With attachToRoot true, the inflated card is added to root. With false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static RecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates recording_entry_view and builds the matching binding through the
    // data binding mapper.
    return ViewDataBinding.<RecordingEntryViewBinding>inflateInternal(inflater, R.layout.recording_entry_view, root, attachToRoot, component);
  }

  @NonNull
  public static RecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card is not attached, and layout parameters from a container are not
    // applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingEntryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<RecordingEntryViewBinding>inflateInternal(inflater, R.layout.recording_entry_view, null, false, component);
  }

  /**
   * The view must have been inflated from recording_entry_view so that the mapper can bind it.
   */
  public static RecordingEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (RecordingEntryViewBinding)bind(component, view, R.layout.recording_entry_view);
  }
}
