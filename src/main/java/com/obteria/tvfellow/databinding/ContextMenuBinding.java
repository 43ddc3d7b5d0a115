/*
 * Holds the title, message, check box and button container views of context_menu as typed fields
 * and creates the binding from a LayoutInflater or from an existing view. All six factory methods
 * end in ViewDataBinding using R.layout.context_menu; the two overloads taking a component are
 * marked deprecated and the rest pass the default component.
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
 * Base binding for context_menu: the title, message, optional check box and the button container of ContextActionMenu.
 */
public abstract class ContextMenuBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView messageText;

  @NonNull
  public final android.widget.CheckBox checkBox;

  @NonNull
  public final android.widget.LinearLayout buttonContainer;

  /**
   * The subclass passes the four views already cast from their mapped slots, and they are kept
   * unchanged for the life of the binding.
   */
  protected ContextMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView titleText, android.widget.TextView messageText, android.widget.CheckBox checkBox, android.widget.LinearLayout buttonContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.messageText = messageText;
    this.checkBox = checkBox;
    this.buttonContainer = buttonContainer;
  }

  @NonNull
  public static ContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent may return null, which the component parameter accepts.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates context_menu and creates the binding for the new tree in one step.
    return ViewDataBinding.<ContextMenuBinding>inflateInternal(inflater, R.layout.context_menu, root, attachToRoot, component);
  }

  @NonNull
  public static ContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ContextMenuBinding>inflateInternal(inflater, R.layout.context_menu, null, false, component);
  }

  public static ContextMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContextMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a tree that was inflated without this class; the cast is to the type
    // ViewDataBinding picks from the layout id.
    return (ContextMenuBinding)bind(component, view, R.layout.context_menu);
  }
}
