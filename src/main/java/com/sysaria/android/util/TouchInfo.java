package com.sysaria.android.util;

/**
 * One queued touch: pointer id, action and position in game space.
 */
public class TouchInfo {
    /**
     * A plain mutable holder with no range checks on any field.
     */
    public int pid;
    public int action;
    public int x;
    public int y;
}
