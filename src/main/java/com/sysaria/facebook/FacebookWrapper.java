/*
 * Bridges Facebook login and Graph API calls to a Unity scene, and every result goes back as a
 * UnitySendMessage to the game object UnityFacebookWrapper instead of a return value. Login either
 * reports success at once or starts FacebookLoginActivity, whose outcome is expected to come back
 * through the three OnLogin methods. LoadFriends and LoadUser run asynchronous Graph requests, and
 * the raw response text becomes the message argument. All login state is the SDK's current
 * AccessToken.
 */
package com.sysaria.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;

public class FacebookWrapper {

	public static void Login()
	{
		// An already active token skips the login screen and sends Success to Unity straight away.
		if(AccessToken.isCurrentAccessTokenActive())
		{
			OnLoginSuccess();
		}else
		{
			Activity activity = UnityPlayer.currentActivity;
			Intent intent = new Intent(activity, FacebookLoginActivity.class);
			activity.startActivity(intent);
		}
	}

	public static void OnLoginSuccess() {
		Log.d("facebookWrapper", "onLoginSuccess");
		UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoginResponse","Success");
	}

	public static void OnLoginCancel() {
		Log.d("facebookWrapper", "onLoginCancel");
		UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoginResponse","Cancel");
	}

	public static void OnLoginError() {
		Log.d("facebookWrapper", "OnLoginError");
		UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoginResponse","Error");
	}

	public static void LoadFriends()
	{
		if(!AccessToken.isCurrentAccessTokenActive())
		{
			Log.e("facebookWrapper","LoadFriends:AccessToken.isCurrentAccessTokenActive is false");
			// Unity still gets a reply on this path, and the empty argument marks the missing
			// token.
			UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoadFriendsResponse","");
			return;
		}

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/friends", new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse graphResponse) {
				// String.valueOf makes a null raw response log as the text null instead of failing
				// the log call.
				Log.d("facebookWrapper",String.valueOf(graphResponse.getRawResponse()));
				UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoadFriendsResponse",graphResponse.getRawResponse());
			}
		});
		Bundle parameters = new Bundle();
		// Limits the response to id, name and the url sub-field of picture, the same field set
		// that LoadUser requests.
		parameters.putString("fields", "id,name,picture{url}");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public static void LoadUser()
	{
		if(!AccessToken.isCurrentAccessTokenActive())
		{
			Log.e("facebookWrapper","LoadUser:AccessToken.isCurrentAccessTokenActive is false");
			UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoadUserResponse","");
			return;
		}

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me", new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse graphResponse) {
				Log.d("facebookWrapper",String.valueOf(graphResponse.getRawResponse()));
				UnityPlayer.UnitySendMessage("UnityFacebookWrapper","OnLoadUserResponse",graphResponse.getRawResponse());
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture{url}");
		request.setParameters(parameters);
		request.executeAsync();
	}


	public static void Logout()
	{
		// With no active token the call does nothing and sends no message to Unity.
		if(AccessToken.isCurrentAccessTokenActive())
		{
			LoginManager.getInstance().logOut();
		}
	}
}
