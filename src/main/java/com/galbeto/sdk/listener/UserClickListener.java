/*
 * Callback with one method, which receives the User that was clicked.
 */
package com.galbeto.sdk.listener;

import com.galbeto.sdk.model.User;

public interface UserClickListener {

    void onUserClick(User user);
}
