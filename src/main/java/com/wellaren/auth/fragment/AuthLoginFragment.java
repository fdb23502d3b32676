/*
 * Shows the sign-in screen and routes each choice: a validated username and password go to the
 * host's AuthLoginListener, the signup and help buttons swap in SignupFragment or
 * ForgotPasswordFragment on the back stack, and the Google button connects a Google API client. A
 * failed connection that has a resolution is launched from the activity with request code 0. Its
 * outcome comes back through the default EventBus as an ActivityResultEvent, which reconnects on
 * success. Once connected, TokenTask fetches an ID token for the signed-in account and sends it to
 * the login service; a SUCCESS reply stores the session id and finishes the activity.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthSettings;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ActivityResultEvent;
import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * A simple Fragment to display a login screen with standard username / password based
 * authentication, with support for Facebook, Twitter and Google. Interaction with this Fragment
 * requires an activity that implements
 * {@link AuthLoginFragment.AuthLoginListener},
 * {@link AuthLoginSuccessListener}, and
 * {@link AuthLoadingListener}.
 * 
 * Custom layout compatibility defined below:
 * 
 * The layout R.layout.auth_login_fragment is looked up for the following views:
 * 
 * <ul>
 * <li>{@link android.widget.ImageView} with id app_logo</li>
 * <li>{@link android.view.View} with id auth_login to contain login-flow elements</li>
 * <ul><li>{@link android.widget.EditText} with id login_username_input</li>
 * <li>{@link android.widget.EditText} with id login_password_input</li>
 * <li>{@link android.widget.Button} with id auth_login_help</li>
 * <li>{@link android.widget.Button} with id auth_login_button</li>
 * <li>{@link android.widget.Button} with id auth_signup_button</li></ul>
 * <li>{@link android.widget.Button} with id facebook_login (only displayed when facebook_enabled is true)</li>
 * <li>{@link android.widget.Button} with id twitter_login (only displayed when twitter_enabled is true)</li>
 * <li>{@link android.widget.Button} with id google_login (only displayed when google_enabled is true)</li>
 * </ul>
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * Application object cast to ApplicationContext in onCreate; TokenTask uses its userManager
	 * both to call the login service and to keep the session id that comes back.
	 */
	private ApplicationContext appContext;
	/**
	 * Built in onCreate but left unconnected; the Google button's click is what calls connect, and
	 * onDestroy disconnects it.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * True from the moment a resolution intent is launched until its ActivityResultEvent arrives,
	 * so onConnectionFailed calls in between launch nothing more.
	 */
	private boolean resolving;
	/**
	 * Set when the resolution activity returns any result other than RESULT_OK.
	 */
	boolean loginCancelled;

	/**
	 * The arguments carry the AuthSettings values that onCreateView reads back through
	 * getArguments.
	 */
	public static AuthLoginFragment newInstance(Bundle extras) {
		AuthLoginFragment authLoginFragment = new AuthLoginFragment();
		authLoginFragment.setArguments(extras);
		return authLoginFragment;
	}

	public AuthLoginFragment() {
		// Empty constructor needed for fragment reconstruction.
	}

	/**
	 * Assigned in onAttach; the login button hands it credentials only after both fields passed
	 * the empty checks.
	 */
	AuthLoginListener listener;
	private AuthLoginSuccessListener loginSuccessListener;
	/**
	 * Rebuilt from the arguments on each onCreateView; the click handlers read it again later, for
	 * example to choose between the e-mail and username toast.
	 */
	AuthSettings authSettings;

	EditText usernameInput;
	EditText passwordInput;

	private TextView loginHelpButton;
	private Button loginButton;
	private Button signupButton;

	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	private View loginContainer;

	/**
	 * Builds the client with the Plus API and the profile and login scopes, with this fragment
	 * receiving both connection success and failure callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext) this.getActivity().getApplicationContext();

		googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// register runs only when not yet registered, and onDestroy unregisters only when
		// registered, so repeated onCreate calls do not register twice.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

	}

	/**
	 * Marks the header and footer hidden in the settings, then enables each section only when its
	 * setting is true and its views exist in the inflated layout. A null setting counts as false,
	 * so an unset loginEnabled leaves the login container in the visibility the layout gives it
	 * and wires no handlers for it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		authSettings = AuthSettings.create(getArguments(), getActivity());
		authSettings.setHeaderVisible(false);
		authSettings.setFooterVisible(false);

		View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);
		ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);

		loginContainer = v.findViewById(R.id.auth_login);
		usernameInput = (EditText) v.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v.findViewById(R.id.login_password_input);

		loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
		loginButton = (Button) v.findViewById(R.id.auth_login_button);
		signupButton = (Button) v.findViewById(R.id.auth_signup_button);

		facebookButton = (Button) v.findViewById(R.id.facebook_login);
		twitterButton = (Button) v.findViewById(R.id.twitter_login);
		googleButton = (Button) v.findViewById(R.id.google_login);

		// The logo is optional: a missing view or an unset resource leaves the layout's own image.
		if (appLogo != null && authSettings.logoResource != null) {
			appLogo.setImageResource(authSettings.logoResource);
		}

		// LOGIN AND SIGN UP CONTAINER
		// Check that if login flow is enabled, that all of the required views
		// are provided, otherwise, only enable other providers if they exist
		boolean isLoginEnabled = false;
		if (authSettings.loginEnabled != null) {
			isLoginEnabled = authSettings.loginEnabled;
		}

		// Each missing required view turns the flag off, so one absent view, say the help button,
		// disables username/password login as a whole while the provider buttons below are still
		// set up.
		if (isLoginEnabled) {
			boolean requiredViewsProvided = true;
			if (usernameInput == null) {
				getString(R.string.auth_login_warning_layout_missing_username_field);
				requiredViewsProvided = false;
			}
			if (passwordInput == null) {
				getString(R.string.auth_login_warning_layout_missing_password_field);
				requiredViewsProvided = false;
			}
			if (loginButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_button);
				requiredViewsProvided = false;
			}
			if (signupButton == null) {
				getString(R.string.auth_login_warning_layout_missing_signup_button);
				requiredViewsProvided = false;
			}
			if (loginHelpButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
				requiredViewsProvided = false;
			}
			if (!requiredViewsProvided) {
				getString(R.string.auth_login_warning_disabled_username_password_login);
				isLoginEnabled = false;
			}
		}

		if (isLoginEnabled) {
			loginContainer.setVisibility(View.VISIBLE);

			// For e-mail login the username field takes the address, with an e-mail hint and
			// e-mail keyboard.
			if (authSettings.isEmailLogin()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (authSettings.loginButtonText != null) {
				loginButton.setText(authSettings.loginButtonText);
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first problem: an empty username gives
					// the e-mail or username toast, then an empty password its own toast; only
					// when both are non-empty does the listener get them. Text is not trimmed, so
					// a single space counts as input.
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();
					if (username.length() == 0) {
						if (authSettings.isEmailLogin()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						listener.onLogin(username, password);
					}
				}

			});

			if (authSettings.signupButtonText != null) {
				signupButton.setText(authSettings.signupButtonText);
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replaces whatever fragment sits in this fragment's container id, prefilling
					// signup with what was typed; addToBackStack lets Back return to this login
					// screen.
					getFragmentManager().beginTransaction().replace(getId(), SignupFragment.newInstance(getArguments(),
							usernameInput.getText().toString(), passwordInput.getText().toString())).addToBackStack(null).commit();
				}
			});

			if (authSettings.loginHelpText != null) {
				loginHelpButton.setText(authSettings.loginHelpText);
			}
			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same container swap for the help screen; the original arguments are passed
					// on so it builds the same AuthSettings.
					getFragmentManager().beginTransaction().replace(getId(), ForgotPasswordFragment.newInstance(getArguments()))
							.addToBackStack(null).commit();
				}
			});
		}

		boolean facebookEnabled = false;
		if (authSettings.facebookEnabled != null) {
			facebookEnabled = authSettings.facebookEnabled;
		}
		// Each provider button is shown only when its setting is true and the layout has the
		// button; otherwise the button keeps the visibility the layout gives it.
		if (facebookEnabled) {
			if (facebookButton != null) {
				facebookButton.setVisibility(View.VISIBLE);
				// Set text on button
				if (authSettings.facebookButtonText != null) {
					facebookButton.setText(authSettings.facebookButtonText);
				}
				facebookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});
			} else {
				getString(R.string.auth_login_warning_disabled_facebook_login);
				facebookEnabled = false;
			}
		}

		boolean twitterEnabled = false;
		if (authSettings.twitterEnabled != null) {
			twitterEnabled = authSettings.twitterEnabled;
		}
		if (twitterEnabled) {
			if (twitterButton != null) {
				twitterButton.setVisibility(View.VISIBLE);
				if (authSettings.twitterButtonText != null) {
					twitterButton.setText(authSettings.twitterButtonText);
				}
				twitterButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
					}
				});
			} else {
				getString(R.string.auth_login_warning_disabled_twitter_login);
				twitterEnabled = false;
			}
		}

		boolean googleEnabled = false;
		if (authSettings.googleEnabled != null) {
			googleEnabled = authSettings.googleEnabled;
		}
		if (googleEnabled) {
			if (googleButton != null) {
				googleButton.setVisibility(View.VISIBLE);
				if (authSettings.googleButtonText != null) {
					googleButton.setText(authSettings.googleButtonText);
				}
				googleButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Starting the connection leads to onConnected or onConnectionFailed,
						// which carry the rest of the Google flow.
						googleApiClient.connect();
					}
				});
			} else {
				getString(R.string.auth_login_warning_disabled_google_login);
				googleEnabled = false;
			}
		}

		return v;
	}

	/**
	 * Checks the three interfaces in order and throws IllegalArgumentException on the first one
	 * the activity lacks, so an attached fragment always has listener, loginSuccessListener and
	 * the inherited loadingListener set.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AuthLoginListener) {
			listener = (AuthLoginListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
		}

		if (activity instanceof AuthLoginSuccessListener) {
			loginSuccessListener = (AuthLoginSuccessListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}

		if (activity instanceof AuthLoadingListener) {
			loadingListener = (AuthLoadingListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
	}

	/**
	 * Fetches the Google ID token in doInBackground and stores the login service reply in
	 * response; onPostExecute reads that field, not its result argument, which only holds the
	 * token.
	 */
	private final class TokenTask extends BackgroundTask {

		private LoginResult response;

		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

		/**
		 * The status string is toasted first; only the exact value SUCCESS stores the session id
		 * and finishes the activity. If fetchToken left response null, reading its status throws
		 * and the catch shows the same failed toast.
		 */
		@Override
		protected void onPostExecute(Object result) {
			try {

				Toast.makeText(getActivity(), response.status, Toast.LENGTH_LONG).show();
				if (response.status.equals("SUCCESS")) {
					appContext.userManager.sessionId = response.sessionId;

					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Object doInBackground() {
			return fetchToken();
		}

		/**
		 * Returns null when no current person is available, leaving response unset; otherwise
		 * returns the token, or an empty string when any step from getToken to the login call
		 * throws, each exception only being logged.
		 */
		private String fetchToken() {

			Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			if (null == person)
				return null;

			String displayName = person.getDisplayName();
			person.getImage();
			person.getUrl();

			// Both names come from the same call, so the request's accountName and the account
			// used for the token are the same string.
			String accountName = Plus.AccountApi.getAccountName(googleApiClient);
			String email = Plus.AccountApi.getAccountName(googleApiClient);

			// com.google is the Android account type for Google accounts.
			Account account = new Account(email, "com.google");
			// The audience:server:client_id: prefix asks GoogleAuthUtil for an ID token whose
			// audience is that client id, which the server can verify, instead of an OAuth access
			// token.
			String scopes = "audience:server:client_id:" + serverClientId; // Not the app's client ID.
			String idToken = "";
			try {

				idToken = GoogleAuthUtil.getToken(getActivity(), account, scopes);

				LoginRequest req = new LoginRequest();
				req.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
				req.provider = "GOOGLE";
				req.idToken = idToken;
				req.displayName = displayName;
				req.accountName = accountName;
				req.clientId = clientId;

				// Blocking call; its reply reaches the UI only through the response field that
				// onPostExecute reads.
				response = appContext.userManager.loginService.login(req);
			} catch (IOException transientEx) {
				// Network or server error, try later
				Log.e("Brightleaf", "Error retrieving ID token.", transientEx);
			} catch (GoogleAuthException e) {
				// Failure to verify the user on the device
				Log.e("Brightleaf", "Error retrieving ID token.", e);
			} catch (Exception e) {
				Log.e("Brightleaf", "Error retrieving ID token.", e);
			}

			return idToken;
		}
	}

	/**
	 * Implemented by the host activity; onLogin receives a non-empty username and password from
	 * the login button.
	 */
	public interface AuthLoginListener {

		public void onLogin(String username, String password);

		public void onLoginCancelled();

	}

	/**
	 * Requests the visible people list with this fragment as callback and starts TokenTask; each
	 * successful connect, including reconnects after a resolution or a suspension, starts another
	 * task.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);

		new TokenTask().execute();
	}

	/**
	 * Reconnects at once, whatever the cause.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();
	}

	/**
	 * Only a failure that has a resolution does anything, and only while no resolution is pending;
	 * failures without one are dropped. Request code 0 is the code onEventMainThread matches.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		if (!resolving) {
			if (result.hasResolution()) {
				try {
					resolving = true;
					// Launched from the activity, so the result is delivered to the activity
					// rather than to this fragment.
					getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					// Unable to resolve, try connecting again
					resolving = false;
					googleApiClient.connect();
				}
			}
		}
	}

	@Override
	public void onResult(Result result) {

	}

	/**
	 * Unregisters only if registered, matching onCreate, then disconnects the client.
	 */
	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		googleApiClient.disconnect();

		super.onDestroy();
	}

	/**
	 * Handles the outcome of the resolution launched in onConnectionFailed, on the main thread.
	 * Events with a request code other than 0 are ignored; for code 0, resolving is cleared in
	 * every case, so a later failure can launch a new resolution.
	 */
	public void onEventMainThread(ActivityResultEvent ev) {
		if (ev.requestCode == 0) {
			if (ev.resultCode != Activity.RESULT_OK) {
				loginCancelled = true;
			}

			resolving = false;

			// Reconnects only if the resolution was not cancelled and not already connected.
			if (ev.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
				googleApiClient.reconnect();
			}
		}
	}
}
