/*
 * Declares the two views of a channel's programme page, a RecyclerView and a Compose status
 * overlay, and two variables that a concrete subclass binds: a ProgramPerChannelFragment object
 * and an ObservableBoolean named showFabMenu. inflate builds program_list_page_fragment with its
 * binding, and bind wraps a page that is already inflated.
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
 * Binding for program_list_page_fragment: one channel's programme list with its status overlay.
 */
public abstract class ProgramListPageFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  /**
   * A ComposeView that hosts Compose content inside this view tree; this class sets no content on
   * it.
   */
  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  /**
   * A fragment object held as a binding variable; this binding keeps a reference to it until it is
   * replaced, or set to null, with setProgramPerChannelFragment.
   */
  @Bindable
  protected com.obteria.tvfellow.programoverview.ProgramPerChannelFragment mProgramPerChannelFragment;

  /**
   * An ObservableBoolean, so its value can change through its own set calls without another call
   * to setShowFabMenu.
   */
  @Bindable
  protected androidx.databinding.ObservableBoolean mShowFabMenu;

  /**
   * The views must be passed in this order: the list first, then the overlay.
   */
  protected ProgramListPageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      androidx.compose.ui.platform.ComposeView statusOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.programListRecyclerView = programListRecyclerView;
    this.statusOverlay = statusOverlay;
  }

  public abstract void setProgramPerChannelFragment(@Nullable com.obteria.tvfellow.programoverview.ProgramPerChannelFragment programPerChannelFragment);

  /**
   * Each getter returns the last value set, or null before any setter call.
   */
  @Nullable
  public com.obteria.tvfellow.programoverview.ProgramPerChannelFragment getProgramPerChannelFragment() {
    return mProgramPerChannelFragment;
  }

  public abstract void setShowFabMenu(@Nullable androidx.databinding.ObservableBoolean showFabMenu);

  @Nullable
  public androidx.databinding.ObservableBoolean getShowFabMenu() {
    return mShowFabMenu;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot true the page is also added to
   * root.
   */
  @NonNull
  public static ProgramListPageFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramListPageFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramListPageFragmentBinding>inflateInternal(inflater, R.layout.program_list_page_fragment, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the page is inflated detached and gets no parent layout parameters.
   */
  @NonNull
  public static ProgramListPageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramListPageFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ProgramListPageFragmentBinding>inflateInternal(inflater, R.layout.program_list_page_fragment, null, false, component);
  }

  /**
   * Wraps a view already inflated from program_list_page_fragment.
   */
  public static ProgramListPageFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgramListPageFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramListPageFragmentBinding)bind(component, view, R.layout.program_list_page_fragment);
  }
}
