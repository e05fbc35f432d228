/*
 * Runs the Google sign-in flow in its own activity. onCreate tries a silent sign-in and falls back
 * to the interactive sign-in screen on an ApiException. Results go through handleSignInResult,
 * which reports to the listener held by the GooglePlayAccount singleton and then finishes the
 * activity. It depends on GooglePlayAccount.Initialize having set the client and listener. Request
 * codes 9527 and 9528 let onActivityResult tell sign-in results apart from account-picker results,
 * and an account-chooser path and a revoke-then-retry path lead into the same sign-in calls.
 */
package com.sysaria.googleplay.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GooglePlayAccountActivity extends Activity {
    private String LogTag = GooglePlayAccount.LogTag;
    private int RC_SIGN_IN = 9527;
    private int PICK_ACCOUNT_REQUEST=9528;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            Log.w(LogTag,"onCreate");

            super.onCreate(savedInstanceState);
            // No content view is set here, so the activity only drives sign-in and closes itself
            // through handleSignInResult.
            doSignInSilent();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void doRequestAccounts(Account account)
    {
        try{
            // The given account is both preselected and the only allowed entry for the chooser,
            // limited to type com.google, with the always-prompt flag passed as false.
            final ArrayList<Account> otherAccounts = new ArrayList<>();
            otherAccounts.add(account);

            String[] types={"com.google"};

            Intent intent = AccountManager.newChooseAccountIntent(
                    account,
                    otherAccounts,
                    types,
                    false,
                    null,
                    null,
                    null,
                    null);
            startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void onReqeustAccounts(String authAccount)
    {
        try
        {
            Account[] accounts = AccountManager.get( this ).getAccountsByType( "com.google" );

            Log.w(LogTag,"设备上有"+accounts.length+"个账号");
            for (Account account: accounts)
            {
                Log.w(LogTag,"已有账号 "+ account.name+" "+account.type );
            }

            Log.w(LogTag,"email="+authAccount);
            // Succeeds at once only when the first com.google account on the device has the given
            // name. Any other case, including a device with no accounts, signs out and restarts
            // interactive sign-in.
            if(accounts.length>0&&accounts[0].name.equals(authAccount))
            {
                Log.w(LogTag,"外部已登录，直接成功！");
                // The last signed-in account may be null, and handleSignInResult reports that as a
                // failure.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                handleSignInResult(account);
                return ;
            }
            else
            {
                doSignInAfterSignout();
                return;
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void doSignInSilent()
    {
        try {
            Log.w(LogTag,"后台登录");
            GoogleSignInClient client = GooglePlayAccount.instance().GetGoogleSignInClient();

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            // This check only logs the previously signed-in email, and the silent sign-in below
            // runs either way.
            if( account!=null && GoogleSignIn.hasPermissions(account, client.getApiOptions().getScopeArray()) )
            {
                String oldaccount = account.getEmail();
                Log.w(LogTag,"发现上一次登录账号 "+oldaccount);
            }

            client.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            try{
                                // getResult rethrows the task's ApiException on failure, so the
                                // catch below is the path to the interactive sign-in screen.
                                handleSignInResult(task.getResult(ApiException.class));
                                Log.w(LogTag,"后台登录成功！");
                            } catch (ApiException e)
                            {
                                Log.w(LogTag,"后台登录失败！"+e.getStatusCode());
                                doSignIn();
                            }
                        }
                    });

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void doSignIn()
    {
        try{
            Log.w(LogTag,"前台登录！");
            startActivityForResult(GooglePlayAccount.instance().GetGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void doSignInAfterSignout()
    {
        try{
            Log.w(LogTag,"重新登录！");
            // doSignIn waits for the sign-out task to complete and runs whatever its outcome, so
            // the new sign-in starts from a signed-out client.
            GooglePlayAccount.instance().GetGoogleSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    doSignIn();
                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void doSignInAfterRevokeAccess()
    {
        try{
            // Once revocation completes, successful or not, the flow restarts from doSignInSilent.
            GooglePlayAccount.instance().GetGoogleSignInClient().revokeAccess().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            doSignInSilent();
                        }
                    });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            Log.w(LogTag,"onActivityResult ");

            if (requestCode == RC_SIGN_IN) {
                // A null result and a non-success status both become handleSignInResult(null),
                // which reports failure and closes the activity.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.w(LogTag,"signInResult: status ="+(result == null ? null : result.getStatus()));
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    handleSignInResult(account);
                } else {
                    handleSignInResult(null);
                }
            }else if(requestCode == PICK_ACCOUNT_REQUEST &&  resultCode == RESULT_OK)
            {
                String accountname = AccountManager.KEY_ACCOUNT_NAME;
                onReqeustAccounts(accountname);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void handleSignInResult(GoogleSignInAccount account) {
        try{
            GooglePlayAccountListener listener = GooglePlayAccount.instance().GetListener();
            if(account==null)
            {
                Log.w(LogTag,"前台登录失败！");
                listener.OnLoginFailure();
                finish();
                return ;
            }

            String accountid = account.getId();
            String username = account.getDisplayName();
            // A missing display name is treated the same as a missing account: the listener gets a
            // failure and the activity finishes.
            if(username==null)
            {
                Log.w(LogTag,"前台登录失败！");
                listener.OnLoginFailure();
                finish();
                return ;
            }

            Uri photoUri = account.getPhotoUrl();

            Log.w(LogTag," successed accountid:"+accountid+" username:"+username+" photourl:"+photoUri);
            // A null photo URL is passed as an empty string, so pictureUrl is never null on the
            // success path.
            listener.OnLoginSuccess(accountid, username, photoUri!=null ? photoUri.toString():"");
            finish();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
