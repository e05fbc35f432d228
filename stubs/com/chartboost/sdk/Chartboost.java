/*
 * Stand-in for the Chartboost ad SDK (an ad service that is not rebuilt); the app only holds a
 * reference to it.
 */
package com.chartboost.sdk;

/**
 * Has no members, unlike the SDK's class, which starts the SDK and shows ads.
 */
public class Chartboost {
}
