/*
 * Callbacks for a list: its first items, an item click, and reaching its end.
 */
package com.galbeto.sdk.ui;

import java.util.List;

public interface ListCallback<T> {

    List<T> onListInitialization();

    void onListItemClicked(T item);

    void onListEnded();
}
