/*
 * Collects an e-mail address, asks the forum manager to send a password reset, and then turns into
 * a confirmation screen. The submit button has two roles switched by emailSubmitted: before a
 * successful reset it validates the field and starts the background request, after it calls
 * onResetComplete on the host activity. onAttach requires the host to implement both
 * AuthLoadingListener and ForgotPasswordListener.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthSettings;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumApi;
import com.wellaren.task.BackgroundTask;

/**
 * Asks for the e-mail address of a forgotten password. Interaction with this
 * Fragment requires an activity that implements
 * {@link ForgotPasswordFragment.ForgotPasswordListener}.
 * 
 * Custom Layout Compatibility:
 * 
 * The minimum layout specified by the body of
 * R.layout.auth_login_help_fragment must contain the following for compatibility
 * with this class:
 * 
 * <ul>
 * <li>{@link android.widget.ImageView} with id app_logo</li>
 * <li>{@link android.widget.TextView} with id login_help_instructions</li>
 * <li>{@link android.widget.EditText} with id login_help_email_input</li>
 * <li>{@link android.widget.Button} with id login_help_submit</li>
 * </ul>
 */
public final class ForgotPasswordFragment extends AuthBaseFragment implements View.OnClickListener {
	/**
	 * Assigned in onAttach; receives the click that follows a successful reset.
	 */
	private ForgotPasswordListener helpListener;
	private AuthSettings authSettings;

	private EditText emailInput;
	private TextView instructionsText;

	private Button submitButton;

	/**
	 * Becomes true only when the reset request succeeds and nothing sets it back, so from then on
	 * the button only reports completion.
	 */
	private boolean emailSubmitted = false;

	public static ForgotPasswordFragment newInstance(Bundle extras) {
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	public ForgotPasswordFragment() {
		// Empty constructor needed for fragment reconstruction.
	}

	/**
	 * The submit button must exist, since its listener is set without a null check; the logo is
	 * optional.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		authSettings = AuthSettings.create(this.getArguments(), this.getActivity());

		View forgotPasswordView = inflater.inflate(R.layout.auth_login_help_fragment, group, false);

		ImageView appLogo = (ImageView) forgotPasswordView.findViewById(R.id.app_logo);
		instructionsText = (TextView) forgotPasswordView.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) forgotPasswordView.findViewById(R.id.login_help_email_input);
		submitButton = (Button) forgotPasswordView.findViewById(R.id.login_help_submit);

		if (appLogo != null && authSettings.logoResource != null) {
			appLogo.setImageResource(authSettings.logoResource);
		}

		submitButton.setOnClickListener(this);

		return forgotPasswordView;
	}

	/**
	 * Throws IllegalArgumentException for the first interface the activity lacks, the loading
	 * listener being checked before the reset listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AuthLoadingListener) {
			loadingListener = (AuthLoadingListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}

		if (activity instanceof ForgotPasswordListener) {
			helpListener = (ForgotPasswordListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
		}
	}

	@Override
	public void onClick(View view) {
		// An empty field gives a toast and sends nothing; a non-empty one starts the loading
		// indicator before the request runs.
		if (!emailSubmitted) {
			if (emailInput.getText().toString().length() == 0) {
				showToast(R.string.auth_no_email_toast);
			} else {
				loadingStart();
				final String email = emailInput.getText().toString();
				new BackgroundTask() {
					@Override
					protected Object doInBackground() {
						try {
							// Any exception is turned into a failed ForumApi.Result, so
							// onPostExecute always receives a Result to cast.
							return ((ApplicationContext) getActivity().getApplicationContext()).forumManager.resetPassword(email);
						} catch (Exception ex) {
							return ForumApi.Result.failed(ex);
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						// Loading stops before the outcome is checked, so it ends on success and
						// failure alike. On success the instructions show the address and the
						// button becomes the back action; on failure the result's message is
						// toasted and the form stays as it was.
						loadingFinish();
						ForumApi.Result<?> reset = (ForumApi.Result<?>) result;
						if (reset.success) {
							emailSubmitted = true;
							instructionsText.setText(getString(R.string.auth_login_help_email_sent, email));
							submitButton.setText(R.string.auth_login_help_back);
						} else {
							showToast(reset.message);
						}
					}
				}.execute();
			}
		} else {
			helpListener.onResetComplete();
		}
	}

	/**
	 * Implemented by the host activity, which decides where to go once the user acknowledges the
	 * sent reset.
	 */
	public interface ForgotPasswordListener {

		public void onResetComplete();
	}
}
