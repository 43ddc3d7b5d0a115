/*
 * Declares the views of one programme card and five variables that a concrete subclass binds to
 * them: whether the channel logo shows, the Epg entry, its channel, whether the time carries a
 * date, and a background image string. The subclass passes the mapped views through the
 * constructor. Each variable has a getter here and an abstract setter that the subclass
 * implements. inflate builds program_entry_view_constraint with its binding, and bind wraps an
 * existing view.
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
 * Binding for program_entry_view_constraint: one programme card of the programme lists.
 */
public abstract class ProgramEntryViewConstraintBinding extends ViewDataBinding {
  @NonNull
  public final androidx.cardview.widget.CardView cardview;

  @NonNull
  public final androidx.cardview.widget.CardView cellbackground;

  /**
   * Holds the binding of a nested layout rather than a view; its views and variables are reached
   * through it.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo;

  @NonNull
  public final android.widget.TextView duration;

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
  public final android.widget.ProgressBar progressDuration;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline progressDurationGuideline;

  @NonNull
  public final android.widget.TextView pvrIndicatorTextView;

  /**
   * A LinearLayout from the layout that is named root. It is separate from the _root argument,
   * which goes to the superclass and is what getRoot returns.
   */
  @NonNull
  public final android.widget.LinearLayout root;

  @NonNull
  public final android.widget.TextView time;

  /**
   * A boxed Boolean, so besides true and false it is null until set; code that reads it must allow
   * for that.
   */
  @Bindable
  protected java.lang.Boolean mIsChannelLogoVisible;

  /**
   * Typed as ProgramEntry.Epg, so only that nested type can be set here.
   */
  @Bindable
  protected com.obteria.com.vanek_core.model.program.ProgramEntry.Epg mProgramEntry;

  @Bindable
  protected com.obteria.com.vanek_core.model.channel.ChannelData mChannel;

  @Bindable
  protected java.lang.Boolean mTimeWithDate;

  @Bindable
  protected java.lang.String mImageBackground;

  /**
   * The arguments must follow this order, which the subclass keeps when it passes the mapped
   * views.
   */
  protected ProgramEntryViewConstraintBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.cardview.widget.CardView cardview,
      androidx.cardview.widget.CardView cellbackground,
      com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding channelTextOrLogo,
      android.widget.TextView duration,
      androidx.constraintlayout.widget.ConstraintLayout gradientConstraintLayout,
      android.widget.ProgressBar imageLoadingProgressbar,
      android.widget.ImageButton programOverviewContextButton,
      android.widget.ImageView programOverviewImageBackground,
      android.widget.TextView programOverviewTextName,
      android.widget.ProgressBar progressDuration,
      androidx.constraintlayout.widget.Guideline progressDurationGuideline,
      android.widget.TextView pvrIndicatorTextView,
      android.widget.LinearLayout root,
      android.widget.TextView time) {
    // Hands the layout's root and its count of watched observable fields to the superclass before
    // the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardview = cardview;
    this.cellbackground = cellbackground;
    this.channelTextOrLogo = channelTextOrLogo;
    this.duration = duration;
    this.gradientConstraintLayout = gradientConstraintLayout;
    this.imageLoadingProgressbar = imageLoadingProgressbar;
    this.programOverviewContextButton = programOverviewContextButton;
    this.programOverviewImageBackground = programOverviewImageBackground;
    this.programOverviewTextName = programOverviewTextName;
    this.progressDuration = progressDuration;
    this.progressDurationGuideline = progressDurationGuideline;
    this.pvrIndicatorTextView = pvrIndicatorTextView;
    this.root = root;
    this.time = time;
  }

  public abstract void setIsChannelLogoVisible(@Nullable java.lang.Boolean isChannelLogoVisible);

  /**
   * Each getter returns the last value passed to its setter, or null before the first call.
   */
  @Nullable
  public java.lang.Boolean getIsChannelLogoVisible() {
    return mIsChannelLogoVisible;
  }

  public abstract void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry);

  @Nullable
  public com.obteria.com.vanek_core.model.program.ProgramEntry.Epg getProgramEntry() {
    return mProgramEntry;
  }

  public abstract void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData channel);

  @Nullable
  public com.obteria.com.vanek_core.model.channel.ChannelData getChannel() {
    return mChannel;
  }

  public abstract void setTimeWithDate(@Nullable java.lang.Boolean timeWithDate);

  @Nullable
  public java.lang.Boolean getTimeWithDate() {
    return mTimeWithDate;
  }

  public abstract void setImageBackground(@Nullable java.lang.String imageBackground);

  @Nullable
  public java.lang.String getImageBackground() {
    return mImageBackground;
  }

  /**
   * Uses DataBindingUtil's default component. With the list as root and attachToRoot false, the
   * card takes the parent's layout parameters without being added to it.
   */
  @NonNull
  public static ProgramEntryViewConstraintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramEntryViewConstraintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramEntryViewConstraintBinding>inflateInternal(inflater, R.layout.program_entry_view_constraint, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the card's root gets no parent layout parameters.
   */
  @NonNull
  public static ProgramEntryViewConstraintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramEntryViewConstraintBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ProgramEntryViewConstraintBinding>inflateInternal(inflater, R.layout.program_entry_view_constraint, null, false, component);
  }

  /**
   * Wraps a card view already inflated from program_entry_view_constraint.
   */
  public static ProgramEntryViewConstraintBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramEntryViewConstraintBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramEntryViewConstraintBinding)bind(component, view, R.layout.program_entry_view_constraint);
  }
}
