/*
 * Runs a two-tab chat screen. A sliding pane holds a ViewPager with the private-chat list and the
 * chat-room list, and beside it an active chat area where a private chat fragment or a room
 * fragment is swapped in. The list fragments call back through the listener interfaces. Their
 * selections go through showPrivateChat or showChatRoom, which replace the fragment in
 * active_chat_root, record selectedChat, mark it in its list and refresh the menu and title.
 * selectedChat drives the title, the menu items, the action bar icon and whether the pane opens on
 * resume, and it survives recreation through the saved state. Network and bus registrations are
 * paired across onStart and onStop, and all delayed work goes through one Handler that is cleared
 * on detach.
 */
package com.galbeto.sdk.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventResetCurrentFragment;
import com.galbeto.sdk.events.BusEventUpdateActionBarTitle;
import com.galbeto.sdk.manager.TrackingGTMManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.animation.ActionBarContainer;
import com.galbeto.sdk.ui.communications.ActiveChatRoomFragment;
import com.galbeto.sdk.ui.communications.ActivePrivateChatFragment;
import com.galbeto.sdk.ui.communications.ChatRoomListFragment;
import com.galbeto.sdk.ui.communications.CommunicationsChat;
import com.galbeto.sdk.ui.communications.PrivateChatListFragment;
import com.galbeto.sdk.ui.fragment.child.ChatRoomUserListFragment;
import com.galbeto.sdk.ui.widget.EProfileTextView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Map;

import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.chatrooms.CloseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;

/**
 * Acts as the listener for both chat lists. Each list getter re-attaches this fragment as the
 * listener every time it is called, so a list fragment rebuilt by the pager still reports back
 * here.
 */
public class CommunicationsFragment extends BaseContentFragment implements ChatRoomListFragment.ChatRoomListFragmentListener,
    PrivateChatListFragment.CommunicationsChatClickListener {

  /**
   * Tells what selectedChat's id means. A PRIVATE id is looked up as a user id in UserManager, and
   * a ROOM id is the room id taken from RoomInfo.getRid.
   */
  public enum ChatType {
    PRIVATE, ROOM
  }

  public static final String COMMUNICATIONS_FRAGMENT_TAG = "communications_fragment";

  /**
   * The argument holds a parcelable User. Having the key at all makes isNeedShowPrivateChat true
   * and adds that user to the private list through addPrivateChatIfNeeds.
   */
  public static final String EXTRAS_KEY_CHAT_WITH_USER = "show_chat_with_uer";

  public static final String EXTRAS_KEY_SHOW_PRIVATE_CHATS = "show_private_chats";

  /**
   * Only the presence of this key is checked, in processExtras; its value is never read.
   */
  public static final String EXTRAS_KEY_SHOW_CHAT_ROOMS = "show_chat_rooms";

  /**
   * Tag of the room fragment placed in active_chat_root; closeChatRoom finds it by this tag.
   */
  public static final String FRAGMENT_CHAT_ROOM_TAG = "chat_rooms_fragment";

  /**
   * Tag given to the active private chat fragment; closePrivateChat and getActionBarContainer look
   * it up by this tag.
   */
  public static final String FRAGMENT_PRIVATE_CHATS_KEY = "private_chats_fragment";

  private static final String FRAGMENT_CHAT_ROOM_KEY = "fragment_chat_room_";

  /**
   * List position of the private chat opened by onChatListCreated when nothing is selected yet.
   */
  private static final int GENERAL_CHAT_INDEX = 0;

  private static final String FRAGMENT_PRIVATE_CHAT_KEY = "fragment_chat_user_";

  /**
   * Bundle key under which selectedChat is saved and restored.
   */
  private static final String STATE_KEY_LAST_SELECTED_CHAT = "last_opened_chat";

  /**
   * Tab indices double as pager positions and as indexes into TAB_TITLE_ARRAY, so the three must
   * stay in the same order.
   */
  private static final int TAB_PRIVATE_CHATS = 0;

  protected static final int TAB_CHAT_ROOMS = 1;

  /**
   * Milliseconds openPaneDelayed waits before sliding the list pane open.
   */
  private final int OPEN_PANE_DELAY = 300;

  /**
   * Milliseconds to wait before reopening a restored room once the room list has arrived.
   */
  private final int FIRST_OPEN_DURATION = 1000;

  protected SlidingPaneLayout paneLayout;
  protected ChatRoomUserListFragment userListFragment;

  protected TabPageIndicator pageIndicator;

  /**
   * Null until a chat is opened, restored or taken from the arguments; many methods check it
   * before use.
   */
  protected CommunicationsChat selectedChat;

  protected MainActivity activity;

  protected FragmentManager childFragmentManager;

  /**
   * Set by the page listener and by processExtras; defaults to 0, the private tab.
   */
  protected int currentTab;

  /**
   * Set from the last JoinRoomAction result and cleared whenever a private chat is shown; the
   * user-list menu item depends on it.
   */
  private boolean joinedInChatRoom;

  /**
   * Title resources in tab order; the array length is the pager's page count.
   */
  private int[] TAB_TITLE_ARRAY = new int[] {R.string.chat_action_private_chats, R.string.chat_action_chat_rooms };

  /**
   * One Handler for all delayed pane and room opens, so onDetach can cancel every pending callback
   * at once.
   */
  Handler handler = new Handler();

  /**
   * initUI and initTabs look views up through getView, so they must run after injectViewById.
   * State is restored last, before onResume reads selectedChat to decide the pane state.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onActivityCreated(savedInstanceState);
    applyCustomTheme();
    injectViewById(R.layout.fragment_communications);
    activity = (MainActivity) getActivity();
    childFragmentManager = getChildFragmentManager();
    initUI();
    initTabs();
    getFragmentMediator().hideBottomMenu();
    tryRestoreState(savedInstanceState);
  }

  protected void applyCustomTheme() {
  }

  protected void detachCustomTheme() {
  }

  @Override
  public void onDetach() {
    super.onDetach();
    hideKeyboard();
    // Null removes every pending callback and message, so a delayed openPane or showChatRoom
    // cannot run after detach.
    handler.removeCallbacksAndMessages(null);
  }

  public CommunicationsChat getSelectedChat() {
    return selectedChat;
  }

  protected void initTabs() {
    FragmentPagerAdapter adapter = createChatListPagerAdapter();
    ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
    pager.setAdapter(adapter);
    pageIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
    pageIndicator.setViewPager(pager);
    pageIndicator.setOnPageChangeListener(createPageChangeListener());
  }

  protected ViewPager.OnPageChangeListener createPageChangeListener() {
    return new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int i) {
      }

      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      // On the tab now shown, marks the selected chat and clears the other list's selection,
      // logging a select event for that tab. Rooms are matched by chat id, private chats by the
      // chat object.
      protected void selectChatInList(CommunicationsChat chat) {
        if (currentTab == TAB_CHAT_ROOMS) {
          trackSelectEvent(TrackingGTMManager.Label.CHAT_ROOM);
          getPrivateChatsFragment().clearSelection();
          getChatRoomsFragment().setChatSelected(selectedChat.getChatId());
        } else if (currentTab == TAB_PRIVATE_CHATS) {
          trackSelectEvent(TrackingGTMManager.Label.PRIVATE_CHAT);
          getChatRoomsFragment().clearSelection();
          getPrivateChatsFragment().setChatSelected(selectedChat);
        }
      }

      @Override
      public void onPageSelected(int index) {
        currentTab = index;
        if (selectedChat != null) {
          selectChatInList(selectedChat);
        }
        refreshUsersListMenuItemVisibility();
      }
    };
  }

  protected FragmentPagerAdapter createChatListPagerAdapter() {
    return new ChatListPagerAdapter(getChildFragmentManager());
  }

  @Override
  public int getActionBarTitleView() {
    // Uses the title layout with a menu on the rooms tab or when the selected user offers SMS
    // chat, and the plain layout otherwise.
    return currentTab == TAB_CHAT_ROOMS || isSmsChatAvailable() ? R.layout.action_bar_title : R.layout.action_bar_title_without_menu;
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshUsersListMenuItemVisibility();
    // With nothing selected and no chat-with-user argument, the list pane is opened so the user
    // can pick a chat; otherwise the pane is closed to show the chat. The listener added below is
    // removed in onPause.
    if (selectedChat == null && !isNeedShowPrivateChat()) {
      openPaneDelayed();
    } else {
      closePane();
    }
    getApplication().getUserManager().addUserInfoListener(userInfoReceiveListener);
  }

  @Override
  public void onPause() {
    super.onPause();
    getApplication().getUserManager().removeUserInfoListener(userInfoReceiveListener);
  }

  protected class ChatListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Returns the fragment already tagged by the pager, or a new instance. Any position other than
     * the two tabs gives null, but getCount keeps positions within the title array.
     */
    protected Fragment getFragmentForPosition(int position) {
      ListFragment fragment;
      switch (position) {
        case TAB_PRIVATE_CHATS:
          fragment = getPrivateChatsFragment();
          break;

        case TAB_CHAT_ROOMS:
          fragment = getChatRoomsFragment();
          break;

        default:
          fragment = null;
      }
      return fragment;
    }

    public ChatListPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return getFragmentForPosition(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The modulo keeps the index inside the title array; for example, position 1 with two titles
      // gives index 1, the rooms title, in upper case.
      return getString(TAB_TITLE_ARRAY[position % TAB_TITLE_ARRAY.length]).toUpperCase();
    }

    @Override
    public int getCount() {
      return TAB_TITLE_ARRAY.length;
    }
  }

  public void openPaneDelayed() {
    // Does nothing until initUI has set paneLayout. Otherwise, after 300 ms it opens the pane and
    // rebuilds the menu.
    if (paneLayout != null) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          openPane();
          refreshUsersListMenuItemVisibility();
        }
      }, OPEN_PANE_DELAY);
    }
  }

  protected void openPane() {
    if (paneLayout != null) {
      paneLayout.openPane();
    }
  }

  protected void closePane() {
    if (paneLayout != null) {
      paneLayout.closePane();
    }
  }

  /**
   * Runs only once the tabs are built. The rooms key wins over the private default. The
   * chat-with-user argument is used only on the private tab and only when nothing is selected, so
   * a restored selection is kept. For example, arguments holding both keys give the rooms tab and
   * no new private chat.
   */
  protected void processExtras() {
    if (pageIndicator != null) {
      Bundle extras = getArguments();
      currentTab = TAB_PRIVATE_CHATS;
      if (extras != null && extras.containsKey(EXTRAS_KEY_SHOW_CHAT_ROOMS)) {
        currentTab = TAB_CHAT_ROOMS;
      }
      if (currentTab == TAB_PRIVATE_CHATS && extras != null && extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER) && selectedChat == null) {
        User chatMate = extras.getParcelable(EXTRAS_KEY_CHAT_WITH_USER);
        selectedChat = communicateWithUser(chatMate);
      }
      pageIndicator.setCurrentItem(currentTab);
    }
  }

  public CommunicationsChat communicateWithUser(User chatMate) {
    return getPrivateChatsFragment().communicateWithUser(chatMate);
  }

  /**
   * True whenever the chat-with-user key is present, whatever its value.
   */
  public boolean isNeedShowPrivateChat() {
    Bundle extras = getArguments();
    return extras != null ? extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER) : false;
  }

  protected void initUI() {
    paneLayout = (SlidingPaneLayout) getView().findViewById(R.id.sliding_pane_layout);
    // Parallax distance comes from a dimension resource, so the list moves by that margin while
    // the pane slides.
    paneLayout.setParallaxDistance(getResources().getDimensionPixelSize(R.dimen.Communications_ChatList_Slide_Margin));
    paneLayout.setShadowResource(R.drawable.bg_chat_shadow);
    // A transparent fade colour, so the chat pane is not dimmed while the list slides over it.
    paneLayout.setSliderFadeColor(Color.TRANSPARENT);
    paneLayout.setPanelSlideListener(paneListener);
  }

  /**
   * Hides the keyboard when the list pane opens over the chat; the other callbacks do nothing.
   */
  SlidingPaneLayout.PanelSlideListener paneListener = new SlidingPaneLayout.PanelSlideListener() {
    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPanelOpened(View view) {
      hideKeyboard();
    }

    @Override
    public void onPanelClosed(View view) {
    }
  };

  protected void hideKeyboard() {
    getApplication().getFragmentMediator().hideKeyboard();
  }

  @Override
  public void onCommunicationsChatSelected(CommunicationsChat chat) {
    // A private chat picked from the list opens on the private tab, and the pane closes to reveal
    // it.
    showPrivateChat(chat);
    pageIndicator.setCurrentItem(TAB_PRIVATE_CHATS);
    closePane();
  }

  @Override
  protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
    super.createOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_chat, menu);
    // The user-list item shows only for a room whose last join succeeded. Both items are
    // recomputed each time refreshUsersListMenuItemVisibility invalidates the menu.
    final boolean showUserList = selectedChat != null && selectedChat.getType().equals(ChatType.ROOM) && joinedInChatRoom;
    menu.findItem(R.id.action_show_user_list).setVisible(showUserList);
    menu.findItem(R.id.action_show_sms_chat).setVisible(isSmsChatAvailable());
  }

  /**
   * Treats the chat id as a user id. It is true only when that user is known, has a vCard with SMS
   * chat data, the sms_chats_enable flag is on, and the data reports SMS chat as available.
   */
  private boolean isSmsChatAvailable() {
    boolean smsAvailable = false;
    if (selectedChat != null) {
      final String selectedChatId = selectedChat.getChatId();
      final User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
      if (selectedUser != null && selectedUser.getVCard() != null
          && selectedUser.getVCard().getSmsChatDataParcelable() != null && getApplication().getResources().getBoolean(R.bool.sms_chats_enable)) {
        smsAvailable = selectedUser.getVCard().getSmsChatDataParcelable().isSmsChatAvailable();
      }
    }
    return smsAvailable;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The user-list item toggles the right drawer. The SMS item logs a click and opens the SMS
    // dialog for the selected user, which relies on selectedChat being set, as the item is only
    // visible then.
    if (item.getItemId() == R.id.action_show_user_list) {
      if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
        closeRightMenu();
      } else {
        openRightMenu();
      }
    } else if (item.getItemId() == R.id.action_show_sms_chat) {
      getApplication().getGoogleAnalyticsManager()
          .trackEvent(TrackingGTMManager.Category.CHAT, TrackingGTMManager.Action.CLICK, TrackingGTMManager.Label.SMS_CHAT_BUTTON);
      final String selectedChatId = selectedChat.getChatId();
      final User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
      getDialogHelper().showSmsChatDialog(selectedUser, SmsAction.Place.CHAT);
    }
    return true;
  }

  public void showPrivateChat(CommunicationsChat chat) {
    // The join flag and the page view are handled even when the fragment is not resumed. The
    // transaction and the new selection happen only while the activity is resumed and the fragment
    // is added; otherwise selectedChat is left as it was.
    joinedInChatRoom = false;
    getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.PRIVATE_CHAT);
    if (activity.isActivityResumed() && isAdded()) {
      User user = getApplication().getUserManager().findUserById(chat.getChatId());
      if (user == null) {
        // A user not yet in UserManager is replaced by a User built from the chat id alone, so the
        // chat can still open.
        user = new User(chat.getChatId());
      }
      ActivePrivateChatFragment chatFragment = createActiveChatFragment(user);
      childFragmentManager.beginTransaction().replace(R.id.active_chat_root, chatFragment, FRAGMENT_PRIVATE_CHATS_KEY).commit();
      selectedChat = chat;
      getPrivateChatsFragment().setChatSelected(chat);
      clearChatRoomSelection();
      // The right drawer holds the room user list, so it is locked closed for private chats.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
      refreshUsersListMenuItemVisibility();
      refreshActionBarTitle();
    }
  }

  protected void clearChatRoomSelection() {
    getChatRoomsFragment().clearSelection();
  }

  protected void refreshActionBarTitle() {
    getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
  }

  protected PrivateChatListFragment getPrivateChatsFragment() {
    // Looks the list up by the pager's own tag. If the pager has not created it yet, a new
    // unattached instance is returned. The listener and the extra user are reapplied on every
    // call.
    String name = makeFragmentName(R.id.pager, TAB_PRIVATE_CHATS);
    PrivateChatListFragment fragment = (PrivateChatListFragment) getChildFragmentManager().findFragmentByTag(name);
    if (fragment == null) {
      fragment = createPrivateChatsFragment();
    }
    fragment.setChatListener(this);
    addPrivateChatIfNeeds(fragment);
    return fragment;
  }

  private void addPrivateChatIfNeeds(PrivateChatListFragment fragment) {
    final Bundle extras = getArguments();
    if (extras != null && extras.containsKey(EXTRAS_KEY_CHAT_WITH_USER)) {
      final User chatMate = extras.getParcelable(EXTRAS_KEY_CHAT_WITH_USER);
      fragment.setAdditionalUser(chatMate);
    }
  }

  // Same tag format that FragmentPagerAdapter gives to its page fragments
  protected String makeFragmentName(int viewID, int index) {
    return "android:switcher:" + viewID + ":" + index;
  }

  protected ChatRoomListFragment getChatRoomsFragment() {
    // Same lookup as the private list: reuse the pager's tagged fragment or create a new one, then
    // re-attach the listener.
    String name = makeFragmentName(R.id.pager, TAB_CHAT_ROOMS);
    ChatRoomListFragment fragment = (ChatRoomListFragment) getChildFragmentManager().findFragmentByTag(name);
    if (fragment == null) {
      fragment = ChatRoomListFragment.newInstance();
    }
    fragment.setChatRoomListener(this);
    return fragment;
  }

  private String getActiveChatFragmentTag(User user) {
    return FRAGMENT_PRIVATE_CHAT_KEY + user.getId();
  }

  @Override
  public void onChatListCreated() {
    // Arguments are applied first, so selectedChat may already be set by then. A private selection
    // is opened. With no selection, the private tab and, say, three chats, the chat at index 0
    // opens. With zero private chats, the rooms tab is shown. A restored room is left to
    // onChatRoomsListReceived.
    processExtras();
    if (selectedChat != null) {
      if (selectedChat.getType().equals(ChatType.PRIVATE)) {
        initPrivateChatList();
      }
    } else if (getPrivateChatsFragment().getChatsCount() > 0 && currentTab == TAB_PRIVATE_CHATS) {
      selectedChat = getSelectedChatByPosition(GENERAL_CHAT_INDEX);
      showPrivateChat(selectedChat);
    } else if (getPrivateChatsCount() == 0) {
      pageIndicator.setCurrentItem(TAB_CHAT_ROOMS);
    }
    refreshUsersListMenuItemVisibility();
  }

  protected CommunicationsChat getSelectedChatByPosition(int position) {
    return getPrivateChatsFragment().getChatByPosition(position);
  }

  protected int getPrivateChatsCount() {
    return getPrivateChatsFragment().getChatsCount();
  }

  protected void initPrivateChatList() {
    showPrivateChat(selectedChat);
    // Marks the chat in the list after showPrivateChat, then closes the pane so the chat is
    // visible.
    getPrivateChatsFragment().setChatSelected(selectedChat);
    closePane();
  }

  @Override
  public void onChatReceivedMessage(CommunicationsChat chat) {
  }

  @Override
  public void onChatRoomSelected(RoomInfo info) {
    trackSelectEvent(TrackingGTMManager.Label.CHAT_ROOM);
    String roomJid = info.getRid();
    // Choosing the room that is already open only closes the pane, without replacing the room
    // fragment.
    if (selectedChat != null && roomJid.equals(selectedChat.getChatId())) {
      if (roomJid.equals(selectedChat.getChatId())) {
        closePane();
        return;
      }
    }
    showChatRoom(roomJid);
    pageIndicator.setCurrentItem(TAB_CHAT_ROOMS);
    closePane();
  }

  protected void showChatRoom(String roomJid) {
    // Page tracking needs the fragment to be added. The fragment swap needs a resumed activity as
    // well, or the call does nothing more.
    if (this.isAdded()) {
      getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.CHAT_ROOM);
      if (activity.isActivityResumed()) {
        ActiveChatRoomFragment chatFragment = getChatRoomFragment(roomJid);
        childFragmentManager.beginTransaction().replace(R.id.active_chat_root, chatFragment, FRAGMENT_CHAT_ROOM_TAG).commit();
        // A ROOM chat is built from the room id, because room selections carry no
        // CommunicationsChat of their own.
        CommunicationsChat chat = new CommunicationsChat();
        chat.setType(ChatType.ROOM);
        chat.setChatId(roomJid);
        selectedChat = chat;
        getChatRoomsFragment().setChatSelected(roomJid);
        // Unlocks the right drawer so the room's user list can be opened. joinedInChatRoom is left
        // for the JoinRoomAction result to set.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        refreshUsersListMenuItemVisibility();
        refreshActionBarTitle();
      }
    }
  }

  protected ActiveChatRoomFragment getChatRoomFragment(String rid) {
    return ActiveChatRoomFragment.newInstance(rid);
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    // selectedChat may be null, and it is saved as it is.
    outState.putParcelable(STATE_KEY_LAST_SELECTED_CHAT, selectedChat);
    super.onSaveInstanceState(outState);
  }

  protected void tryRestoreState(Bundle savedInstanceState) {
    // A restored bundle only brings back the selection. A fresh start instead posts a title
    // refresh.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(STATE_KEY_LAST_SELECTED_CHAT)) {
        selectedChat = savedInstanceState.getParcelable(STATE_KEY_LAST_SELECTED_CHAT);
      }
    } else {
      refreshActionBarTitle();
    }
  }

  @Override
  public void onChatRoomsListReceived() {
    // A restored room selection is reopened 1000 ms after the room list arrives, through the
    // shared handler.
    if (selectedChat != null &&
            selectedChat.getType().equals(ChatType.ROOM)) {
      openChatroomDelayed(selectedChat.getChatId());
    }
  }

  private void openChatroomDelayed(final String jid) {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showChatRoom(jid);
      }
    }, FIRST_OPEN_DURATION);
  }

  @Override
  public String getTagForFragment() {
    return COMMUNICATIONS_FRAGMENT_TAG;
  }

  @Override
  public boolean onBackPressed() {
    boolean handled = true;
    // Back closes an open right drawer first. If the chat is covering the list, back reveals the
    // list pane. Otherwise the base class decides.
    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
      closeRightMenu();
    } else if (paneLayout != null && !isPaneOpened()) {
      openPane();
    } else {
      handled = super.onBackPressed();
    }
    return handled;
  }

  protected boolean isPaneOpened() {
    boolean paneIsOpen = false;
    if (paneLayout != null) {
      paneIsOpen = paneLayout.isOpen();
    }
    return paneIsOpen;
  }

  protected void refreshUsersListMenuItemVisibility() {
    // Invalidates the activity's whole options menu so item visibility and the title layout are
    // worked out again.
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  protected void initRightMenu() {
    super.initRightMenu();
    initUsersChatListFragment();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each registration here is undone in onStop, so messages and events arrive only while the
    // fragment is started.
    getApplication().getGoogleAnalyticsManager().trackPageView(TrackingGTMManager.Pages.CHAT_ROOM_LIST);
    getApplication().getNetworkManager().registerRoomMessage(this, CloseRoomMessage.class);
    getApplication().getNetworkManager().registerRPCAction(this, JoinRoomAction.class);
    getApplication().getEventBus().register(this, BusEventResetCurrentFragment.class);
  }

  @Override
  public void onStop() {
    super.onStop();
    detachCustomTheme();
    getApplication().getNetworkManager().unregisterRoomMessages(this);
    getApplication().getNetworkManager().unregisterRPCActions(this);
    getApplication().getEventBus().unregister(this);
  }

  /**
   * Reacts only to a vCard for the user of the current selection. The title and the SMS item both
   * depend on that vCard.
   */
  private UserManager.UserInfoReceiveListener userInfoReceiveListener = new UserManager.UserInfoReceiveListener() {
    @Override
    public void vCardReceived(User user) {
      if (selectedChat != null) {
        String selectedChatId = selectedChat.getChatId();
        User selectedUser = getApplication().getUserManager().findUserById(selectedChatId);
        if (selectedUser != null && user.getId().equals(selectedUser.getId())) {
          getApplication().getEventBus().post(new BusEventUpdateActionBarTitle());
          refreshUsersListMenuItemVisibility();
        }
      }
    }
  };

  protected void initUsersChatListFragment() {
    // Created once and placed through the activity's fragment manager into the right drawer, not
    // into this fragment's child manager.
    if (userListFragment == null) {
      userListFragment = ChatRoomUserListFragment.newInstance();
      getActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.right_drawer_container, userListFragment).commit();
    }
  }

  @Override
  public boolean hasRightDrawerMenu() {
    return true;
  }

  @Override
  public String getTitle() {
    String title = null;
    // A private chat shows the user's screen name when the vCard is known. Rooms and unknown users
    // fall back to the generic communications title.
    if (selectedChat != null && selectedChat.getType().equals(ChatType.PRIVATE)) {
      User user = getApplication().getUserManager().findUserById(selectedChat.getChatId());
      title = createChatTitle(user);
    }
    if (title == null) {
      title = getString(R.string.side_navigation_communications);
    }
    return title;
  }

  protected String createChatTitle(User user) {
    String chatTitle = null;
    if (user != null && user.getVCard() != null) {
      chatTitle = user.getVCard().getScreenName();
    }
    return chatTitle;
  }

  protected void trackSelectEvent(TrackingGTMManager.Label label) {
    getApplication().getGoogleAnalyticsManager().trackEvent(TrackingGTMManager.Category.CHAT, TrackingGTMManager.Action.SELECT, label);
  }

  protected PrivateChatListFragment createPrivateChatsFragment() {
    return PrivateChatListFragment.newInstance();
  }

  protected ActivePrivateChatFragment createActiveChatFragment(User user) {
    return ActivePrivateChatFragment.newInstance(user);
  }

  //// Handled messages

  private void onRPCAction(CloseRoomMessage message) {
    // Runs when a CloseRoomMessage, registered in onStart, arrives.
    closeChatRoom();
  }

  public void closeChatRoom() {
    // Does nothing when no room fragment is present. After removing it, the list pane opens after
    // the delay so the screen is not left empty.
    Fragment fragment = childFragmentManager.findFragmentByTag(FRAGMENT_CHAT_ROOM_TAG);
    if (fragment != null) {
      childFragmentManager.beginTransaction().remove(fragment).commit();
      openPaneDelayed();
    }
  }

  public void closePrivateChat() {
    Fragment fragment = childFragmentManager.findFragmentByTag(FRAGMENT_PRIVATE_CHATS_KEY);
    if (fragment != null) {
      childFragmentManager.beginTransaction().remove(fragment).commit();
    }
  }

  private void onRPCAction(JoinRoomAction action) {
    // A failed join with an ERROR status and error data closes the room and opens the payment page
    // with the data's body value. The join flag then follows the result, whatever the outcome.
    if (!action.isSuccess() && action.getResponse().getResult().getStatus() == RPCResult.Status.ERROR) {
      Map<String, String> errorData = (Map<String, String>) action.getResponse().getResult().getData();
      if (errorData != null) {
        closeChatRoom();
        getApplication().getPaymentManager().showPaymentPage(errorData.get("body"));
      }
    }
    joinedInChatRoom = action.isSuccess();
    refreshUsersListMenuItemVisibility();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Leaves every chat room through the chat manager when this screen is destroyed.
    getApplication().getChatManager().quitFromChatRooms();
  }

  @Override
  public ActionBarContainer getActionBarContainer() {
    ActionBarContainer container = super.getActionBarContainer();
    // Adds the entertainment profile label only while a private chat fragment is present and the
    // selected user's vCard marks that profile.
    if (selectedChat != null && getChildFragmentManager().findFragmentByTag(FRAGMENT_PRIVATE_CHATS_KEY) != null) {
      User user = getApplication().getUserManager().findUserById(selectedChat.getChatId());
      if (user != null && user.getVCard() != null && user.getVCard().isEntertainmentProfile()) {
        Drawable drawableLeft = getApplication().getResourceManager().getEntertainmentProfileLabel(user, EProfileTextView.Placement.PROFILE);
        container.setDrawableLeft(drawableLeft);
      }
    }
    return container;
  }

  public void onEvent(BusEventResetCurrentFragment event) {
    // The reset event always brings the list pane back into view.
    paneLayout.openPane();
  }
}
