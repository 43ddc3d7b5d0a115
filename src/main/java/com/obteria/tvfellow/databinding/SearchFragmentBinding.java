/*
 * Exposes search_fragment's CoordinatorLayout, search EditText, clear button, error TextView,
 * result RecyclerView and Toolbar as final fields. It also provides static factories that inflate
 * the layout or bind a view already inflated from it. Every factory passes
 * R.layout.search_fragment to the data binding runtime, which picks the concrete subclass. No
 * bindable variables are declared, so these fields are the only way the binding reaches the views.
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
 * Binding for search_fragment: search field with its clear button, error text and result list.
 */
public abstract class SearchFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final android.widget.EditText editTextSearch;

  @NonNull
  public final android.widget.TextView errorTextMsg;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  @NonNull
  public final android.widget.Button searchClearButton;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The subclass hands over the views after lookup, and each is stored once. The parameter order
   * here fixes the order in which the subclass must pass them.
   */
  protected SearchFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      android.widget.EditText editTextSearch,
      android.widget.TextView errorTextMsg,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      android.widget.Button searchClearButton,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.editTextSearch = editTextSearch;
    this.errorTextMsg = errorTextMsg;
    this.programListRecyclerView = programListRecyclerView;
    this.searchClearButton = searchClearButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Default-component form. With attachToRoot false, root only supplies layout parameters for
    // the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in this runtime call or in the one without a container, keyed by
    // R.layout.search_fragment.
    return ViewDataBinding.<SearchFragmentBinding>inflateInternal(inflater, R.layout.search_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no container, the view tree comes back detached.
    return ViewDataBinding.<SearchFragmentBinding>inflateInternal(inflater, R.layout.search_fragment, null, false, component);
  }

  public static SearchFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the cast assumes the view was inflated from
    // search_fragment.
    return (SearchFragmentBinding)bind(component, view, R.layout.search_fragment);
  }
}
