package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google Play services' profile API: the person and account of the connection. */
public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static final class People {
        /** The connected account's person, or null when not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            // This stub builds the person from the account name alone, whereas the library returns
            // the profile data loaded from the server.
            return client.isConnected() ? new Person(client.getAccount().name) : null;
        }

        /** Answers the callback at once; this stand-in lists no other people. */
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return callback -> callback.onResult(new Result() {
            });
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}
