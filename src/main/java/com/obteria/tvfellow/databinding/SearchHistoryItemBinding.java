/*
 * Exposes the search history item's delete button and text view as final fields, and offers static
 * inflate and bind entry points. The overloads without a component fetch the default component
 * from DataBindingUtil and delegate to the Deprecated forms. Those forms call into the library,
 * which creates the concrete binding for search_history_item.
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
 * Binding for search_history_item, one entry of the search history: its text and its delete button
 * (SearchHistoryItemView).
 */
public abstract class SearchHistoryItemBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the subclass's mapped view, and never reassigned.
   */
  @NonNull
  public final android.widget.ImageButton deleteButton;

  @NonNull
  public final android.widget.TextView historyText;

  /**
   * _localFieldCount is passed through to ViewDataBinding. It sizes how many observable fields the
   * binding can listen to.
   */
  protected SearchHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageButton deleteButton, android.widget.TextView historyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
    this.historyText = historyText;
  }

  @NonNull
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component, so callers don't need to pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates search_history_item under root. When attachToRoot is true, the item view is added
    // to root as well as being returned inside the binding.
    return ViewDataBinding.<SearchHistoryItemBinding>inflateInternal(inflater, R.layout.search_history_item, root, attachToRoot, component);
  }

  @NonNull
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The null parent and false mean the view is inflated detached, without layout params from any
    // parent.
    return ViewDataBinding.<SearchHistoryItemBinding>inflateInternal(inflater, R.layout.search_history_item, null, false, component);
  }

  public static SearchHistoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchHistoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from search_history_item. The library looks the
    // binding up by that layout id.
    return (SearchHistoryItemBinding)bind(component, view, R.layout.search_history_item);
  }
}
