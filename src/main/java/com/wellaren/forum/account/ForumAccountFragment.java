/*
 * Shows one forum module's account screen as two cards: one with the account's actions and one
 * with forum-wide entries. When the activity is created, the fragment reads the module id from its
 * arguments, looks up the account, hides both cards and starts ForumAccountLoadTask. The task
 * fetches any missing config and user data through the forum manager, logging in with stored
 * credentials first when needed, and then rebuilds both cards and fades out the progress bar. The
 * options menu offers refresh, which reruns the load, and, when allowed, a search that opens the
 * search activity. Card rows launch other forum screens. Sign-out clears the account's user and
 * stored credentials, then logs out in SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alex.wassabi.videos.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the search view's submit and close listener. It needs a long "ARG_MODULE_ID"
 * in its arguments; with no arguments bundle, onActivityCreated throws.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate by casting the activity's application context. Every later callback and both
     * inner cards read it.
     */
    protected ApplicationContext appContext;
    /**
     * Passed as "ARG_MODULE_ID" to every screen launched from here and to the forum manager calls.
     * It is 0 until onActivityCreated runs.
     */
    protected long moduleId;
    /**
     * Kept so onQueryTextSubmit can collapse the search field after launching a search.
     */
    protected MenuItem searchItem = null;
    /**
     * Looked up once in onActivityCreated. The load task checks its config and user fields, the
     * cards read it whenever they are built, and sign-out sets its user to null.
     */
    private ForumAccount account;
    /**
     * Refresh starts a new task only when this is null or FINISHED, so repeated taps don't stack
     * loads. onActivityCreated and onActivityResult replace it without that check.
     */
    private ForumAccountLoadTask loadTask;
    /**
     * Card containers taken from the activity's layout. They stay hidden until the first load
     * finishes, then receive a freshly built card on every load.
     */
    private CardViewNative accountCard, forumCard;
    /**
     * Assigned only when search is shown in the menu.
     */
    private SearchView searchView;

    /**
     * Turns on the options menu so onCreateOptionsMenu gets called. The cast throws
     * ClassCastException unless the application context is ApplicationContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the exact, case-sensitive value "DARK" picks the dark layout; any other value gives
        // the light one. With a null parent, the root's layout params from the XML are not
        // applied.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Runs once the activity's view exists. The cards are found through getActivity(), in the
     * activity's hierarchy, not in this fragment's own view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key yields 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Must not be null: the menu, the load task and both cards use it without checks.
        account = appContext.forumManager.getAccount(moduleId);

        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Hidden so no empty card shows while loading; onPostExecute makes both cards visible
        // again.
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // First load of this fragment. No status check is needed because no earlier task exists.
        loadTask = new ForumAccountLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the refresh and search items; the code below decides whether search is shown and
        // how both icons are coloured.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure while wiring the menu is logged here, leaving the menu as inflated. Examples
        // are a missing item or an action bar colour that can't be parsed.
        try {
            // Get the MenuItems
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is hidden when guests may not search and nobody is signed in, or when the
            // host is not MainActivity. For example, a signed-out guest inside MainActivity still
            // sees search if guest search is enabled. When hidden, searchView stays unset and
            // neither icon is recoloured.
            if ((!account.isGuestSearchEnabled() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                // The action view must be the support SearchView. Otherwise this cast throws and
                // the outer catch logs it.
                searchView = (SearchView) searchItem.getActionView();
                // Errors here are caught separately so the icon colouring below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The listeners below are set even when the search service is unavailable, so
                    // a submit still reaches onQueryTextSubmit.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Picks white icons when the contrast colour for the action bar background is
                // white, and black icons otherwise. The colour string must be a format
                // Color.parseColor accepts, such as "#3F51B5"; otherwise it throws
                // IllegalArgumentException into the outer catch.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is running is ignored. Every item, refresh included, still
                // goes on to the superclass, which supplies the return value.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new ForumAccountLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. The result code and data are not read.
        switch (requestCode) {
            case 111:
                loadTask = new ForumAccountLoadTask();
                loadTask.execute();
                break;
        }
    }

    /**
     * Returning false leaves closing to the SearchView's default behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hands the submitted query and the module id to the search activity, started from the
        // application context.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Collapses the expanded search field. Returning true tells the SearchView the submit was
        // handled.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false means typing triggers no live filtering here.
        return false;
    }

    /**
     * Loads what the cards need, then rebuilds them. onPostExecute ignores the load result, so the
     * cards are rebuilt from whatever the account holds even when loading failed.
     */
    private class ForumAccountLoadTask extends BackgroundTask {
        @Override
        protected void onPostExecute(Object result) {
            // Skips all UI work if the fragment was detached during the load, since getString and
            // getActivity need an attached activity.
            if (isAdded()) {
                // account card
                AccountCard newAccountCard = new AccountCard(appContext);
                newAccountCard.w();
                // The first load sets the card on an empty container. Later loads, when the
                // container already holds a card, take the other branch.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.a(newAccountCard);
                }
                // Undoes the GONE set in onActivityCreated, after the card is attached.
                accountCard.setVisibility(View.VISIBLE);

                // forum card
                ForumInfoCard newForumCard = new ForumInfoCard(appContext);
                newForumCard.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(newForumCard);
                } else {
                    forumCard.a(newForumCard);
                }
                forumCard.setVisibility(View.VISIBLE);

                try {
                    // getView() is null once the view has been destroyed. The fade-out alone does
                    // not change visibility, so ProgressHider sets the bar to GONE when the
                    // animation ends.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        anim.setAnimationListener(new ProgressHider(progressBar));
                        progressBar.startAnimation(anim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * A cancelled load changes nothing here, so the progress bar keeps whatever visibility
         * onPreExecute gave it.
         */
        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground() {
            return loadAccount();
        }

        /**
         * Each step runs only when its data is missing: the config when account.config is null,
         * and login plus user loading when account.user is null. Login comes before loadUser and
         * runs only when the manager reports no current login. An exception at any step is logged,
         * skips the remaining steps and makes the result false.
         */
        private Boolean loadAccount() {
            Boolean success;
            try {
                // Get account settings if we dont have
                if (account.config == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }

                // Get user token if we dont have
                if (account.user == null) {
                    if (!appContext.forumManager.isLoggedIn()) {
                        // Both credentials come from the store for this account and go to login as
                        // returned. After a sign-out in this screen, both were set to null.
                        String username = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.login(username, password);
                    }

                    //then get account info
                    appContext.forumManager.loadUser(moduleId);
                }
                success = true;
            } catch (Exception ex) {
                success = false;
                ErrorLogger.log(ex);
            }

            return success;
        }

        /**
         * Shows the progress bar before loading starts. If the view does not exist yet, getView()
         * is null and the resulting exception is logged rather than propagated.
         */
        @Override
        protected void onPreExecute() {
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Holds the progress bar passed in from onPostExecute and hides it when the fade-out ends. The
     * start and repeat callbacks do nothing.
     */
    final class ProgressHider implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHider(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card of account actions that match the current sign-in state. A new one is built from
     * account after every load, and its overrides supply the header, the rows and the row layout.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * The header gets the user name and avatar URL only when signed in with a non-empty user
         * name. Otherwise it gets the generic account title and no URL, so AccountHeader shows the
         * default avatar.
         */
        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            AccountHeader header = new AccountHeader(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void b() {
            // Passes false to the inherited a(boolean); nothing else happens here.
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Builds a new list on each call. Signed out: Sign in, plus Sign up when a config
            // exists whose signUpEnabled is exactly "1". Signed in: Messages and Conversations,
            // each only when enabled, then Profile and Sign out. For example, a signed-in user
            // with messaging on and conversations off gets Messages, Profile and Sign out.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            if (!account.isSignedIn()) {
                AccountItem signIn = new AccountItem(this);
                signIn.title = getString(R.string.sign_in);
                signIn.type = "SIGNIN";
                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signIn);
            }

            // The null checks cover an account whose config never loaded; in that case Sign up is
            // left out.
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                AccountItem signUp = new AccountItem(this);
                signUp.title = getString(R.string.sign_up);
                signUp.type = "SIGNUP";
                signUp.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signUp);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountItem message = new AccountItem(this);
                message.title = getString(R.string.messages);
                message.type = "MESSAGE";
                message.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(message);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountItem conversation = new AccountItem(this);
                conversation.title = getString(R.string.conversations);
                conversation.type = "CONVERSATION";
                conversation.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversation);
            }

            if (account.isSignedIn()) {
                AccountItem profile = new AccountItem(this);
                profile.title = getString(R.string.profile);
                profile.type = "PROFILE";
                profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profile);
            }

            if (account.isSignedIn()) {
                AccountItem signOut = new AccountItem(this);
                signOut.title = getString(R.string.sign_out);
                signOut.type = "SIGNOUT";
                signOut.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOut);
            }
            return items;
        }

        /**
         * Binds one row. Each cell must be an AccountItem or the cast throws, and convertView must
         * already contain row_label, row_value and icon. c() never sets value, so the value text
         * is shown empty.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cell, View convertView) {
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            AccountItem item = (AccountItem) cell;

            title.setText(item.title);
            value.setText(item.value);

            icon.setImageResource(item.iconRes);
            // The same fixed tint, alpha 200 of 255, goes on every row icon in both themes.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }


        /**
         * The row layout follows the same exact "DARK" check as the fragment's layout.
         */
        @Override
        public int d() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header that loads imageUrl into the avatar view, or a theme-specific default avatar when
         * the URL is null or empty, and colours the title by theme.
         */
        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {

            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                // Every view lookup is null-checked, so a header layout without the icon or title
                // view just skips that part.
                if (view != null) {
                    SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (draweeView != null) {
                        try {
                            // Null and empty URLs both take the default-avatar branch, and the
                            // dark or light resource follows the same "DARK" check as the layouts.
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    draweeView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
                                            .a(false)
                                            .a(draweeView.getController())
                                            .c());
                                } else {
                                    draweeView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
                                            .a(false)
                                            .a(draweeView.getController())
                                            .c());
                                }
                            } else {
                                // Uri.parse does not validate its input, so any non-empty string
                                // becomes a Uri here. Exceptions thrown while building the
                                // controller are logged.
                                draweeView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
                                        .a(false)
                                        .a(draweeView.getController())
                                        .c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // The title colour follows the same "DARK" check, using the theme's title
                        // colour resource.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row data for AccountCard. c() sets title, type and iconRes after construction, and type
         * decides what a click does.
         */
        public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String title;
            public String value;
            public String type;
            public int iconRes;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                // The listener is registered once, in the constructor, and reads type only when
                // clicked. A row clicked with a null type throws NullPointerException at equals.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cell) {
                        AccountItem accountItem = (AccountItem) cell;
                        // Each screen-opening branch passes this module's id. A type with no
                        // matching branch does nothing.
                        if (accountItem.type.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.type.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.type.equals("PROFILE")) {
                            // Sign-in is checked again at click time, because the account may have
                            // changed since the card was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (accountItem.type.equals("SIGNIN")) {
                            // Sign in and sign up are started through the host activity with
                            // request codes 3 and 7, so their results arrive at the activity's
                            // onActivityResult.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (accountItem.type.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (accountItem.type.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; choosing No only closes the
                            // dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clears the user and both stored credentials before
                                            // the logout task starts. A later load then finds
                                            // account.user null and goes through the login branch.
                                            account.user = null;
                                            appContext.credentialStore.setUserName(account, null);
                                            appContext.credentialStore.setPassword(account, null);

                                            SignOutTask signOutTask = new SignOutTask();
                                            signOutTask.execute();

                                            // Only a MainActivity host has a drawer to refresh;
                                            // other hosts skip this step.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refreshDrawer();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Card of forum-wide entries. Its header carries the forum title and no image URL.
     */
    public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumInfoHeader header = new ForumInfoHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Builds a new list on each call. People needs a loaded config and a member list that
            // isn't hidden, plus either memberListEnabled exactly "1" or a signed-in user;
            // Statistics is always added. For example, a guest on a forum with memberListEnabled
            // "0" sees only Statistics, while a signed-in user there also gets People.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            if (account.config != null && !account.isMemberListHidden()
                    && ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumInfoItem people = new ForumInfoItem(this);
                people.title = getString(R.string.people);
                people.type = "PEOPLE";
                people.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(people);
            }

            ForumInfoItem statistics = new ForumInfoItem(this);
            statistics.title = getString(R.string.statistics);
            statistics.type = "STATISTICS";
            statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);

            return items;
        }

        /**
         * Binds rows the same way as AccountCard, but every cell must be a ForumInfoItem.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cell, View convertView) {
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ForumInfoItem item = (ForumInfoItem) cell;

            title.setText(item.title);
            value.setText(item.value);

            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Uses the same themed row layouts as AccountCard.
         */
        @Override
        public int d() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Row data for ForumInfoCard. Its click handler opens statistics or people for this
         * module; any other type does nothing.
         */
        public final class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String title;
            public String value;
            public String type;
            public int iconRes;

            public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cell) {
                        ForumInfoItem forumItem = (ForumInfoItem) cell;
                        if (forumItem.type.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (forumItem.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Unlike AccountHeader, an empty imageUrl hides the icon view instead of showing a
         * default. ForumInfoCard.a() never sets imageUrl, so that card's icon stays hidden.
         */
        public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (draweeView != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            draweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                draweeView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
                                        .a(false)
                                        .a(draweeView.getController())
                                        .c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

            /**
             * Null unless assigned after construction; read when the header view is bound.
             */
            public String imageUrl;
        }
    }

    /**
     * Logs this module out through the forum manager, then drops the manager's session and cookies
     * whatever the logout returned.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean loaded;

        @Override
        protected void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // If logout throws, the session and cookies below are not cleared.
            loaded = appContext.forumManager.logout(moduleId);
            appContext.forumManager.session = null;
            appContext.forumManager.cookies = null;
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {

        }
    }
}
