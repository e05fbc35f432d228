/*
 * Checked exception carrying a message, optionally wrapping the exception that caused it.
 */
package com.netease.nimlib.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }

}
