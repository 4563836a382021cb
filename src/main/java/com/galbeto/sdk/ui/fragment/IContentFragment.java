/*
 * Contract for fragments that reveal their content and report whether it is shown.
 */
package com.galbeto.sdk.ui.fragment;

public interface IContentFragment {
    void showContent();
    boolean isContentShown();
}
