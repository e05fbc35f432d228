package com.sysaria.googleplay.account;

/**
 * Receives Google sign-in outcomes. Login and the sign-in activity report success or failure, and
 * Logout reports OnLogout.
 */
public interface GooglePlayAccountListener {
    void OnLoginSuccess(String accountid, String nickname, String pictureUrl); // account id, display name, photo URL (may be empty)
    void OnLoginFailure();
    void OnLogout();
}
