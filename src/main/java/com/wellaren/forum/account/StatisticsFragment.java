/*
 * Shows a forum module's statistics in a card. When the activity is created, on a menu refresh,
 * and on a result for request code 111, it starts a background task that loads the forum config if
 * the account has none and then fetches statistics through the app's forum manager. Each non-null
 * count becomes a label/value row; the rows go into a StatisticsCardList placed in the card view,
 * or the empty view is shown when there are none. The task field holds the latest load, so a
 * refresh can skip starting one while another runs. The theme's PrimaryBgColor chooses dark or
 * light layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.alex.wassabi.videos.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumApi;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
    /**
     * Application-wide context, set in onCreate; the theme config and forum manager are read from
     * it everywhere else, including the inner card classes.
     */
    protected ApplicationContext appContext;
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * Module whose statistics are shown, read from the "ARG_MODULE_ID" argument in
     * onActivityCreated; both the account lookup and the statistics fetch use it.
     */
    protected long moduleId;
    private ForumAccount account;

    /**
     * Most recently started load; the refresh menu item reads its status to avoid running two
     * loads at once.
     */
    private LoadStatisticsTask task;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before onCreateView, which reads the theme from appContext to choose a layout.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create or inflate the layout
        return this.appContext.config.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(
                R.layout.forum_statistics_dark, null) : inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account must be looked up before the task starts, because loadData reads
        // account.config on the background thread.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = this.appContext.forumManager.getAccount(this.moduleId);

        this.statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both the card and the empty view start hidden, so neither shows until onPostExecute
        // decides which one fits the result.
        this.statsCard.setVisibility(View.GONE);
        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        this.task = new LoadStatisticsTask();
        task.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // If ActionBarBgColor cannot be parsed or the lookup fails, the exception is only logged
        // and the refresh item keeps the icon from the menu resource.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // The icon matches the contrast colour of the action bar background: white when white
            // contrasts, black otherwise.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none has run yet or the last one reached FINISHED,
                // so repeated presses during a load are ignored.
                if (this.task == null || this.task.status == BackgroundTask.Status.FINISHED) {
                    this.task = new LoadStatisticsTask();
                    task.execute();
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the menu refresh, this reload does not check whether a load is already running.
        if (requestCode == 111) {
            this.task = new LoadStatisticsTask();
            task.execute();
        }
    }

    private final class LoadStatisticsTask extends BackgroundTask {

        @Override
        protected final void onPreExecute() {
            try {
                // Any failure finding or showing the progress bar is logged, so the load still
                // goes ahead.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            ForumApi.Result<ForumStatistics> loadResult = (ForumApi.Result<ForumStatistics>) result;
            // Returns before getString or getActivity are used, since the fragment may have been
            // detached while the load ran in the background.
            if (!isAdded()) {
                // not attach to activity anymore
                return;
            }

            // A null result, a result with success false, or missing data all lead to the failure
            // branch below.
            if (loadResult != null && loadResult.success && loadResult.data != null) {
                // Uses the default locale's number format, so in a locale that groups by commas a
                // count of 1234567 shows as "1,234,567".
                DecimalFormat format = new DecimalFormat();
                List<LabelValue> items = new ArrayList<LabelValue>();

                // Rows are added in a fixed order, and any statistic that is null is left out
                // rather than shown as zero.
                if (loadResult.data.totalThreads != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_threads);
                    item.value = format.format(loadResult.data.totalThreads);
                    items.add(item);
                }

                if (loadResult.data.totalPosts != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_posts);
                    item.value = format.format(loadResult.data.totalPosts);
                    items.add(item);
                }

                if (loadResult.data.totalMembers != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_members);
                    item.value = format.format(loadResult.data.totalMembers);
                    items.add(item);
                }

                if (loadResult.data.activeMembers != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.active_members);
                    item.value = format.format(loadResult.data.activeMembers);
                    items.add(item);
                }

                if (loadResult.data.totalOnline != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_online);
                    item.value = format.format(loadResult.data.totalOnline);
                    items.add(item);
                }

                if (loadResult.data.guestOnline != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.guest_online);
                    item.value = format.format(loadResult.data.guestOnline);
                    items.add(item);
                }

                // A successful result with every count null still shows the empty view instead of
                // a card with no rows.
                if (items.size() > 0) {
                    StatisticsCardList newStatsCard = new StatisticsCardList(appContext);
                    newStatsCard.rows = items;
                    newStatsCard.w();
                    // The first successful load sets the card on the view; later loads hand the
                    // new card to the view's a(...) instead of calling setCard.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(newStatsCard);
                    } else {
                        statsCard.a(newStatsCard);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A toast appears only when the failed result carries a non-empty message; a null
                // result from loadData shows the empty view without one.
                if (loadResult != null && loadResult.message != null && loadResult.message.length() > 0) {
                    Toast.makeText(getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // getView can be null once the view is destroyed, so the fade-out is skipped then.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

                    // The bar is hidden only when the fade-out ends, so it is not removed before
                    // the animation plays.
                    animation.setAnimationListener(new HideProgressListener(progress));

                    progress.startAnimation(animation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadData();
        }

        @Override
        protected final void onCancelled() {
        }

        private ForumApi.Result<ForumStatistics> loadData() {
            try {
                // The forum config is loaded first when the account has none yet, before the
                // statistics are requested.
                if (account.config == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }
                return appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

    }

    /**
     * Animation callback that hides the given progress bar when the animation finishes; the start
     * and repeat callbacks do nothing.
     */
    final class HideProgressListener implements
            Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card whose rows come from the rows list of LabelValue pairs, with a themed header titled
     * with the statistics string.
     */
    public final class StatisticsCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {
        List<LabelValue> rows;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public StatisticsCardList(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // header.A receives the localized statistics title, which StatisticsHeaderCard.a(View)
            // later writes into its title view.
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            //Create a CardHeader
            //Add Header to card
            header.A = StatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Walks rows, which must already hold a list or the loop throws; onPostExecute assigns
            // rows right after construction and before calling w(). Every row gets the same list
            // icon.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            for (LabelValue item : this.rows) {
                StatisticsRowItem row = new StatisticsRowItem(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(row);
            }
            return items;
        }

        @Override
        public final int d() {
            // The row layout follows the same "DARK" check as the fragment layout.
            return appContext.config.theme.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark
                    : R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cell, View convertView) {
            TextView tvLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView tvValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRowItem row = (StatisticsRowItem) cell;
            tvLabel.setText(row.label);
            // Values longer than 20 characters keep their first 19 followed by "...", so a
            // 25-character value is shown as 22 characters.
            if (row.value.length() > 20) {
                tvValue.setText(row.value.substring(0, 19) + "...");
            } else {
                tvValue.setText(row.value);
            }
            icon.setImageResource(row.iconRes);
            // Tints the icon with a fixed ARGB colour at alpha 200 of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // With no view there is nothing to bind, so the method returns before any lookup.
                if (view == null)
                    return;

                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ico != null) {
                    // An empty or null imageUrl hides the icon view entirely instead of loading
                    // anything.
                    if (TextUtils.isEmpty(this.imageUrl)) {
                        ico.setVisibility(View.GONE);
                    } else {
                        try {
                            // Load the header icon, reusing the view's current controller
                            ico.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.imageUrl)).a())
                                    .a(false)
                                    .a(ico.getController())
                                    .c());
                        } catch (Exception ex) {
                            // Image loading failures, such as an unparsable URL, are only logged
                            // and leave the icon view as it was.
                            ErrorLogger.log(ex);
                        }
                    }
                }

                final TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(A);
                    // The title colour follows the same "DARK" check as the layouts.
                    if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(
                                R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(
                                R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Row holding the display label, the full value and the icon resource that
         * StatisticsCardList.a(c_2, View) binds into the row layout.
         */
        public final class StatisticsRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item) {
                        // The callback shows the full value in a long toast, so text cut off with
                        // "..." in the row can still be read in full.
                        StatisticsRowItem itemRow = (StatisticsRowItem) item;
                        Toast.makeText(appContext, itemRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
