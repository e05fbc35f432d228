package com.tapjoy.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tapjoy.TJConnectListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A utility which takes care of automatically retrying the connect call when it
 * fails
 */
public abstract class TapjoyConnectAutoRetry {
	/*
	 * ConnectRetryTask is thread which attempts to make multiple request if the
	 * initial request failed It terminates when a connection attempt succeeds
	 * If the initial attempt fails, retries are made with a delay that grows
	 * fourfold each time, up to one hour. When the clients request the connect
	 * again while a retry thread is already running, the request is kept as
	 * pending and used by the next retry attempt.
	 */
	ConnectRetryTask retryTask;
	private final LinkedList listeners = new LinkedList();
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition stateChanged = lock.newCondition();
	private ConnectRequest currentRequest;
	// The request from clients that is received while retrying
	private ConnectRequest pendingRequest;
	// wait time on retry
	long retryDelay = 1000;

	volatile int state = ConnectionState.IDLE;

	// Subclasses must implement this.
	public abstract boolean doConnect(Context context, String sdkKey, Hashtable flags, TJConnectListener listener);

	private final class ConnectRetryTask extends BackgroundTask {
		private Context context;
		boolean success;
		private boolean cancel;

		private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Retry right away when connectivity changes
				wakeRetry();
			}
		};

		private void unregisterConnectivityReceiver() {
			context.unregisterReceiver(connectivityReceiver);
		}

		@Override
		protected final void onStart() {
			setState(ConnectionState.RETRYING);
		}

		@Override
		protected final void doWork() {
			ConnectRequest req = promotePendingRequest();
			context = req.context;
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver is registered on the first request's context and unregistered through
			// the same field in the finally block, so the pair stays matched even if later
			// requests bring another context.
			context.registerReceiver(connectivityReceiver, filter);
			try {
				// retry until a connection succeeds or the task is cancelled
				while (!cancel) {
					// A fresh latch per attempt, so each await matches only the callback of the
					// doConnect call made in that pass.
					final CountDownLatch count = new CountDownLatch(1);

					// Picks up parameters from any connect call made while waiting; if none
					// arrived, the previous request is reused.
					req = promotePendingRequest();
					if (!doConnect(req.context, req.sdkKey, req.options, new TJConnectListener() {
							/**
							 * Called when connect succeeds
							 */
							public final void onConnectSuccess() {
								success = true;
								count.countDown();
							}

							/**
							 * Called when connect fails
							 */
							public final void onConnectFailure() {
								count.countDown();
							}
						})) {
						// No retry attempt was initiated. Notify failure.
						notifyListeners(false);
						break;
					}

					try {
						count.await();
					}
					catch (InterruptedException e) {
					}

					if (success) {
						setState(ConnectionState.CONNECTED);
						notifyListeners(true);
						break;
					} else {
						// if this task remained here, that means the retry was
						// failed.
						// It's then back to the waiting state.
						notifyListeners(false);
					}

					// Make sure the retry delay is at least one second.
					long delay = Math.max(retryDelay, 1000);
					// Next delay will be four times the length, up to one hour
					retryDelay = Math.min(delay << 2, 1000 * 60 * 60);

					// With the initial one-second delay the waits run 1s, 4s, 16s, 64s, 256s,
					// 1024s, then stay at the one-hour cap because 4096s exceeds it.
					waitForRetry(delay);
				}
			} finally {
				unregisterConnectivityReceiver();
			}
		}

		@Override
		protected final void onFinish() {
			// Only clear the shared reference if it still points at this task, so a newer retry
			// task is not dropped.
			if (retryTask == this) {
				retryTask = null;
			}
			// Leave CONNECTED in place; only a task that ended while still retrying returns to
			// IDLE.
			if (state == ConnectionState.RETRYING) {
				setState(ConnectionState.IDLE);
			}
		}

		@Override
		protected final void onCancel() {
			// Setting the flag alone would not end a task blocked in waitForRetry, so it is also
			// woken.
			cancel = true;
			wakeRetry();
		}
	}

	final ConnectRequest promotePendingRequest() {
		lock.lock();
		try {
			// When nothing is pending the current request is returned unchanged, so the retry loop
			// always has parameters.
			if (pendingRequest != null) {
				currentRequest = pendingRequest;
				pendingRequest = null;
			}

			return currentRequest;
		} finally { lock.unlock(); }
	}

	private void setState(int s) {
		lock.lock();
		try {
			int oldState = state;
			state = s;
		} finally { lock.unlock(); }
	}

	// Notify all queued listeners once and drop them
	private void notifyListeners(boolean success) {
		ArrayList l;
		lock.lock();
		try {
			// Listeners are copied and cleared under the lock, then called outside it, so each
			// queued listener is notified at most once.
			if (listeners.size() == 0)	return;
			l = new ArrayList(listeners);
			listeners.clear();
		} finally { lock.unlock(); }

		for (Iterator i = l.iterator(); i.hasNext();) {
			final TJConnectListener listener = (TJConnectListener)i.next();
			if (success) {
				listener.onConnectSuccess();
			} else {
				listener.onConnectFailure();
			}
		}
	}

	// Initiate the connection immediately without waiting the next scheduled
	// retry
	final void wakeRetry() {
		lock.lock();
		try {
			retryDelay = 1000;
			stateChanged.signal();
		} finally { lock.unlock(); }
	}

	// This method is only invoked by the retry thread
	final boolean waitForRetry(long timeout) {
		lock.lock();
		try {
			setState(ConnectionState.WAITING);
			// await releases the lock while waiting and returns true only when wakeRetry signals
			// before the timeout; that early wake also resets the backoff to one second. Either
			// way the method returns false.
			if (stateChanged.await(timeout, TimeUnit.MILLISECONDS)) {
				retryDelay = 1000;
			}
			return false;
		} catch (InterruptedException e)  {
			return false;
		} finally {
			setState(ConnectionState.RETRYING);
			lock.unlock();
		}
	}

	public boolean isConnected() {
		return state == ConnectionState.CONNECTED;
	}

	/* Invoked by client */
	public boolean connect(Context context, String sdkKey, Hashtable flags, TJConnectListener listener) {
		lock.lock();
		try {
			if (listener != null) {
				// keep listener objects until the connect call is done
				listeners.addLast(AndroidListenerProxy.newProxyInstance(listener, TJConnectListener.class));
			}
			ConnectRequest newRequest = new ConnectRequest(context, sdkKey, flags);
			switch (state) {
				case ConnectionState.IDLE:
					break;

				case ConnectionState.CONNECTED:
					// The listener just queued above is included, so a caller connecting after
					// success gets its callback immediately. notifyListeners drops only one hold
					// of the reentrant lock, so these callbacks still run while connect holds it.
					notifyListeners(true);
					return true;

				case ConnectionState.CONNECTING:
					// Stored for the retry loop to use on its next attempt; no wake is needed
					// here.
					pendingRequest = newRequest;
					return true;

				case ConnectionState.WAITING:
				case ConnectionState.RETRYING:
					// Retry is already in progress. Just update pendingRequest to the
					// latest parameters.
					pendingRequest = newRequest;
					// Cuts a current wait short so the new parameters are tried right away.
					wakeRetry();
					return true;

				default:
					// Any unrecognised state value is reset to IDLE and the call reports failure.
					setState(ConnectionState.IDLE);
					return false;
			}

			// Go ahead the connection request
			currentRequest = newRequest;

			// Start the real connect process
			if (doConnect(currentRequest.context, currentRequest.sdkKey, currentRequest.options, new TJConnectListener() {
					public final void onConnectSuccess() {
						// Change the state to connected
						setState(ConnectionState.CONNECTED);
						/**
						 * Notify its listeners
						 */
						notifyListeners(true);
					}

					public final void onConnectFailure() {
						/**
						 * Start the connection retry process
						 */
						retryTask = new ConnectRetryTask();
						retryTask.start();
						notifyListeners(false);
					}
				})) {
				/**
				 * A request to connect has been successfully sent, wait for response
				 */
				setState(ConnectionState.CONNECTING);
				return true;
			} else {
				// Queued listeners are dropped without a callback when no connect attempt could be
				// started.
				listeners.clear();
				return false;
			}
		} finally {
			lock.unlock();
		}
	}

}
