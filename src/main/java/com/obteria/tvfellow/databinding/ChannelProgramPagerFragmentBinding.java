/*
 * Gives typed access to the views of the channel_program_pager_fragment layout and builds
 * instances of it. The four inflate overloads and two bind overloads all end in ViewDataBinding,
 * which inflates or binds R.layout.channel_program_pager_fragment and returns the matching
 * subclass. The public final fields are filled once by the protected constructor and never change
 * afterwards.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Binding for channel_program_pager_fragment: one page of programmes per channel, the channel
 * tabs and the time toolbar.
 */
public abstract class ChannelProgramPagerFragmentBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.tabs.TabLayout tabLayout;

  /**
   * The toolbar include is held as its own binding rather than as a View, so its inner views are
   * reached through this object.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewpager;

  /**
   * _localFieldCount tells ViewDataBinding how many observed objects the subclass listens to; each
   * view argument is stored exactly as given, so the subclass decides which mapped view goes into
   * which field.
   */
  protected ChannelProgramPagerFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.tabs.TabLayout tabLayout,
      com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar,
      androidx.appcompat.widget.Toolbar toolbar,
      androidx.viewpager.widget.ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayout = tabLayout;
    this.timeToolbar = timeToolbar;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @NonNull
  public static ChannelProgramPagerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which stays null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelProgramPagerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller must add the
    // returned view itself.
    return ViewDataBinding.<ChannelProgramPagerFragmentBinding>inflateInternal(inflater, R.layout.channel_program_pager_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ChannelProgramPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChannelProgramPagerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes no parent, so the root view gets no layout parameters from a container until it is
    // added somewhere.
    return ViewDataBinding.<ChannelProgramPagerFragmentBinding>inflateInternal(inflater, R.layout.channel_program_pager_fragment, null, false, component);
  }

  public static ChannelProgramPagerFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChannelProgramPagerFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view tree inflated from this same layout; ViewDataBinding builds the subclass for
    // that layout id, and the cast narrows it to this type.
    return (ChannelProgramPagerFragmentBinding)bind(component, view, R.layout.channel_program_pager_fragment);
  }
}
