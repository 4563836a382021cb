package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventMatchesRefreshed;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventWhoLikedMeRefreshed;
import com.galbeto.sdk.ui.fragment.child.MatchesListFragment;
import com.galbeto.sdk.ui.fragment.child.WhoLikedMeFragment;
import com.galbeto.sdk.ui.widget.CounterPageIndicator;
import com.galbeto.sdk.ui.widget.banner.WhoLikedMeBanner;

public class MatchesFragment extends BaseContentFragment {

    public static final String TAG = "matches_fragment";

    private final int TAB_LIKED_ME = 0;
    private final int TAB_MATCHES = 1;

    private Handler handler;

    private int[] TAB_TITLE_ARRAY = {R.string.who_liked_me, R.string.matched};

    private final int RUN_UPDATE_COUNTERS_OFFSET_MS = 500;

    private ViewPager pager;
    private WhoLikedMeFragment whoLikedMeFragment;
    protected MatchesListFragment matchesListFragment;
    private CounterPageIndicator pageIndicator;
    private WhoLikedMeBanner banner;

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @Override
    public String getTitle() {
        return getString(R.string.matches);
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    private Runnable runUpdateMatchCounter = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCounter(TAB_MATCHES, getApplication().getMatchesManager().getUnreadMatches().size());
        }
    };

    private Runnable runUpdateWhoLikedMeCounter = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCounter(TAB_LIKED_ME, getApplication().getWhoLikedMeManager().getUnreadWhoLikedMe().size());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
        getFragmentMediator().hideBottomMenu();
        initUI();
        init();
    }

    private void init() {
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        getApplication().getNetworkManager().requestMatchesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matches, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplication().getEventBus().register(this,
                BusEventWhoLikedMeRefreshed.class,
                BusEventMatchesRefreshed.class, BusEventPaymentZonesReceived.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
    }

    private void updateMatchesCounter() {
        handler.postDelayed(runUpdateMatchCounter, RUN_UPDATE_COUNTERS_OFFSET_MS);
    }

    private void updateWhoLikedMeCounter() {
        handler.postDelayed(runUpdateWhoLikedMeCounter, RUN_UPDATE_COUNTERS_OFFSET_MS);
    }

    public void onEvent(BusEventWhoLikedMeRefreshed event) {
        updateWhoLikedMeCounter();
    }

    public void onEvent(BusEventMatchesRefreshed event) {
        updateMatchesCounter();
    }

    private void initUI() {
        initTabs();
    }

    private void initTabs() {
        MatchesPagerAdapter pagerAdapter = new MatchesPagerAdapter(getChildFragmentManager());

        pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        pageIndicator = (CounterPageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        banner = (WhoLikedMeBanner) getView().findViewById(R.id.banner);
        banner.refresh();
    }

    private Fragment getFragmentForPosition(int position) {
        switch (position) {
            case TAB_LIKED_ME:
                return getWhoLikedMeFragment();
            case TAB_MATCHES:
                return getMatchesFragment();
            default:
                return null;
        }
    }

    private Fragment getWhoLikedMeFragment() {
        if (whoLikedMeFragment == null) {
            whoLikedMeFragment = createWhoLikedMeFragment();
            whoLikedMeFragment.setArguments(new Bundle());
        }
        return whoLikedMeFragment;
    }

    protected WhoLikedMeFragment createWhoLikedMeFragment() {
        return new WhoLikedMeFragment();
    }

    protected Fragment getMatchesFragment() {
        if (matchesListFragment == null) {
            matchesListFragment = new MatchesListFragment();
        }
        return matchesListFragment;
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case TAB_LIKED_ME:
                    if (banner.canShowPaymentPage())
                        banner.showBanner();
                    break;
                case TAB_MATCHES:
                    banner.hideBanner();
                    break;
            }
        }
    };

    public void onEvent(BusEventPaymentZonesReceived event) {
        banner.refresh();
    }

    class MatchesPagerAdapter extends FragmentPagerAdapter {

        public MatchesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPosition(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MatchesFragment.this.getActivity().getString(TAB_TITLE_ARRAY[position]).toUpperCase();
        }

        @Override
        public int getCount() {
            return TAB_TITLE_ARRAY.length;
        }
    }
}
