/*
 * Loads the URL from its arguments into a plain WebView, hides the bottom menu while it is
 * attached and shows it again on detach. newInstance is the way to pass the URL; without it the
 * page stays blank.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbeto.sdk.R;

/**
 * Shows the payment page at the URL it is given. The page itself does any purchase; nothing here
 * changes the member's paid state.
 */
public class PaymentFragmentWeb extends BaseContentFragment {

    public enum InvocationPlace {
        SMS_CHAT, OTHER
    }

    private static final String EXTRA_URL = "payment_url";

    private WebView webView;

    public static PaymentFragmentWeb newInstance(String url) {
        PaymentFragmentWeb fragment = new PaymentFragmentWeb();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu is hidden here and shown again in onDetach, so the two calls must stay paired.
        getFragmentMediator().hideBottomMenu();
        if (getArguments() != null && getArguments().getString(EXTRA_URL) != null) {
            webView.loadUrl(getArguments().getString(EXTRA_URL));
        }
    }

    @Override
    public void onDetach() {
        getFragmentMediator().showBottomMenu();
        super.onDetach();
    }

    @Override
    public String getTitle() {
        return getApplication().getString(R.string.payment_page_title);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }
}
