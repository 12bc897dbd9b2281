/*
 * Fetches the current account's profile through the support LoaderManager, using
 * PersonCenterFragment's loader id. The api url is built from the account uid and passed in the
 * loader args. MsgLoader parses the reply as a TMsg of UserProfile. When loading finishes, the
 * loader is destroyed first. The callback then gets the profile for result 1, or the error message
 * otherwise.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TMsg;

/**
 * Loads the current user's profile (with the invite code and its QR switch) from the server.
 */
public class ProfileLoader {

    public interface ProfileCallback {
        void onProfileLoaded(UserProfile profile);

        void onProfileFailed(String error);
    }

    public void load(final Context context, final LoaderManager loaderManager, final ProfileCallback callback) {
        Bundle args = new Bundle();
        args.putString("apiUrl", NoteUrls.getUserProfileUrl(AccountManager.getInstance().getAccount().getUid()));
        // restartLoader drops any load running under the same id, so a second call replaces the
        // first instead of reusing its data.
        loaderManager.restartLoader(PersonCenterFragment.PROFILE_LOADER_ID, args,
                new LoaderManager.LoaderCallbacks<TMsg<UserProfile>>() {
                    @Override
                    public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
                        return new MsgLoader<>(context, args, UserProfile.class, false);
                    }

                    @Override
                    public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> msg) {
                        // Destroying the loader before the callback keeps a later restart or
                        // configuration change from delivering this result again.
                        loaderManager.destroyLoader(PersonCenterFragment.PROFILE_LOADER_ID);
                        // Any result other than 1, for example 0, reports getErrorMsg, which may
                        // be null.
                        if (msg.getResult() == 1) {
                            callback.onProfileLoaded(msg.getMsg());
                        } else {
                            callback.onProfileFailed(msg.getErrorMsg());
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {
                    }
                });
    }
}
