/*
 * Runs Google games sign-in through static state: a lazily built GoogleSignInClient that also
 * requests the account id and email, and the listener from the most recent signIn call. signIn
 * launches the sign-in intent with its own request code. The host activity must forward its
 * onActivityResult here, where the returned account or failure becomes a single listener call.
 * signOut reuses the same client and only logs the outcome.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pn.sdk.utils.PnLog;

public class GoogleHelper {

    private static final String TAG = "PnSDK GoogleHelper";
    /**
     * onActivityResult acts only on results carrying this code, so other requests started by the
     * same activity are passed over.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Built with the application context, so one client serves every later activity that calls in.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Overwritten by each signIn and never cleared, so a result always goes to the most recent
     * listener.
     */
    private static ILoginListener loginListener;


    private static void initGoogleSignInClient(Activity activity) {
        // Configure games sign-in to also request the user's ID and email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
    }

    /**
     * Lazily builds the client if needed; the answer comes only later, through onActivityResult.
     */
    public static void signIn(Activity activity, @NonNull final ILoginListener listener){
        PnLog.d(TAG, "GooglHelper-->login");
        if(mGoogleSignInClient == null){
            initGoogleSignInClient(activity);
        }
        loginListener = listener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void signOut(Activity activity) {
        if(mGoogleSignInClient == null){
            initGoogleSignInClient(activity);
        }
        // The completion is only logged; callers get no result.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                PnLog.d(TAG, "Google signOut+++++" + task.isSuccessful());
            }
        });
    }


    /**
     * Ignores results with another request code, or when signIn never stored a listener. A failed
     * task reports the exception message, with fixed text appended when that message is exactly
     * "4:" or "4: "; a null exception gets a fixed message instead. On success, an empty account
     * id is reported as failure.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "requestCode:" + requestCode);
        if (requestCode != RC_SIGN_IN) {
            PnLog.d("not google login return");
            return;
        }
        if (loginListener == null) {
            PnLog.e(TAG, "loginListener is null, return!");
            return;
        }

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (!task.isSuccessful()) {
                    PnLog.e(TAG, "task is failed! Google sign in failed ");
                    Exception exception = task.getException();
                    if (exception != null) {
                        PnLog.e(TAG, "task is failed! Google sign in failed toString: " + exception.toString());
                        String message = exception.getMessage();
                        if(!TextUtils.isEmpty(message) && (message.equals("4: ") || message.equals("4:"))){
                            PnLog.d(TAG, "exception.getMessage() is  4: ");
                            loginListener.onLoginResult(false, "", exception.getMessage() + "Play Game Service unavailable");
                        } else {
                            loginListener.onLoginResult(false, "", exception.getMessage());
                        }
                    } else {
                        PnLog.e(TAG, "task is failed! Google sign in failed exception is null! ");
                        loginListener.onLoginResult(false, "", "Google登录发生未知异常.");
                    }
                    return;
                }

                Log.d(TAG, "Google Sign In was successful ");
                // getResult declares ApiException as checked; any exception thrown here is caught
                // below and its message passed to the listener.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String personId = account.getId();
                if(!TextUtils.isEmpty(personId)) {
                    loginListener.onLoginResult(true, personId, "");
                } else {
                    loginListener.onLoginResult(false, "", "Google登录获取openid失败！");
                }
                PnLog.d(TAG, "GoogleHelper--------personId:" + personId);
            } catch (Exception e) {
                Log.e(TAG, "Google sign in failed");
                loginListener.onLoginResult(false, "", e.getMessage());
            }
        }
    }



}
