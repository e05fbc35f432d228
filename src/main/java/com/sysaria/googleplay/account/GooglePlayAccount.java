/*
 * Holds the Google sign-in setup shared with GooglePlayAccountActivity: a lazily created singleton
 * keeps the Unity activity, the caller's listener and a GoogleSignInClient built in Initialize.
 * Initialize must run before Login or Logout, because both use these fields. Login checks Play
 * Services and then hands the interactive flow to GooglePlayAccountActivity, which reads the
 * client and listener back through the getters. Exceptions are caught and logged or printed, not
 * thrown to the caller.
 */
package com.sysaria.googleplay.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;

public class GooglePlayAccount {
    static String LogTag="GooglePlayAccount";
    static GooglePlayAccount _instance = null;

    public static GooglePlayAccount instance(){
        // Created on the first call, and later calls return the same object, so the activity sees
        // the fields that Initialize set.
        if(_instance==null)
        {
            _instance = new GooglePlayAccount();
        }
        return _instance;
    }

    private Activity _activityUnity = null;
    private GooglePlayAccountListener _listener=null;
    public GooglePlayAccountListener GetListener()
    {
        return _listener;
    }

    private GoogleSignInClient _signInClient=null;
    public GoogleSignInClient GetGoogleSignInClient()
    {
        return _signInClient;
    }

    private String _clientId=null;
    public void Initialize(String clientId,GooglePlayAccountListener listener)
    {
        try{
            _clientId = clientId;
            _listener = listener;

            // UnityPlayer.currentActivity is read by reflection, so this class has no compile-time
            // reference to the Unity player class. A missing class or field lands in the catch and
            // leaves the sign-in client unset.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = unityPlayer.getField("currentActivity");
            _activityUnity = (Activity) currentActivityField.get(null);

            // DEFAULT_SIGN_IN plus requestEmail means the signed-in account also carries the
            // user's email address.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            _signInClient = GoogleSignIn.getClient(_activityUnity, gso);
        }catch(Exception e)
        {
            Log.w(LogTag,"Initialize failed",e);
        }
    }

    public void Login()
    {
        try{
                // Without Play Services the listener gets OnLoginFailure and the sign-in activity
                // is never started.
                if(!CheckGoogleService())
                {
                    _listener.OnLoginFailure();
                    return;
                }

                Intent intent = new Intent(_activityUnity, GooglePlayAccountActivity.class);
                _activityUnity.startActivity(intent);

           }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void Logout()
    {
        try{
            _signInClient.signOut().addOnCompleteListener(_activityUnity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // OnLogout fires once sign-out completes, whether the task succeeded or
                    // failed, because the task result is not inspected.
                    _listener.OnLogout();
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public boolean CheckGoogleService()
    {
        try{
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int result = instance.isGooglePlayServicesAvailable(_activityUnity);

            if (result != ConnectionResult.SUCCESS) {
                // Only user-resolvable errors show the platform's error dialog, with request code
                // 1. In every non-SUCCESS case the method returns false.
                if (instance.isUserResolvableError(result)) {

                    Dialog dialog = instance.getErrorDialog(_activityUnity, result,1);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                Log.w(LogTag,"googleservice is not avaliable!");
                return false;
            }

            return true;
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }
}
