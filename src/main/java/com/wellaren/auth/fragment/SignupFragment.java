/*
 * Creates an account from a username, password and confirmation, plus e-mail and name fields when
 * the layout has them. newInstance copies the caller's arguments and adds the username and
 * password typed on the login screen, which onCreateView reads back to prefill the form. A click
 * on the create button validates the fields in a fixed order, then runs the forum manager's signUp
 * in the background. Success goes to the host's AuthLoginSuccessListener; a failure toasts the
 * result's message.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthSettings;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumApi;
import com.wellaren.task.BackgroundTask;

/**
 * A simple Fragment to display a signup screen with username and password
 * fields. Interaction with this Fragment requires an activity that implements
 * {@link AuthLoginSuccessListener} and
 * {@link AuthLoadingListener}.
 * 
 * Custom layout compatibility defined below:
 * 
 * The minimum layout specified by the body of R.layout.auth_signup_fragment must
 * contain a number of views with specific ids for compatibility with this
 * class:
 * 
 * <ul>
 * <li>{@link android.widget.ImageView} with id app_logo</li>
 * <li>{@link android.widget.EditText} with id signup_username_input</li>
 * <li>{@link android.widget.EditText} with id signup_password_input</li>
 * <li>{@link android.widget.EditText} with id signup_confirm_password_input</li>
 * <li>{@link android.widget.EditText} with id signup_email_input</li>
 * <li>{@link android.widget.EditText} with id signup_name_input</li>
 * <li>{@link android.widget.Button} with id create_account</li>
 * </ul>
 */
public final class SignupFragment extends AuthBaseFragment implements View.OnClickListener {

	private AuthLoginSuccessListener loginSuccessListener;
	private AuthSettings authSettings;
	/**
	 * Taken from the settings in onCreateView, 6 when unset; onClick rejects any shorter password.
	 */
	private int minPasswordLength;

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;

	private Button createAccountButton;

	/**
	 * Builds the fragment from a copy of the given extras, with the username and
	 * password to prefill added to it.
	 */
	public static SignupFragment newInstance(Bundle extras, String username, String password) {
		SignupFragment fragment = new SignupFragment();

		Bundle args = new Bundle(extras);
		// The same two keys are read back in onCreateView, so a change to one side must be made on
		// the other.
		args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
		args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
		fragment.setArguments(args);

		return fragment;
	}

	public SignupFragment() {
		// Empty constructor needed for fragment reconstruction.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		Bundle args = getArguments();
		authSettings = AuthSettings.create(args, this.getActivity());

		minPasswordLength = 6;
		if (authSettings.minPasswordLength != null) {
			minPasswordLength = authSettings.minPasswordLength;
		}

		// Get the username and password passed in from the Login view.
		String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
		String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

		View signupView = inflater.inflate(R.layout.auth_signup_fragment, group, false);

		ImageView appLogo = (ImageView) signupView.findViewById(R.id.app_logo);
		usernameInput = (EditText) signupView.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) signupView.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) signupView.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) signupView.findViewById(R.id.signup_email_input);
		nameInput = (EditText) signupView.findViewById(R.id.signup_name_input);

		createAccountButton = (Button) signupView.findViewById(R.id.create_account);

		// Username, password, confirmation and create views are required, since they are used
		// without null checks, while the logo, e-mail and name views may be missing.
		usernameInput.setText(username);

		passwordInput.setText(password);

		if (appLogo != null && authSettings.logoResource != null) {
			appLogo.setImageResource(authSettings.logoResource);
		}

		// With e-mail login the username field takes the address and the separate e-mail field is
		// hidden; onClick then takes the e-mail from the username field.
		if (authSettings.isEmailLogin()) {
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		if (authSettings.createAccountText != null) {
			createAccountButton.setText(authSettings.createAccountText);
		}
		createAccountButton.setOnClickListener(this);

		return signupView;
	}

	/**
	 * Throws IllegalArgumentException for the first interface the activity lacks, the success
	 * listener being checked before the loading listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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

	@Override
	public void onClick(View v) {
		// email stays null when there is no e-mail field and login is not by e-mail, and name
		// stays null without a name field; null skips their checks below, while an empty string
		// from a present field fails them.
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordAgain = confirmPasswordInput.getText().toString();

		String email = null;
		if (authSettings.isEmailLogin()) {
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}

		String name = null;
		if (nameInput != null) {
			name = nameInput.getText().toString();
		}

		// Checks stop at the first failure. With the default minimum of 6, a 4-character password
		// passes the empty check, fails the length check, and shows the plural toast filled in
		// with 6.
		if (username.length() == 0) {
			if (authSettings.isEmailLogin()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
		} else if (passwordAgain.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
		} else if (!password.equals(passwordAgain)) {
			// On a mismatch the confirmation text is selected and focused so it can be retyped at
			// once.
			showToast(R.string.auth_mismatch_confirm_password_toast);
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
		} else {
			// Only input that passed every check reaches the background signUp; email and name are
			// copied into final locals for the anonymous task.
			loadingStart();
			final String newEmail = email;
			final String newName = name;
			new BackgroundTask() {
				@Override
				protected Object doInBackground() {
					try {
						// Exceptions become a failed ForumApi.Result, so onPostExecute always gets
						// a Result to cast.
						return ((ApplicationContext) getActivity().getApplicationContext()).forumManager.signUp(username, password, newEmail, newName);
					} catch (Exception ex) {
						return ForumApi.Result.failed(ex);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// Loading stops before the outcome is checked; success goes to the host's
					// onLoginSuccess, while failure toasts the result's message and leaves the
					// form filled in.
					loadingFinish();
					ForumApi.Result<?> signup = (ForumApi.Result<?>) result;
					if (signup.success) {
						loginSuccessListener.onLoginSuccess();
					} else {
						showToast(signup.message);
					}
				}
			}.execute();
		}
	}
}
