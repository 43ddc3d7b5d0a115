/*
 * Maps Android layout resources to their data-binding classes, so that a binding object can be
 * built for a view inflated from any of 65 layouts. A call to getDataBinder turns the platform
 * layout id into a small internal number through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag and sends the call to one of two switch methods, split by that number, which
 * check the tag string and construct the binding variant it names. getLayoutId runs the other way,
 * from a tag string to a layout id, and convertBrIdToString turns a numeric binding variable id
 * into its name. collectDependencies lists the other mappers that handle layouts and variables
 * outside this module.
 */
package com.obteria.tvfellow;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.databinding.ActivityIntroBindingImpl;
import com.obteria.tvfellow.databinding.ActivityTestBindingImpl;
import com.obteria.tvfellow.databinding.AttributeItemBindingImpl;
import com.obteria.tvfellow.databinding.AttributePresenterBindingImpl;
import com.obteria.tvfellow.databinding.ChannelLogoOrTextBindingImpl;
import com.obteria.tvfellow.databinding.ChannelOrderItemBindingImpl;
import com.obteria.tvfellow.databinding.ChannelProgramPagerFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ChannellistOrderFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ConnectFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ContextMenuBindingImpl;
import com.obteria.tvfellow.databinding.CurrentProgramFragmentBindingImpl;
import com.obteria.tvfellow.databinding.DatePickerLayoutBindingImpl;
import com.obteria.tvfellow.databinding.EpgMatrixBindingImpl;
import com.obteria.tvfellow.databinding.FabButtonBindingImpl;
import com.obteria.tvfellow.databinding.FloatingActionToolbarBindingImpl;
import com.obteria.tvfellow.databinding.FloatingActionToolbarBindingLandImpl;
import com.obteria.tvfellow.databinding.FragmentIntroBindingImpl;
import com.obteria.tvfellow.databinding.ImageButtonWithTextBindingImpl;
import com.obteria.tvfellow.databinding.ImageCarouselFragmentBindingImpl;
import com.obteria.tvfellow.databinding.LaunchActivityBindingImpl;
import com.obteria.tvfellow.databinding.LoginActivityBindingImpl;
import com.obteria.tvfellow.databinding.LoginActivityZxingBindingImpl;
import com.obteria.tvfellow.databinding.ManualRecordingFragmentBindingImpl;
import com.obteria.tvfellow.databinding.MovieDetailFragmentBindingImpl;
import com.obteria.tvfellow.databinding.MovieEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.MovieOverviewFragmentBindingImpl;
import com.obteria.tvfellow.databinding.PinCodeViewBindingImpl;
import com.obteria.tvfellow.databinding.PlayerActivityBindingImpl;
import com.obteria.tvfellow.databinding.PlayerErrorOverlayBindingImpl;
import com.obteria.tvfellow.databinding.PlayerProgramEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.PlayerProgramRowViewBindingImpl;
import com.obteria.tvfellow.databinding.PlayerRecordingEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.PlayerRecordingListFragmentBindingImpl;
import com.obteria.tvfellow.databinding.PlayerSiblingFragmentAltBindingImpl;
import com.obteria.tvfellow.databinding.ProgramContextViewBindingImpl;
import com.obteria.tvfellow.databinding.ProgramDetailFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBindingImpl;
import com.obteria.tvfellow.databinding.ProgramInfoLayoutBindingImpl;
import com.obteria.tvfellow.databinding.ProgramListPageFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ProgramOverviewFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ProgramSelectionFragmentLayoutBindingImpl;
import com.obteria.tvfellow.databinding.ProgressLayoutBindingImpl;
import com.obteria.tvfellow.databinding.RadioEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.RecordingDetailFragmentBindingImpl;
import com.obteria.tvfellow.databinding.RecordingEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.RecordingOverviewFragmentBindingImpl;
import com.obteria.tvfellow.databinding.RecordingSeriesEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.RecordingSpaceEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.RemoteCompleteBindingImpl;
import com.obteria.tvfellow.databinding.RemoteCompleteBindingSw600dpLandImpl;
import com.obteria.tvfellow.databinding.RemoteCompleteBindingSw820dpLandImpl;
import com.obteria.tvfellow.databinding.RemoteControlDigitsViewBindingImpl;
import com.obteria.tvfellow.databinding.RemoteControlStreamViewBindingImpl;
import com.obteria.tvfellow.databinding.RemoteControlSwipeViewBindingImpl;
import com.obteria.tvfellow.databinding.RemoteDeviceEntryViewBindingImpl;
import com.obteria.tvfellow.databinding.RemoteDevicesFragmentBindingImpl;
import com.obteria.tvfellow.databinding.ReplayActivationBindingImpl;
import com.obteria.tvfellow.databinding.SearchFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SearchHistoryItemBindingImpl;
import com.obteria.tvfellow.databinding.SettingEntryItemBindingImpl;
import com.obteria.tvfellow.databinding.SettingsFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SettingsInformationFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SettingsMobileNetworkQualityFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SettingsParentalControlFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SettingsRecorderFragmentBindingImpl;
import com.obteria.tvfellow.databinding.SubsetCardBindingImpl;
import com.obteria.tvfellow.databinding.TimePickerLayoutBindingImpl;
import com.obteria.tvfellow.databinding.UserEntryViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bridges layout resource ids, root-view tags and binding classes for this module. All lookup
 * tables are static and filled in static initializers, so every instance shares them and an
 * instance holds no state of its own. Each incoming layout id passes through
 * INTERNAL_LAYOUT_ID_LOOKUP, then the tag string is matched against literal names such as
 * "layout/epg_matrix_0" to pick a concrete binding class. A tag that matches no variant of a known
 * layout raises IllegalArgumentException. A layout that is not known at all yields null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout numbers are dense and start at 1, one per layout file name, in the same order
   * as the imports and the switch cases. The value 0 is kept free because SparseIntArray.get
   * returns 0 for a key it lacks, and getDataBinder reads 0 as "not handled here". A new layout
   * needs a new constant, a put in the static block, a switch case, and a tag entry in
   * InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYINTRO = 1;

  private static final int LAYOUT_ACTIVITYTEST = 2;

  private static final int LAYOUT_ATTRIBUTEITEM = 3;

  private static final int LAYOUT_ATTRIBUTEPRESENTER = 4;

  private static final int LAYOUT_CHANNELLOGOORTEXT = 5;

  private static final int LAYOUT_CHANNELORDERITEM = 6;

  private static final int LAYOUT_CHANNELPROGRAMPAGERFRAGMENT = 7;

  private static final int LAYOUT_CHANNELLISTORDERFRAGMENT = 8;

  private static final int LAYOUT_CONNECTFRAGMENT = 9;

  private static final int LAYOUT_CONTEXTMENU = 10;

  private static final int LAYOUT_CURRENTPROGRAMFRAGMENT = 11;

  private static final int LAYOUT_DATEPICKERLAYOUT = 12;

  private static final int LAYOUT_EPGMATRIX = 13;

  private static final int LAYOUT_FABBUTTON = 14;

  /**
   * One internal number covers both floating_action_toolbar variants, the default and the
   * landscape one. The switch case tells them apart only by the tag string.
   */
  private static final int LAYOUT_FLOATINGACTIONTOOLBAR = 15;

  private static final int LAYOUT_FRAGMENTINTRO = 16;

  private static final int LAYOUT_IMAGEBUTTONWITHTEXT = 17;

  private static final int LAYOUT_IMAGECAROUSELFRAGMENT = 18;

  /**
   * Numbers run in alphabetical order of layout name, so adding a layout in the middle would shift
   * every later constant and the split between the two switch methods.
   */
  private static final int LAYOUT_LAUNCHACTIVITY = 19;

  private static final int LAYOUT_LOGINACTIVITY = 20;

  private static final int LAYOUT_LOGINACTIVITYZXING = 21;

  private static final int LAYOUT_MANUALRECORDINGFRAGMENT = 22;

  private static final int LAYOUT_MOVIEDETAILFRAGMENT = 23;

  private static final int LAYOUT_MOVIEENTRYVIEW = 24;

  private static final int LAYOUT_MOVIEOVERVIEWFRAGMENT = 25;

  private static final int LAYOUT_PINCODEVIEW = 26;

  private static final int LAYOUT_PLAYERACTIVITY = 27;

  private static final int LAYOUT_PLAYERERROROVERLAY = 28;

  private static final int LAYOUT_PLAYERPROGRAMENTRYVIEW = 29;

  private static final int LAYOUT_PLAYERPROGRAMROWVIEW = 30;

  private static final int LAYOUT_PLAYERRECORDINGENTRYVIEW = 31;

  private static final int LAYOUT_PLAYERRECORDINGLISTFRAGMENT = 32;

  private static final int LAYOUT_PLAYERSIBLINGFRAGMENTALT = 33;

  private static final int LAYOUT_PROGRAMCONTEXTVIEW = 34;

  private static final int LAYOUT_PROGRAMDETAILFRAGMENT = 35;

  private static final int LAYOUT_PROGRAMENTRYVIEWCONSTRAINT = 36;

  private static final int LAYOUT_PROGRAMINFOLAYOUT = 37;

  private static final int LAYOUT_PROGRAMLISTPAGEFRAGMENT = 38;

  private static final int LAYOUT_PROGRAMOVERVIEWFRAGMENT = 39;

  private static final int LAYOUT_PROGRAMSELECTIONFRAGMENTLAYOUT = 40;

  private static final int LAYOUT_PROGRESSLAYOUT = 41;

  private static final int LAYOUT_RADIOENTRYVIEW = 42;

  private static final int LAYOUT_RECORDINGDETAILFRAGMENT = 43;

  private static final int LAYOUT_RECORDINGENTRYVIEW = 44;

  private static final int LAYOUT_RECORDINGOVERVIEWFRAGMENT = 45;

  private static final int LAYOUT_RECORDINGSERIESENTRYVIEW = 46;

  private static final int LAYOUT_RECORDINGSPACEENTRYVIEW = 47;

  /**
   * One number covers three remote_complete variants: the default folder and two smallest-width
   * landscape folders. Their case in internalGetViewDataBinding0 tests all three tags.
   */
  private static final int LAYOUT_REMOTECOMPLETE = 48;

  private static final int LAYOUT_REMOTECONTROLDIGITSVIEW = 49;

  /**
   * The value 50 is the highest number that internalGetViewDataBinding0 handles, since (50 - 1) /
   * 50 = 0 in getDataBinder.
   */
  private static final int LAYOUT_REMOTECONTROLSTREAMVIEW = 50;

  /**
   * The value 51 is the lowest number sent to internalGetViewDataBinding1, since (51 - 1) / 50 = 1
   * in getDataBinder.
   */
  private static final int LAYOUT_REMOTECONTROLSWIPEVIEW = 51;

  private static final int LAYOUT_REMOTEDEVICEENTRYVIEW = 52;

  private static final int LAYOUT_REMOTEDEVICESFRAGMENT = 53;

  private static final int LAYOUT_REPLAYACTIVATION = 54;

  private static final int LAYOUT_SEARCHFRAGMENT = 55;

  private static final int LAYOUT_SEARCHHISTORYITEM = 56;

  private static final int LAYOUT_SETTINGENTRYITEM = 57;

  private static final int LAYOUT_SETTINGSFRAGMENT = 58;

  private static final int LAYOUT_SETTINGSINFORMATIONFRAGMENT = 59;

  private static final int LAYOUT_SETTINGSMOBILENETWORKQUALITYFRAGMENT = 60;

  private static final int LAYOUT_SETTINGSPARENTALCONTROLFRAGMENT = 61;

  private static final int LAYOUT_SETTINGSRECORDERFRAGMENT = 62;

  private static final int LAYOUT_SUBSETCARD = 63;

  private static final int LAYOUT_TIMEPICKERLAYOUT = 64;

  /**
   * This is the highest internal number. It equals the initial capacity of
   * INTERNAL_LAYOUT_ID_LOOKUP, which holds one key per layout.
   */
  private static final int LAYOUT_USERENTRYVIEW = 65;

  /**
   * Keyed by R.layout resource id and valued by the internal number above. Resource ids are large
   * and not contiguous, so this table turns them into the dense 1..65 range that the switch
   * statements use. The capacity of 65 matches the number of puts in the static block, so no
   * entries are added at run time.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(65);

  static {
    // Runs once when the class is initialized, before any getDataBinder call can read the table.
    // Each put pairs one layout resource with its constant. A layout left out here would make
    // getDataBinder return null for it even if it had a switch case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_intro, LAYOUT_ACTIVITYINTRO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test, LAYOUT_ACTIVITYTEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attribute_item, LAYOUT_ATTRIBUTEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attribute_presenter, LAYOUT_ATTRIBUTEPRESENTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_logo_or_text, LAYOUT_CHANNELLOGOORTEXT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_order_item, LAYOUT_CHANNELORDERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_program_pager_fragment, LAYOUT_CHANNELPROGRAMPAGERFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channellist_order_fragment, LAYOUT_CHANNELLISTORDERFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_fragment, LAYOUT_CONNECTFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.context_menu, LAYOUT_CONTEXTMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.current_program_fragment, LAYOUT_CURRENTPROGRAMFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.date_picker_layout, LAYOUT_DATEPICKERLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.epg_matrix, LAYOUT_EPGMATRIX);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fab_button, LAYOUT_FABBUTTON);
        // Only one put is needed although two toolbar variants exist, because they share a single
        // resource id. The folder qualifier shows up only in the root view's tag.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floating_action_toolbar, LAYOUT_FLOATINGACTIONTOOLBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_intro, LAYOUT_FRAGMENTINTRO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.image_button_with_text, LAYOUT_IMAGEBUTTONWITHTEXT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.image_carousel_fragment, LAYOUT_IMAGECAROUSELFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.launch_activity, LAYOUT_LAUNCHACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_activity, LAYOUT_LOGINACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_activity_zxing, LAYOUT_LOGINACTIVITYZXING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.manual_recording_fragment, LAYOUT_MANUALRECORDINGFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_detail_fragment, LAYOUT_MOVIEDETAILFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_entry_view, LAYOUT_MOVIEENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_overview_fragment, LAYOUT_MOVIEOVERVIEWFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pin_code_view, LAYOUT_PINCODEVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity, LAYOUT_PLAYERACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_error_overlay, LAYOUT_PLAYERERROROVERLAY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_program_entry_view, LAYOUT_PLAYERPROGRAMENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_program_row_view, LAYOUT_PLAYERPROGRAMROWVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_recording_entry_view, LAYOUT_PLAYERRECORDINGENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_recording_list_fragment, LAYOUT_PLAYERRECORDINGLISTFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_sibling_fragment_alt, LAYOUT_PLAYERSIBLINGFRAGMENTALT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_context_view, LAYOUT_PROGRAMCONTEXTVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_detail_fragment, LAYOUT_PROGRAMDETAILFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_entry_view_constraint, LAYOUT_PROGRAMENTRYVIEWCONSTRAINT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_info_layout, LAYOUT_PROGRAMINFOLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_list_page_fragment, LAYOUT_PROGRAMLISTPAGEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_overview_fragment, LAYOUT_PROGRAMOVERVIEWFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_selection_fragment_layout, LAYOUT_PROGRAMSELECTIONFRAGMENTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.progress_layout, LAYOUT_PROGRESSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.radio_entry_view, LAYOUT_RADIOENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_detail_fragment, LAYOUT_RECORDINGDETAILFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_entry_view, LAYOUT_RECORDINGENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_overview_fragment, LAYOUT_RECORDINGOVERVIEWFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_series_entry_view, LAYOUT_RECORDINGSERIESENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_space_entry_view, LAYOUT_RECORDINGSPACEENTRYVIEW);
        // A single resource id stands for all three remote_complete variants. Choosing among them
        // is left to the tag comparison in the switch case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_complete, LAYOUT_REMOTECOMPLETE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_control_digits_view, LAYOUT_REMOTECONTROLDIGITSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_control_stream_view, LAYOUT_REMOTECONTROLSTREAMVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_control_swipe_view, LAYOUT_REMOTECONTROLSWIPEVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_device_entry_view, LAYOUT_REMOTEDEVICEENTRYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_devices_fragment, LAYOUT_REMOTEDEVICESFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.replay_activation, LAYOUT_REPLAYACTIVATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_fragment, LAYOUT_SEARCHFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_history_item, LAYOUT_SEARCHHISTORYITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_entry_item, LAYOUT_SETTINGENTRYITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_information_fragment, LAYOUT_SETTINGSINFORMATIONFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_mobile_network_quality_fragment, LAYOUT_SETTINGSMOBILENETWORKQUALITYFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_parental_control_fragment, LAYOUT_SETTINGSPARENTALCONTROLFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_recorder_fragment, LAYOUT_SETTINGSRECORDERFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subset_card, LAYOUT_SUBSETCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_picker_layout, LAYOUT_TIMEPICKERLAYOUT);
        // This is the last of the 65 entries. Together the puts cover every LAYOUT_ constant
        // exactly once, so no two resource ids map to the same internal number.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_entry_view, LAYOUT_USERENTRYVIEW);
  }

  /**
   * Builds bindings for internal numbers 1 to 50. getDataBinder routes here when (internalId - 1)
   * / 50 is 0. The tag passed in is already checked to be non-null. Each case returns a new
   * binding or throws, so the trailing null is reached only for a number outside this range.
   */
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // Switches on the internal number rather than the resource id, because the numbers are
    // compile-time constants while R.layout values come from the resource table.
    switch(internalId) {
      case  LAYOUT_ACTIVITYINTRO: {
        // The tag is the root view's tag, written as folder/name_index. Comparing from the literal
        // side means a non-String tag object just fails to match instead of throwing a
        // ClassCastException. Example: a view inflated from activity_intro carries
        // "layout/activity_intro_0", which passes this test, and an ActivityIntroBindingImpl is
        // built around it.
        if ("layout/activity_intro_0".equals(tag)) {
          return new ActivityIntroBindingImpl(component, view);
        }
        // A tag that fails to match means the view was not inflated from the expected data-binding
        // layout, or its tag was replaced. The message adds the received value by string
        // concatenation, so any tag object is shown through its string form.
        throw new IllegalArgumentException("The tag for activity_intro is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYTEST: {
        if ("layout/activity_test_0".equals(tag)) {
          return new ActivityTestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_test is invalid. Received: " + tag);
      }
      case  LAYOUT_ATTRIBUTEITEM: {
        if ("layout/attribute_item_0".equals(tag)) {
          return new AttributeItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for attribute_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ATTRIBUTEPRESENTER: {
        if ("layout/attribute_presenter_0".equals(tag)) {
          return new AttributePresenterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for attribute_presenter is invalid. Received: " + tag);
      }
      case  LAYOUT_CHANNELLOGOORTEXT: {
        if ("layout/channel_logo_or_text_0".equals(tag)) {
          return new ChannelLogoOrTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for channel_logo_or_text is invalid. Received: " + tag);
      }
      case  LAYOUT_CHANNELORDERITEM: {
        if ("layout/channel_order_item_0".equals(tag)) {
          return new ChannelOrderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for channel_order_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CHANNELPROGRAMPAGERFRAGMENT: {
        if ("layout/channel_program_pager_fragment_0".equals(tag)) {
          return new ChannelProgramPagerFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for channel_program_pager_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_CHANNELLISTORDERFRAGMENT: {
        if ("layout/channellist_order_fragment_0".equals(tag)) {
          return new ChannellistOrderFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for channellist_order_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_CONNECTFRAGMENT: {
        if ("layout/connect_fragment_0".equals(tag)) {
          return new ConnectFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for connect_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_CONTEXTMENU: {
        if ("layout/context_menu_0".equals(tag)) {
          return new ContextMenuBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for context_menu is invalid. Received: " + tag);
      }
      case  LAYOUT_CURRENTPROGRAMFRAGMENT: {
        if ("layout/current_program_fragment_0".equals(tag)) {
          return new CurrentProgramFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for current_program_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_DATEPICKERLAYOUT: {
        if ("layout/date_picker_layout_0".equals(tag)) {
          return new DatePickerLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for date_picker_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_EPGMATRIX: {
        if ("layout/epg_matrix_0".equals(tag)) {
          return new EpgMatrixBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for epg_matrix is invalid. Received: " + tag);
      }
      case  LAYOUT_FABBUTTON: {
        if ("layout/fab_button_0".equals(tag)) {
          return new FabButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fab_button is invalid. Received: " + tag);
      }
      case  LAYOUT_FLOATINGACTIONTOOLBAR: {
        // The landscape folder variant is tested first. Because the two toolbar tags differ in
        // their folder prefix, at most one of them can match, so the order of the tests does not
        // change which class is built.
        if ("layout-land/floating_action_toolbar_0".equals(tag)) {
          return new FloatingActionToolbarBindingLandImpl(component, view);
        }
        // The default-folder tag builds the portrait-style binding class. Both branches hand over
        // the same component and view.
        if ("layout/floating_action_toolbar_0".equals(tag)) {
          return new FloatingActionToolbarBindingImpl(component, view);
        }
        // This is reached when the tag names neither toolbar folder, for example a tag from
        // another layout set on this root view.
        throw new IllegalArgumentException("The tag for floating_action_toolbar is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINTRO: {
        if ("layout/fragment_intro_0".equals(tag)) {
          return new FragmentIntroBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_intro is invalid. Received: " + tag);
      }
      case  LAYOUT_IMAGEBUTTONWITHTEXT: {
        if ("layout/image_button_with_text_0".equals(tag)) {
          return new ImageButtonWithTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for image_button_with_text is invalid. Received: " + tag);
      }
      case  LAYOUT_IMAGECAROUSELFRAGMENT: {
        if ("layout/image_carousel_fragment_0".equals(tag)) {
          return new ImageCarouselFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for image_carousel_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_LAUNCHACTIVITY: {
        if ("layout/launch_activity_0".equals(tag)) {
          return new LaunchActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for launch_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_LOGINACTIVITY: {
        if ("layout/login_activity_0".equals(tag)) {
          return new LoginActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for login_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_LOGINACTIVITYZXING: {
        if ("layout/login_activity_zxing_0".equals(tag)) {
          return new LoginActivityZxingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for login_activity_zxing is invalid. Received: " + tag);
      }
      case  LAYOUT_MANUALRECORDINGFRAGMENT: {
        if ("layout/manual_recording_fragment_0".equals(tag)) {
          return new ManualRecordingFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for manual_recording_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MOVIEDETAILFRAGMENT: {
        if ("layout/movie_detail_fragment_0".equals(tag)) {
          return new MovieDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for movie_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MOVIEENTRYVIEW: {
        if ("layout/movie_entry_view_0".equals(tag)) {
          return new MovieEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for movie_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_MOVIEOVERVIEWFRAGMENT: {
        if ("layout/movie_overview_fragment_0".equals(tag)) {
          return new MovieOverviewFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for movie_overview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PINCODEVIEW: {
        if ("layout/pin_code_view_0".equals(tag)) {
          return new PinCodeViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pin_code_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERACTIVITY: {
        if ("layout/player_activity_0".equals(tag)) {
          return new PlayerActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERERROROVERLAY: {
        if ("layout/player_error_overlay_0".equals(tag)) {
          return new PlayerErrorOverlayBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_error_overlay is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERPROGRAMENTRYVIEW: {
        if ("layout/player_program_entry_view_0".equals(tag)) {
          return new PlayerProgramEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_program_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERPROGRAMROWVIEW: {
        if ("layout/player_program_row_view_0".equals(tag)) {
          return new PlayerProgramRowViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_program_row_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERRECORDINGENTRYVIEW: {
        if ("layout/player_recording_entry_view_0".equals(tag)) {
          return new PlayerRecordingEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_recording_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERRECORDINGLISTFRAGMENT: {
        if ("layout/player_recording_list_fragment_0".equals(tag)) {
          return new PlayerRecordingListFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_recording_list_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PLAYERSIBLINGFRAGMENTALT: {
        if ("layout/player_sibling_fragment_alt_0".equals(tag)) {
          return new PlayerSiblingFragmentAltBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for player_sibling_fragment_alt is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMCONTEXTVIEW: {
        if ("layout/program_context_view_0".equals(tag)) {
          return new ProgramContextViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_context_view is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMDETAILFRAGMENT: {
        if ("layout/program_detail_fragment_0".equals(tag)) {
          return new ProgramDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMENTRYVIEWCONSTRAINT: {
        if ("layout/program_entry_view_constraint_0".equals(tag)) {
          return new ProgramEntryViewConstraintBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_entry_view_constraint is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMINFOLAYOUT: {
        if ("layout/program_info_layout_0".equals(tag)) {
          return new ProgramInfoLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_info_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMLISTPAGEFRAGMENT: {
        if ("layout/program_list_page_fragment_0".equals(tag)) {
          return new ProgramListPageFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_list_page_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMOVERVIEWFRAGMENT: {
        if ("layout/program_overview_fragment_0".equals(tag)) {
          return new ProgramOverviewFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_overview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRAMSELECTIONFRAGMENTLAYOUT: {
        if ("layout/program_selection_fragment_layout_0".equals(tag)) {
          return new ProgramSelectionFragmentLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for program_selection_fragment_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_PROGRESSLAYOUT: {
        if ("layout/progress_layout_0".equals(tag)) {
          return new ProgressLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for progress_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_RADIOENTRYVIEW: {
        if ("layout/radio_entry_view_0".equals(tag)) {
          return new RadioEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for radio_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_RECORDINGDETAILFRAGMENT: {
        if ("layout/recording_detail_fragment_0".equals(tag)) {
          return new RecordingDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recording_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_RECORDINGENTRYVIEW: {
        if ("layout/recording_entry_view_0".equals(tag)) {
          return new RecordingEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recording_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_RECORDINGOVERVIEWFRAGMENT: {
        if ("layout/recording_overview_fragment_0".equals(tag)) {
          return new RecordingOverviewFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recording_overview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_RECORDINGSERIESENTRYVIEW: {
        if ("layout/recording_series_entry_view_0".equals(tag)) {
          return new RecordingSeriesEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recording_series_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_RECORDINGSPACEENTRYVIEW: {
        if ("layout/recording_space_entry_view_0".equals(tag)) {
          return new RecordingSpaceEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recording_space_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_REMOTECOMPLETE: {
        // The first of three tests for remote_complete. The sw600dp landscape tag picks the
        // Sw600dpLand binding. Example: a view tagged "layout-sw600dp-land/remote_complete_0"
        // never reaches the later tests.
        if ("layout-sw600dp-land/remote_complete_0".equals(tag)) {
          return new RemoteCompleteBindingSw600dpLandImpl(component, view);
        }
        // The default-folder variant. It is tested between the two qualified ones, which is
        // harmless because each tag string can equal only one literal.
        if ("layout/remote_complete_0".equals(tag)) {
          return new RemoteCompleteBindingImpl(component, view);
        }
        // The sw820dp landscape variant gets its own binding class, separate from the sw600dp one,
        // although both arrive under the same internal number 48.
        if ("layout-sw820dp-land/remote_complete_0".equals(tag)) {
          return new RemoteCompleteBindingSw820dpLandImpl(component, view);
        }
        // Thrown only after all three remote_complete tags have failed to match. One of the three
        // must be present for a valid view of this layout.
        throw new IllegalArgumentException("The tag for remote_complete is invalid. Received: " + tag);
      }
      case  LAYOUT_REMOTECONTROLDIGITSVIEW: {
        if ("layout/remote_control_digits_view_0".equals(tag)) {
          return new RemoteControlDigitsViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for remote_control_digits_view is invalid. Received: " + tag);
      }
      case  LAYOUT_REMOTECONTROLSTREAMVIEW: {
        // Number 50 is the last case in this method. Any number above it belongs to
        // internalGetViewDataBinding1.
        if ("layout/remote_control_stream_view_0".equals(tag)) {
          return new RemoteControlStreamViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for remote_control_stream_view is invalid. Received: " + tag);
      }
    }
    // This line is reached only when internalId has no case here. getDataBinder never passes such
    // a number, because it routes 1 to 50 here and only those numbers have cases.
    return null;
  }

  /**
   * Builds bindings for internal numbers 51 to 65, where (internalId - 1) / 50 equals 1. It
   * follows the same pattern as internalGetViewDataBinding0: match the tag or throw. Splitting the
   * cases over two methods keeps each switch smaller. Any layouts added after number 100 would
   * need a third method and a new case in getDataBinder.
   */
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      // This is the first case of this method. It receives number 51, which getDataBinder sends
      // here because (51 - 1) / 50 = 1.
      case  LAYOUT_REMOTECONTROLSWIPEVIEW: {
        if ("layout/remote_control_swipe_view_0".equals(tag)) {
          return new RemoteControlSwipeViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for remote_control_swipe_view is invalid. Received: " + tag);
      }
      case  LAYOUT_REMOTEDEVICEENTRYVIEW: {
        if ("layout/remote_device_entry_view_0".equals(tag)) {
          return new RemoteDeviceEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for remote_device_entry_view is invalid. Received: " + tag);
      }
      case  LAYOUT_REMOTEDEVICESFRAGMENT: {
        if ("layout/remote_devices_fragment_0".equals(tag)) {
          return new RemoteDevicesFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for remote_devices_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_REPLAYACTIVATION: {
        if ("layout/replay_activation_0".equals(tag)) {
          return new ReplayActivationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for replay_activation is invalid. Received: " + tag);
      }
      // Every layout in this method has exactly one tag variant, so each case makes one comparison
      // before throwing.
      case  LAYOUT_SEARCHFRAGMENT: {
        if ("layout/search_fragment_0".equals(tag)) {
          return new SearchFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHHISTORYITEM: {
        if ("layout/search_history_item_0".equals(tag)) {
          return new SearchHistoryItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_history_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGENTRYITEM: {
        if ("layout/setting_entry_item_0".equals(tag)) {
          return new SettingEntryItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for setting_entry_item is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGSFRAGMENT: {
        if ("layout/settings_fragment_0".equals(tag)) {
          return new SettingsFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGSINFORMATIONFRAGMENT: {
        if ("layout/settings_information_fragment_0".equals(tag)) {
          return new SettingsInformationFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for settings_information_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGSMOBILENETWORKQUALITYFRAGMENT: {
        if ("layout/settings_mobile_network_quality_fragment_0".equals(tag)) {
          return new SettingsMobileNetworkQualityFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for settings_mobile_network_quality_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGSPARENTALCONTROLFRAGMENT: {
        if ("layout/settings_parental_control_fragment_0".equals(tag)) {
          return new SettingsParentalControlFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for settings_parental_control_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGSRECORDERFRAGMENT: {
        if ("layout/settings_recorder_fragment_0".equals(tag)) {
          return new SettingsRecorderFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for settings_recorder_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SUBSETCARD: {
        if ("layout/subset_card_0".equals(tag)) {
          return new SubsetCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for subset_card is invalid. Received: " + tag);
      }
      case  LAYOUT_TIMEPICKERLAYOUT: {
        if ("layout/time_picker_layout_0".equals(tag)) {
          return new TimePickerLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for time_picker_layout is invalid. Received: " + tag);
      }
      // Number 65 is the highest internal number, so this is the last case any current layout can
      // reach.
      case  LAYOUT_USERENTRYVIEW: {
        if ("layout/user_entry_view_0".equals(tag)) {
          return new UserEntryViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for user_entry_view is invalid. Received: " + tag);
      }
    }
    // This is unreachable for numbers 51 to 65, since each of them has a case above that returns
    // or throws.
    return null;
  }

  /**
   * Main entry point that returns the binding for a view inflated from the layout layoutId. It
   * maps the resource id to an internal number and requires a non-null tag. It then uses (number -
   * 1) / 50 to choose a switch method. Example: R.layout.remote_complete maps to 48, and (48 - 1)
   * / 50 = 0, so internalGetViewDataBinding0 runs and the tag picks one of three classes. A layout
   * id not in the table yields null, which tells the caller that this mapper does not handle that
   * layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so an unknown layout id gives 0 here rather
    // than an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive numbers are valid internal ids. An unknown layout id (0) skips the tag check
    // and falls through to return null.
    if(localizedLayoutId > 0) {
      // The tag is read once and passed down, so the switch methods compare the same object that
      // was checked for null.
      final Object tag = view.getTag();
      // A data-binding root view must carry its folder/name tag. Without it no variant can be
      // chosen, so the call fails here before any switch is tried.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Integer division groups internal numbers in blocks of 50, with the -1 making 50 fall in
      // the first block. Example: 1 → 0, 50 → 0, 51 → 1, 65 → 1. Numbers above 100 would give 2 or
      // more, match no case, and fall through to return null.
      switch((localizedLayoutId-1)/50) {
        // Block 0 covers internal numbers 1 to 50, from activity_intro through
        // remote_control_stream_view.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Block 1 covers internal numbers 51 to 65, from remote_control_swipe_view through
        // user_entry_view.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for any layout id that is not in INTERNAL_LAYOUT_ID_LOOKUP. Each known id instead
    // returns a binding or throws inside the switch methods.
    return null;
  }

  /**
   * Overload for a layout whose inflation yields several root views. It reads the tag of the first
   * view only. It returns null when the array is null or empty, when the layout is unknown, and
   * also after a successful tag check, because no layout here has a case in this method. It throws
   * only when a known layout's first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards the views[0] access below: a null or empty array returns at once and never reaches
    // the layout table.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same resource-to-internal lookup as the single-view overload, so an unknown id
    // again gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. Tags on the remaining views in the array are not
      // examined by this method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so callers of this overload always get null from
    // this mapper.
    return null;
  }

  /**
   * Reverse lookup from a root-view tag string to its R.layout id. It returns 0 for a null tag or
   * a tag that is not in InnerLayoutIdLookup. Several tags can give the same id. For example, all
   * three remote_complete tags return R.layout.remote_complete, since the folder qualifier is
   * dropped in the mapping.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched. Accessing sKeys is what triggers
    // initialization of InnerLayoutIdLookup, so returning early here means that initialization
    // does not happen for this call.
    if (tag == null) {
      return 0;
    }
    // HashMap.get gives null for an unknown tag. The value is read as an Integer so that null can
    // be told apart before unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw a NullPointerException, so the null case is turned into
    // 0 first. 0 is the same "not found" value that getDataBinder's lookup uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric binding variable id into its name using InnerBrLookup. Ids 0 to 37 return a
   * name. Any other id returns null, since SparseArray.get gives null for a missing key and the
   * value is passed through unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call here initializes InnerBrLookup and fills its 38 entries. Later calls only
    // read the array.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers for other modules whose layouts and variables this one does not handle. A
   * fresh list and fresh mapper instances are built on each call, with the base-adapters mapper
   * first and the vanek_core mapper second.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two add calls below, so the list does not grow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // This is the mapper from the androidx data-binding base adapters library, which covers the
    // library's own binding ids and layouts.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // This mapper comes from the vanek_core package. Layout and variable lookups that this class
    // answers with null or 0 can be handled by it instead.
    result.add(new com.obteria.com.vanek_core.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the table from binding variable ids to names in its own nested class. Its static block
   * runs only when sKeys is first read through convertBrIdToString, not when the outer class is
   * loaded.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 38 matches the puts below, which fill the keys 0 to 37 with no gaps.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(38);

    static {
      // Id 0 is the "_all" entry. It comes first, and the variable names follow in alphabetical
      // order from id 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "actionVisibility");
      sKeys.put(2, "buttonText");
      sKeys.put(3, "channel");
      sKeys.put(4, "channeltext");
      sKeys.put(5, "clickListener");
      sKeys.put(6, "device");
      sKeys.put(7, "entryNext");
      sKeys.put(8, "entryNow");
      sKeys.put(9, "epgMatrixFragment");
      sKeys.put(10, "fragment");
      sKeys.put(11, "imageBackground");
      sKeys.put(12, "isChannelLogoVisible");
      sKeys.put(13, "item");
      sKeys.put(14, "localization");
      sKeys.put(15, "logoSizeHeight");
      sKeys.put(16, "logoSizeWidth");
      sKeys.put(17, "logosrc");
      sKeys.put(18, "movie");
      // Names are stored exactly as declared, so convertBrIdToString(19) returns this spelling and
      // nothing else.
      sKeys.put(19, "paretal_control_error");
      sKeys.put(20, "programEntry");
      sKeys.put(21, "programOverviewFragment");
      sKeys.put(22, "programPerChannelFragment");
      sKeys.put(23, "pvrIndicatorText");
      sKeys.put(24, "resource");
      sKeys.put(25, "resourceId");
      sKeys.put(26, "rights");
      sKeys.put(27, "scaleTypeValue");
      sKeys.put(28, "series");
      sKeys.put(29, "showFabMenu");
      sKeys.put(30, "showProgressOverlay");
      sKeys.put(31, "status");
      sKeys.put(32, "svm");
      sKeys.put(33, "throwable");
      sKeys.put(34, "timeListener");
      sKeys.put(35, "timeWithDate");
      sKeys.put(36, "user");
      // This is the last entry. Its id of 37 is the highest key, so 38 or above returns null from
      // convertBrIdToString.
      sKeys.put(37, "viewmodel");
    }
  }

  /**
   * Maps every valid root-view tag string to its layout resource id for getLayoutId. It has more
   * entries than there are layouts, because layouts with folder-qualified variants get one entry
   * per tag. Like InnerBrLookup, it is filled on first access.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 68 tags in total: 65 layouts, plus one extra tag for the landscape floating_action_toolbar
     * and two extra for the qualified remote_complete variants.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(68);

    static {
      // Each key has the same folder/name_index form that the switch methods compare against. A
      // tag added there should also be added here, or getLayoutId will return 0 for it.
      sKeys.put("layout/activity_intro_0", R.layout.activity_intro);
      sKeys.put("layout/activity_test_0", R.layout.activity_test);
      sKeys.put("layout/attribute_item_0", R.layout.attribute_item);
      sKeys.put("layout/attribute_presenter_0", R.layout.attribute_presenter);
      sKeys.put("layout/channel_logo_or_text_0", R.layout.channel_logo_or_text);
      sKeys.put("layout/channel_order_item_0", R.layout.channel_order_item);
      sKeys.put("layout/channel_program_pager_fragment_0", R.layout.channel_program_pager_fragment);
      sKeys.put("layout/channellist_order_fragment_0", R.layout.channellist_order_fragment);
      sKeys.put("layout/connect_fragment_0", R.layout.connect_fragment);
      sKeys.put("layout/context_menu_0", R.layout.context_menu);
      sKeys.put("layout/current_program_fragment_0", R.layout.current_program_fragment);
      sKeys.put("layout/date_picker_layout_0", R.layout.date_picker_layout);
      sKeys.put("layout/epg_matrix_0", R.layout.epg_matrix);
      sKeys.put("layout/fab_button_0", R.layout.fab_button);
      // Both toolbar tags map to the same resource id, so getLayoutId cannot tell portrait from
      // landscape. Only getDataBinder's tag test keeps them apart.
      sKeys.put("layout-land/floating_action_toolbar_0", R.layout.floating_action_toolbar);
      // This default-folder key is distinct from the landscape key above, so neither put replaces
      // the other in the HashMap.
      sKeys.put("layout/floating_action_toolbar_0", R.layout.floating_action_toolbar);
      sKeys.put("layout/fragment_intro_0", R.layout.fragment_intro);
      sKeys.put("layout/image_button_with_text_0", R.layout.image_button_with_text);
      sKeys.put("layout/image_carousel_fragment_0", R.layout.image_carousel_fragment);
      sKeys.put("layout/launch_activity_0", R.layout.launch_activity);
      sKeys.put("layout/login_activity_0", R.layout.login_activity);
      sKeys.put("layout/login_activity_zxing_0", R.layout.login_activity_zxing);
      sKeys.put("layout/manual_recording_fragment_0", R.layout.manual_recording_fragment);
      sKeys.put("layout/movie_detail_fragment_0", R.layout.movie_detail_fragment);
      sKeys.put("layout/movie_entry_view_0", R.layout.movie_entry_view);
      sKeys.put("layout/movie_overview_fragment_0", R.layout.movie_overview_fragment);
      sKeys.put("layout/pin_code_view_0", R.layout.pin_code_view);
      sKeys.put("layout/player_activity_0", R.layout.player_activity);
      sKeys.put("layout/player_error_overlay_0", R.layout.player_error_overlay);
      sKeys.put("layout/player_program_entry_view_0", R.layout.player_program_entry_view);
      sKeys.put("layout/player_program_row_view_0", R.layout.player_program_row_view);
      sKeys.put("layout/player_recording_entry_view_0", R.layout.player_recording_entry_view);
      sKeys.put("layout/player_recording_list_fragment_0", R.layout.player_recording_list_fragment);
      sKeys.put("layout/player_sibling_fragment_alt_0", R.layout.player_sibling_fragment_alt);
      sKeys.put("layout/program_context_view_0", R.layout.program_context_view);
      sKeys.put("layout/program_detail_fragment_0", R.layout.program_detail_fragment);
      sKeys.put("layout/program_entry_view_constraint_0", R.layout.program_entry_view_constraint);
      sKeys.put("layout/program_info_layout_0", R.layout.program_info_layout);
      sKeys.put("layout/program_list_page_fragment_0", R.layout.program_list_page_fragment);
      sKeys.put("layout/program_overview_fragment_0", R.layout.program_overview_fragment);
      sKeys.put("layout/program_selection_fragment_layout_0", R.layout.program_selection_fragment_layout);
      sKeys.put("layout/progress_layout_0", R.layout.progress_layout);
      sKeys.put("layout/radio_entry_view_0", R.layout.radio_entry_view);
      sKeys.put("layout/recording_detail_fragment_0", R.layout.recording_detail_fragment);
      sKeys.put("layout/recording_entry_view_0", R.layout.recording_entry_view);
      sKeys.put("layout/recording_overview_fragment_0", R.layout.recording_overview_fragment);
      sKeys.put("layout/recording_series_entry_view_0", R.layout.recording_series_entry_view);
      sKeys.put("layout/recording_space_entry_view_0", R.layout.recording_space_entry_view);
      // The first of three remote_complete keys, all with the same value. A HashMap allows this
      // because the keys, not the values, must be unique.
      sKeys.put("layout-sw600dp-land/remote_complete_0", R.layout.remote_complete);
      sKeys.put("layout/remote_complete_0", R.layout.remote_complete);
      // The sw820dp landscape tag also resolves to R.layout.remote_complete. That makes three keys
      // for one resource id in this table, against a single entry in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout-sw820dp-land/remote_complete_0", R.layout.remote_complete);
      sKeys.put("layout/remote_control_digits_view_0", R.layout.remote_control_digits_view);
      sKeys.put("layout/remote_control_stream_view_0", R.layout.remote_control_stream_view);
      sKeys.put("layout/remote_control_swipe_view_0", R.layout.remote_control_swipe_view);
      sKeys.put("layout/remote_device_entry_view_0", R.layout.remote_device_entry_view);
      sKeys.put("layout/remote_devices_fragment_0", R.layout.remote_devices_fragment);
      sKeys.put("layout/replay_activation_0", R.layout.replay_activation);
      sKeys.put("layout/search_fragment_0", R.layout.search_fragment);
      sKeys.put("layout/search_history_item_0", R.layout.search_history_item);
      sKeys.put("layout/setting_entry_item_0", R.layout.setting_entry_item);
      sKeys.put("layout/settings_fragment_0", R.layout.settings_fragment);
      sKeys.put("layout/settings_information_fragment_0", R.layout.settings_information_fragment);
      sKeys.put("layout/settings_mobile_network_quality_fragment_0", R.layout.settings_mobile_network_quality_fragment);
      sKeys.put("layout/settings_parental_control_fragment_0", R.layout.settings_parental_control_fragment);
      sKeys.put("layout/settings_recorder_fragment_0", R.layout.settings_recorder_fragment);
      sKeys.put("layout/subset_card_0", R.layout.subset_card);
      sKeys.put("layout/time_picker_layout_0", R.layout.time_picker_layout);
      // This is the last of the 68 puts. It pairs the user_entry_view tag with its resource id, in
      // the same alphabetical position as in the other tables.
      sKeys.put("layout/user_entry_view_0", R.layout.user_entry_view);
    }
  }
}
