/*
 * Robolectric tests that drive the app's feed, search, saved-obituary, obituary-detail and
 * remembrance screens through real taps, scrolls and activity results, while seeding and reading
 * the server State that TestServer shares. Each test makes its own communities, obituaries,
 * memorials and remembrance items under a lock on that state. It then starts MainActivity as a
 * guest or after TestServer.signIn, and polls with await until the screens show the server's
 * replies. Activities started for a result do not run by themselves: a test takes the intent from
 * the starting activity's shadow, builds the next activity, and hands its result back with
 * receiveResult. The helpers below split into the app's side (finding fragments and rows, reading
 * dialogs, driving the filter screen and a pull gesture) and the server's side (creating and
 * reading State records).
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kholood.server.State;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Fragments.CommemorationsFragment;
import me.zentalix.kholood.Fragments.HomePageFragment;
import me.zentalix.kholood.Fragments.ObituariesFragment;
import me.zentalix.kholood.Fragments.TimeLineFragment;
import me.zentalix.kholood.Fragments.UpdatesFragment;
import me.zentalix.kholood.ModuleJoinCommunity.NewJoinCommunityActivity;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.ModuleObituaryRemembrance.DetailRemembranceActivity;
import me.zentalix.kholood.ModuleObituaryRemembrance.WriteMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recent obituaries of a guest, the updates feed and its thank-you, the
 * obituaries and commemorations feeds with their filter, search, saved obituaries, the obituary
 * detail and its remembrances. Each starts from the app's launcher (or the screen's caller) against
 * the server stand-in, with obituaries of its own made in the server's state.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsObituaryTest {

    /**
     * The Robolectric application, used for shared preferences, the content resolver, the launcher
     * intent and the latest popup window.
     */
    private Application app;
    /**
     * The server's state, shared with every other test through TestServer. This class locks on it
     * for every read and write, including the reads inside await conditions.
     */
    private State state;

    /**
     * Runs before each test and resets the static app state that would otherwise carry one test's
     * user, token or saved lists into the next.
     */
    @Before
    public void setUp() {
        // The application Robolectric creates for this test.
        app = RuntimeEnvironment.getApplication();
        // The same State object the server answers the app's requests from, so records added here
        // show up in the app's replies.
        state = TestServer.get().state();
        // Replies to an earlier test's requests are handled before this test begins.
        TestServer.appRequestsAnswered();
        // The static user and lists outlive a test: start each one as a guest with nothing saved.
        UIApplication.localUserInfo = new LocalUserInfo();
        // Drops any sign-in kept by the auth manager, so a later launch performs only the login
        // this test asks for.
        UIApplication.authManager.reset();
        UIApplication.dataManager.getJoinedCommunity().clear();
        UIApplication.dataManager.getSavedObituary().clear();
        // Marks the intro as not to be shown, so a launch goes straight to the landing page as it
        // does on a later run.
        Configuration.SaveBooleanToSharedPreferences(app, "INTRO_VISIBILITY_STATUS", false);
        // A device has an id (the app's device login sends it).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feeds-device");
    }

    /**
     * Runs after each test, including a failed one, so the next test does not inherit an obituary
     * saved here.
     */
    @After
    public void tearDown() {
        // Leaves the static lists as a new start has them, for the tests that come next.
        UIApplication.dataManager.getJoinedCommunity().clear();
        UIApplication.dataManager.getSavedObituary().clear();
    }

    // ---------------------------------------------------------------- 15. recent obituaries

    @Test
    public void guestSeesRecentObituariesPagedOnScrollAndIsPromptedToJoin() {
        // A fresh community keeps this test's 16 obituaries apart from other tests' records; all
        // are made now by sponsor 2, each later than the one before.
        int community = newCommunity("Timeline");
        List<State.Obituary> mine = new ArrayList<>();
        for (int i = 0; i < 16; i++)
            mine.add(newObituary("Rafic", "Timeline" + i, "8", community, 0, 2));
        MainActivity main = startAsGuest();

        // The recent-obituaries list of the landing page the guest start ends on.
        RecyclerView list = timeline(main);
        // Page 1: the 15 newest (all of this test's but its first), and the join prompt at row 3.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 16);
        // Row 0 is the last one made, mine.get(15): it is newer than every earlier test's
        // obituary.
        assertEquals(fullName(mine.get(15)), name(row(list, 0)));
        // Rows 0 to 2 hold mine 15, 14 and 13, row 3 is the join prompt, so row 4 holds
        // mine.get(12).
        assertEquals(fullName(mine.get(12)), name(row(list, 4)));

        // The feed is not limited to this community, so the second page can also bring paid
        // obituaries left in the state by earlier tests.
        int paid = paidObituaries();
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        // The second page adds at most 15 more. With 40 paid obituaries in the state it adds
        // min(15, 25) = 15, giving 31 rows; with only these 16 it adds 1, giving 17.
        await(() -> list.getAdapter().getItemCount() == 16 + Math.min(15, paid - 15));
        // Row 16 follows the first page's 15 obituaries and the prompt, so it holds the sixteenth
        // newest: mine.get(0).
        assertEquals(fullName(mine.get(0)), name(row(list, 16)));

        // Row 3 is the join prompt; its button starts the join screen for a result.
        row(list, 3).findViewById(R.id.button).performClick();
        Intent join = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewJoinCommunityActivity.class.getName(), join.getComponent().getClassName());
        // The guest's token, set by the device login during startAsGuest, is passed on to the join
        // screen.
        assertEquals(UIApplication.localUserInfo.getToken(), join.getStringExtra("UserToken"));
    }

    // ---------------------------------------------------------------- 16. updates, thank you

    @Test
    public void updatesFeedShowsARemembranceAndItsThankYouReachesTheServer() {
        // Nadia leads community 1; an obituary of hers there from a minute ago, a candle on it now.
        State.Obituary obituary = newObituary("Boutros", "Thanked", "8", 1, 1.0 / (24 * 60), 1);
        // A candle from user 3 and a message from user 2, both on an obituary sponsored by user 1;
        // the remembrance test later shows user 1 is Nadia, so these updates offer her a
        // thank-you.
        State.Item candle = newItem(obituary.id, 3, "candle");
        State.Item message = newItem(obituary.id, 2, "comment");
        startSignedIn("nadia@example.com", "nadia123");
        // Tab 0 of the home page is the updates feed.
        RecyclerView list = tab(0, UpdatesFragment.class);
        String update = "Rima Saad lit a candle on the Boutros Thanked Obituary";
        // position lays out every row until it finds the exact text, so this waits both for the
        // list and for the candle's update row.
        await(() -> list.getAdapter() != null && position(list, update) >= 0);
        assertTrue(names(list).contains(fullName(obituary)));

        View row = row(list, position(list, update));
        // Before the tap the row offers the thank-you.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sayThanksLayout).getVisibility());
        row.findViewById(R.id.sayThanksTextView).performClick();
        // The tap sends the thank-you; the server's record of the candle is marked as thanked once
        // the request arrives.
        await(() -> thanked(candle));
        // The row is found again by its text, since the adapter may have rebound it after the
        // reply.
        await(() -> row(list, position(list, update)).findViewById(R.id.sayThanksLayout).getVisibility() == View.GONE);

        // A message on her obituary offers the thank-you too.
        String wrote = "Karim Khoury " + UIApplication.AppVariables.get("wroteamessageon") + " Boutros Thanked\t "
                + UIApplication.AppVariables.get("obituary");
        // The message row's text is built from the app's translated phrases, including a tab, and
        // must match exactly. If it were missing, position would give -1 and row's assertion would
        // fail.
        View messageRow = row(list, position(list, wrote));
        assertEquals(View.VISIBLE, messageRow.findViewById(R.id.sayThanksLayout).getVisibility());
        messageRow.findViewById(R.id.sayThanksTextView).performClick();
        // The message's record is marked as thanked by this second tap.
        await(() -> thanked(message));
    }

    @Test
    public void aThankYouTheServerRefusesIsReportedAndOfferedAgain() {
        // An obituary of Nadia's from a minute ago with a candle from user 2 on it.
        State.Obituary obituary = newObituary("Boutros", "Refused", "8", 1, 1.0 / (24 * 60), 1);
        State.Item candle = newItem(obituary.id, 2, "candle");
        startSignedIn("nadia@example.com", "nadia123");
        RecyclerView list = tab(0, UpdatesFragment.class);
        String update = "Karim Khoury lit a candle on the Boutros Refused Obituary";
        await(() -> list.getAdapter() != null && position(list, update) >= 0);
        // Removing the candle after the feed has loaded leaves its row on screen while the server
        // no longer holds the item, so the thank-you is refused.
        synchronized (state) {
            state.items.remove(candle);
        }

        row(list, position(list, update)).findViewById(R.id.sayThanksTextView).performClick();
        // The refusal is reported in a dialog; dialogText gives "" until a dialog is showing, so
        // await keeps polling.
        await(() -> dialogText().equals("Sorry, your thank-you could not be sent."));
        // After the refusal the row offers the thank-you again.
        await(() -> row(list, position(list, update)).findViewById(R.id.sayThanksTextView).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- 17, 18. filtered feeds

    @Test
    public void obituariesFeedHoldsOnlyWhatTheFilterMatchesRefreshesAndPages() throws Exception {
        // A fresh community holds the 16 obituaries the filter should match, all made now.
        int community = newCommunity("Filterville");
        List<State.Obituary> recent = new ArrayList<>();
        for (int i = 0; i < 16; i++)
            recent.add(newObituary("Salim", "Filter" + i, "8", community, 0, 2));
        // The newest of all, in another community: the unfiltered list differs from the filtered one.
        State.Obituary elsewhere = newObituary("Salim", "FilterElsewhere", "8", newCommunity("Elsewhere"), 0, 2);
        // Made 40 days ago, so outside the "month" period.
        State.Obituary old = newObituary("Salim", "FilterOld", "8", community, 40, 2);
        // Category 5 rather than 8, so it is not in the obituaries feed.
        State.Obituary commemoration = newObituary("Salim", "FilterMass", "5", community, 0, 2);
        MainActivity main = startSignedIn("nadia@example.com", "nadia123");
        Fragment obituaries = fragment(ObituariesFragment.class);
        RecyclerView list = obituaries.getView().findViewById(R.id.recyclerView);
        // The unfiltered feed must have loaded before the filter button is used.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        obituaries.getView().findViewById(R.id.filterButton).performClick();
        // Picks this community and the "month" period in the filter screen and hands its result
        // back to MainActivity.
        applyFilter(main, communityName(community), "month", "Filter obituaries");

        // 15 of the 16 matching obituaries, then the submit row.
        await(() -> list.getAdapter().getItemCount() == 16 && name(row(list, 0)).equals(fullName(recent.get(15))));
        // Scrolling to the end asks for the filtered second page.
        list.scrollBy(0, 100000);
        // Only recent.get(0) is left to load, so the list grows by one to 17.
        await(() -> list.getAdapter().getItemCount() == 17);
        List<String> names = names(list);
        // Index 15 is the sixteenth matching obituary: the first page's 15 come first and the
        // submit row is not among them.
        assertEquals(fullName(recent.get(0)), names.get(15));
        assertFalse(names.contains(fullName(elsewhere)));
        assertFalse(names.contains(fullName(old)));
        assertFalse(names.contains(fullName(commemoration)));

        // A pull to refresh reloads the filtered first page only, so the list goes back to 16
        // rows.
        pullToRefresh(obituaries.getView().findViewById(R.id.swipe_view), list);
        await(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void commemorationsFeedUsesTheSameFilter() {
        // Categories 6 are commemorations here: one made 1 day ago, one 400 days ago (outside
        // "year"), and an obituary of category 8 in the same community.
        int community = newCommunity("Memoryville");
        State.Obituary recent = newObituary("Wadih", "MassRecent", "6", community, 1, 2);
        State.Obituary old = newObituary("Wadih", "MassOld", "6", community, 400, 2);
        State.Obituary obituary = newObituary("Wadih", "Obit", "8", community, 1, 2);
        MainActivity main = startSignedIn("nadia@example.com", "nadia123");
        // Tab 2 of the home page is the commemorations feed.
        RecyclerView list = tab(2, CommemorationsFragment.class);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        fragment(CommemorationsFragment.class).getView().findViewById(R.id.filterButton).performClick();
        // The filter screen opened from the commemorations tab has its own title but the same
        // community and period choices.
        applyFilter(main, communityName(community), "year", "Filter commemorations");

        // One matching commemoration plus one more row, with the recent commemoration first.
        await(() -> list.getAdapter().getItemCount() == 2 && name(row(list, 0)).equals(fullName(recent)));
        assertFalse(names(list).contains(fullName(old)));
        // The filter chosen on the commemorations tab also narrows the obituaries tab to this
        // community's obituary plus one more row.
        RecyclerView obituaries = fragment(ObituariesFragment.class).getView().findViewById(R.id.recyclerView);
        await(() -> obituaries.getAdapter().getItemCount() == 2 && name(row(obituaries, 0)).equals(fullName(obituary)));
    }

    // ---------------------------------------------------------------- 19. search

    @Test
    public void searchFindsObituariesCommemorationsAndMemorialsAndSaysWhenNothingMatches() {
        // The community id in the term keeps it unique to this test, so exactly three records
        // match.
        int community = newCommunity("Searchville");
        String term = "Semaan" + community + "q";
        State.Obituary obituary = newObituary("Elias", term, "8", community, 2, 2);
        // Category 4 here, made a day after the obituary.
        State.Obituary commemoration = newObituary("Elias", term, "4", community, 1, 2);
        State.Memorial memorial = newMemorial("Elias", term);
        MainActivity main = startSignedIn("nadia@example.com", "nadia123");

        // The search button starts SearchActivity for a result; the test builds that activity from
        // the captured intent.
        main.findViewById(R.id.searchImageButton).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(main).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch.intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        TextView empty = search.findViewById(R.id.errorTextView);

        ((EditText) search.findViewById(R.id.editText)).setText("Nothing" + term);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No matching item was found.", empty.getText().toString());

        ((EditText) search.findViewById(R.id.editText)).setText(term.toLowerCase());
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        // The obituary comes first, then the commemoration, then the memorial.
        assertEquals(fullName(obituary), name(row(list, 0)));
        assertEquals(fullName(commemoration), name(row(list, 1)));
        // The memorial row only needs to contain the term, as its shown name may carry more than
        // the two name parts.
        assertTrue(text(row(list, 2), R.id.nameTextView).contains(term));

        // A memorial row opens the memorial detail and passes the memorial, serialized, under
        // "Memorial".
        row(list, 2).performClick();
        Intent toMemorial = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(DetailIndividualMemorialActivity.class.getName(), toMemorial.getComponent().getClassName());
        assertEquals(memorial.id, ((Memorial) toMemorial.getSerializableExtra("Memorial")).getId());
        // An obituary row opens the obituary detail, built here from the intent the search screen
        // started.
        row(list, 0).performClick();
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        // The detail's header keeps both spaces around an obituary without a middle name; name()
        // would collapse them.
        await(() -> text(detail.findViewById(R.id.headerLayout), R.id.nameTextView).equals("Elias  " + term));
    }

    // ---------------------------------------------------------------- 20. saved obituaries

    @Test
    public void anObituarySavedInItsDetailIsListedAcrossStartsUntilRemoved() {
        // Sponsored by user 2 and made now, so it is the newest and sits in row 0 of the feed.
        int community = newCommunity("Savedville");
        State.Obituary obituary = newObituary("Nabil", "Saved", "8", community, 0, 2);
        MainActivity main = startSignedIn("nadia@example.com", "nadia123");
        RecyclerView feed = fragment(ObituariesFragment.class).getView().findViewById(R.id.recyclerView);
        await(() -> feed.getAdapter() != null && name(row(feed, 0)).equals(fullName(obituary)));

        row(feed, 0).performClick();
        DetailObituaryActivity detail = detail(main);
        // Tapping the favorite button saves the obituary.
        detail.findViewById(R.id.favoriteImageButton).performClick();
        detail.finish();

        // A later start, with only what the app stored: the saved tab lists it.
        UIApplication.dataManager.getSavedObituary().clear();
        // A second launch signs in again and waits for the home page as the first one did.
        ActivityController<MainActivity> laterController = launch("nadia@example.com", "nadia123");
        MainActivity later = laterController.get();
        RecyclerView saved = savedTab(later);
        await(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1);
        assertEquals(fullName(obituary), name(row(saved, 0)));

        // The saved row opens the detail; tapping the favorite button there removes the obituary.
        row(saved, 0).performClick();
        DetailObituaryActivity again = detail(later);
        again.findViewById(R.id.favoriteImageButton).performClick();
        again.finish();
        // Pausing and resuming MainActivity makes the saved tab read the saved obituaries again,
        // now none.
        laterController.pause().resume();
        assertEquals(View.VISIBLE, later.findViewById(R.id.errorLayout).getVisibility());
        // With nothing saved the error layout replaces the list.
        assertEquals(View.GONE, saved.getVisibility());
    }

    @Test
    public void anObituarySavedWhileTheSavedTabIsEmptyShowsOnReturn() {
        int community = newCommunity("Pushville");
        State.Obituary obituary = newObituary("Fadi", "Pushed", "8", community, 0, 2);
        // The controller is kept so a new intent can be delivered to the running MainActivity.
        ActivityController<MainActivity> controller = launch("nadia@example.com", "nadia123");
        MainActivity main = controller.get();
        RecyclerView saved = savedTab(main);
        // The saved tab starts empty, since setUp cleared the saved obituaries.
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorLayout).getVisibility());

        // A push for the obituary opens its detail over the saved tab.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("push", true)
                .putExtra("ObjectType", "Obituary").putExtra("ObjectID", String.valueOf(obituary.id)));
        // MainActivity starts the detail for a result from the push extras; detail waits until the
        // server's obituary has loaded.
        DetailObituaryActivity detail = detail(main);
        detail.findViewById(R.id.favoriteImageButton).performClick();
        detail.finish();
        // The return to MainActivity is what shows the newly saved obituary.
        controller.pause().resume();
        // The list becomes visible again and holds the one saved obituary.
        await(() -> saved.getVisibility() == View.VISIBLE && saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1);
        assertEquals(fullName(obituary), name(row(saved, 0)));
    }

    // ---------------------------------------------------------------- 21. obituary detail

    @Test
    public void detailShowsWhatTheServerStoredAndShares() {
        // Two communities so the detail must list both.
        int community = newCommunity("Detailville");
        int second = newCommunity("Detailtown");
        State.Obituary obituary = newObituary("Joseph", "Detail", "8", community, 0, 2);
        // Every added field is written under the lock, since the app's requests read the same
        // obituary.
        synchronized (state) {
            obituary.middleName = "Maroun";
            obituary.communities.add(second);
            obituary.designation = "Retired judge";
            obituary.contents = "He will be missed by all who knew him.";
            obituary.funeralDate = "2025-02-03";
            obituary.funeralTime = "15:00";
            obituary.funeralPlace = "Saint Maron church";
            obituary.burialDate = "2025-02-03";
            obituary.burialTime = "17:30";
            obituary.burialPlace = "Family tomb";
            // An empty husband value; the assertions below only check that filled fields appear.
            obituary.husband = "";
            obituary.wife = "Mona Detail";
            obituary.sisters = "Rita, Nada";
            com.google.gson.JsonObject condolence = new com.google.gson.JsonObject();
            // Condolence fields are added as a JSON object, as the server keeps them.
            for (String[] kv : new String[][] {{"startDate", "2025-02-04"}, {"endDate", "2025-02-05"},
                    {"startTime", "16:00"}, {"endTime", "19:00"}, {"place", "Parish hall"}, {"lat", "33.9"}, {"long", "35.5"}})
                condolence.addProperty(kv[0], kv[1]);
            obituary.condolences.add(condolence);
        }
        // Two candles from different users and one flower; the header counts them as 2 Candles and
        // 1 Flowers.
        newItem(obituary.id, 2, "candle");
        newItem(obituary.id, 3, "candle");
        newItem(obituary.id, 2, "flower");
        MainActivity main = startSignedIn("nadia@example.com", "nadia123");
        RecyclerView feed = fragment(ObituariesFragment.class).getView().findViewById(R.id.recyclerView);
        await(() -> feed.getAdapter() != null && name(row(feed, 0)).equals(fullName(obituary)));
        row(feed, 0).performClick();
        DetailObituaryActivity detail = detail(main);

        View header = detail.findViewById(R.id.headerLayout);
        // The header joins first, middle and last names with single spaces when all three are set.
        assertEquals("Joseph Maroun Detail", text(header, R.id.nameTextView));
        assertEquals(obituary.dateOfDeath, text(header, R.id.deathDateTextView));
        assertEquals("2 Candles", text(header, R.id.candleNumberTextView));
        assertEquals("1 Flowers", text(header, R.id.flowerNumberTextView));
        assertEquals("0 Messages", text(header, R.id.messageNumberTextView));
        // All visible texts of the detail's rows, joined with "|" so one contains check per
        // expected value works.
        String body = String.join("|", sections(detail.findViewById(R.id.recyclerView)));
        // Times appear on a 12-hour clock: 15:00 shows as 03:00 pm, 17:30 as 05:30 pm and the
        // condolence's 16:00 as 04:00 pm.
        for (String shown : new String[] {"Mona Detail", "Rita, Nada", "Retired judge", "2025-02-03", "03:00 pm",
                "Saint Maron church", "05:30 pm", "Family tomb", "Parish hall", "04:00 pm",
                "He will be missed by all who knew him.", communityName(community), communityName(second)})
            assertTrue(shown + " in " + body, body.contains(shown));

        // The share button opens a dialog whose body contains the full name.
        detail.findViewById(R.id.shareImageButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(text(share.getWindow().getDecorView(), R.id.shareBodyTextView).contains("Joseph Maroun Detail"));
        // The email choice starts an ACTION_SEND intent whose text carries the obituary's id.
        share.findViewById(R.id.emailImageButton).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("obituaryId=" + obituary.id));

        // Changing the stored time and opening a new detail shows the detail reads the server each
        // time it opens: 12:30 shows as 12:30 pm.
        synchronized (state) {
            obituary.funeralTime = "12:30";
        }
        String noon = String.join("|", sections(openPushed(obituary).findViewById(R.id.recyclerView)));
        assertTrue("12:30 pm in " + noon, noon.contains("12:30 pm"));
    }

    @Test
    public void aDetailTheServerNoLongerHasShowsItsError() {
        // An obituary holding only an id the server does not have, as a push would pass it.
        Obituary gone = new Obituary();
        gone.setId(999999);
        // Signs in without launching MainActivity, since the detail is built directly.
        TestServer.signIn("nadia@example.com", "nadia123");
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class,
                new Intent(app, DetailObituaryActivity.class).putExtra("Obituary", gone)).setup().get();
        await(() -> dialogText().equals("No matching item was found."));
        // After the error the loading spinner is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.centerProgressBar).getVisibility());
    }

    // ---------------------------------------------------------------- 22. remembrances

    @Test
    public void aCandleAndAFlowerReachTheServerAndTheCountsShowThem() {
        // A fresh obituary with no remembrances, so the counts start at zero.
        int community = newCommunity("Candleville");
        State.Obituary obituary = newObituary("Habib", "Candle", "8", community, 0, 2);
        // Signs in as Nadia, whose records the server stores as user 1.
        TestServer.signIn("nadia@example.com", "nadia123");
        DetailObituaryActivity detail = openPushed(obituary);

        // The candle layout offers a choice; its request button leaves a candle.
        remembrance(detail, R.id.candleLayout, R.id.requestButton);
        await(() -> text(detail.findViewById(R.id.headerLayout), R.id.candleNumberTextView).equals("1 Candles"));
        // The dialog shown after the candle thanks the user.
        assertEquals("Thank you for lighting a candle", dialogText());
        remembrance(detail, R.id.flowerLayout, R.id.requestButton);
        await(() -> text(detail.findViewById(R.id.headerLayout), R.id.flowerNumberTextView).equals("1 Flowers"));
        synchronized (state) {
            // A null type returns every item on the obituary, here in the order they were left:
            // candle, then flower.
            List<State.Item> items = state.itemsOn("obituary", obituary.id, null);
            assertEquals(2, items.size());
            assertEquals("candle", items.get(0).type);
            assertEquals("flower", items.get(1).type);
            // The candle is recorded as left by user 1, the signed-in Nadia.
            assertEquals(1, items.get(0).userId);
        }

        // The candle layout's detail button opens the list of candles for a result.
        remembrance(detail, R.id.candleLayout, R.id.detailButton);
        Intent toList = shadowOf(detail).getNextStartedActivityForResult().intent;
        DetailRemembranceActivity remembrances = Robolectric.buildActivity(DetailRemembranceActivity.class, toList).setup().get();
        RecyclerView list = remembrances.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // One candle, shown with the name of the user who lit it.
        assertEquals("Nadia Haddad", text(row(list, 0), R.id.nameTextView));
        // The label's number counts both remembrances, the candle and the flower.
        assertTrue(text(remembrances.getWindow().getDecorView(), R.id.allTextView).startsWith("2"));
    }

    @Test
    public void aMessageIsRefusedEmptySentWrittenAndListed() {
        int community = newCommunity("Messageville");
        State.Obituary obituary = newObituary("Tanios", "Message", "8", community, 0, 2);
        // Signs in as Karim for this test.
        TestServer.signIn("karim@example.com", "karim123");
        DetailObituaryActivity detail = openPushed(obituary);

        // The message layout's request button starts WriteMessageActivity for a result.
        remembrance(detail, R.id.messageLayout, R.id.requestButton);
        ShadowActivity.IntentForResult toWrite = shadowOf(detail).getNextStartedActivityForResult();
        WriteMessageActivity write = Robolectric.buildActivity(WriteMessageActivity.class, toWrite.intent).setup().get();
        // Sending with an empty text is refused with a prompt, and nothing is sent.
        write.findViewById(R.id.sendMessageLayout).performClick();
        assertEquals("Please write a message.", dialogText());
        ((EditText) write.findViewById(R.id.messageEditText)).setText("Rest in peace, uncle Tanios.");
        write.findViewById(R.id.sendMessageLayout).performClick();
        // The sent layout appears once the server has accepted the message.
        await(() -> write.findViewById(R.id.messageSentLayout).getVisibility() == View.VISIBLE);
        synchronized (state) {
            List<State.Item> items = state.itemsOn("obituary", obituary.id, "comment");
            assertEquals(1, items.size());
            assertEquals("Rest in peace, uncle Tanios.", items.get(0).message);
        }
        // Handing the write screen's result back to the detail makes it reload its counts.
        shadowOf(detail).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        await(() -> text(detail.findViewById(R.id.headerLayout), R.id.messageNumberTextView).equals("1 Messages"));

        // The list of messages, which opens its writing screen at once: one more, then listed first.
        remembrance(detail, R.id.messageLayout, R.id.detailButton);
        DetailRemembranceActivity remembrances = Robolectric.buildActivity(DetailRemembranceActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = remembrances.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The first message, now listed.
        assertEquals("Rest in peace, uncle Tanios.", text(row(list, 0), R.id.messageTextView));
        ShadowActivity.IntentForResult toWriteMore = shadowOf(remembrances).getNextStartedActivityForResult();
        WriteMessageActivity more = Robolectric.buildActivity(WriteMessageActivity.class, toWriteMore.intent).setup().get();
        ((EditText) more.findViewById(R.id.messageEditText)).setText("With love from Zahle.");
        more.findViewById(R.id.sendMessageLayout).performClick();
        // The write screen sets RESULT_OK once the message is sent.
        await(() -> shadowOf(more).getResultCode() == Activity.RESULT_OK);
        // Handing that result to the list screen makes it reload.
        shadowOf(remembrances).receiveResult(toWriteMore.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        await(() -> list.getAdapter().getItemCount() == 2);
        // The newest message is listed first.
        assertEquals("With love from Zahle.", text(row(list, 0), R.id.messageTextView));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeLeavingARemembrance() {
        int community = newCommunity("Guestville");
        State.Obituary obituary = newObituary("Maroun", "Guest", "8", community, 0, 2);
        // As a guest the landing page is the recent-obituaries list.
        MainActivity main = startAsGuest();
        RecyclerView list = timeline(main);
        // This obituary was made now, so it is row 0.
        await(() -> list.getAdapter() != null && name(row(list, 0)).equals(fullName(obituary)));
        row(list, 0).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class, toDetail.intent).setup().get();
        // Waits for the detail to show the server's obituary, with both spaces around the missing
        // middle name.
        await(() -> text(detail.findViewById(R.id.headerLayout), R.id.nameTextView).equals("Maroun  Guest"));

        // A guest asking for a candle is shown the log-in dialog instead.
        remembrance(detail, R.id.candleLayout, R.id.requestButton);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("You must log in first.", text(login.getWindow().getDecorView(), R.id.textView));
        // The dialog's button finishes the detail with a result.
        login.findViewById(R.id.button).performClick();
        assertTrue(detail.isFinishing());
        // MainActivity receives that result and starts the log-in method screen.
        shadowOf(main).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(LoginMethodActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        synchronized (state) {
            // Nothing was left on the obituary by the guest.
            assertEquals(0, state.itemsOn("obituary", obituary.id, null).size());
        }
    }

    // ---------------------------------------------------------------- the app's side

    /**
     * Starts the app from its launcher as a guest on a later run (no intro). After the device
     * login's reply the app builds its landing page again a second later: the recent obituaries.
     */
    private MainActivity startAsGuest() {
        // The package manager's launch intent starts the same activity the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The device login's reply marks the guest as authorized.
        await(() -> UIApplication.localUserInfo.isAuthorized());
        // Advances the main looper's clock by a second to run the delayed rebuild of the landing
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The list of the recent obituaries shown on top. */
    private static RecyclerView timeline(MainActivity main) {
        // Searches from the last fragment so the latest TimeLineFragment is used when the landing
        // page has been rebuilt.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof TimeLineFragment)
                return fragments.get(i).getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no recent obituaries");
    }

    /** Starts the app from its launcher with the user logged in earlier, landing on the home page. */
    private MainActivity startSignedIn(String email, String password) {
        // Returns the activity once launch has seen the last rebuild of the home page.
        return launch(email, password).get();
    }

    /**
     * A signed-in start (for a user with communities) builds the home page five times: twice at
     * once (the landing, then the home tab it selects), once for each of the two requests for the
     * user's communities that the login's reply sends, and once a second after that reply.
     * Returns once the last one is up.
     */
    private ActivityController<MainActivity> launch(String email, String password) {
        // Signs the user in so the app starts as already logged in.
        TestServer.signIn(email, password);
        // The user info before the app's own login; a different object later shows the login's
        // reply has arrived.
        Object signedIn = UIApplication.authManager.getUserInfo();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only created, so the fragment callbacks are registered before any fragment attaches.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        // A one-element array lets the callback change the count.
        int[] landings = {0};
        // false limits the count to fragments of the activity's own manager, not their child
        // fragments.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof HomePageFragment)
                    landings[0]++;
            }
        }, false);
        // Runs the rest of the lifecycle; the home page attaches twice during this.
        controller.start().postCreate(null).resume().visible();
        boolean[] secondLater = {false};
        await(() -> {
            // Once the login's reply has replaced the user info, advances the clock one second,
            // only once, to run the delayed rebuild.
            if (!secondLater[0] && UIApplication.authManager.getUserInfo() != signedIn) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                secondLater[0] = true;
            }
            // Done when all five attachments have happened and the latest home page is resumed.
            return landings[0] == 5 && MainActivity.homePageFragment.isResumed();
        });
        return controller;
    }

    /** The home page's tab of the given index, selected by a tap on its title; returns its list. */
    private static RecyclerView tab(int index, Class<? extends Fragment> type) {
        // The sliding tab's first child holds one title view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) MainActivity.homePageFragment.getView().findViewById(R.id.slidingTab)).getChildAt(0);
        strip.getChildAt(index).performClick();
        // Idling runs the page switch and creates the tab's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(type).getView().findViewById(R.id.recyclerView);
    }

    /** The home page's tab of the given kind. */
    private static Fragment fragment(Class<? extends Fragment> type) {
        // Looks among the static home page's child fragments, so it finds the tabs of the latest
        // home page.
        for (Fragment f : MainActivity.homePageFragment.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        // Fails the test if no tab of that kind exists.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The saved tab, chosen in the bottom navigation; returns its list. */
    private static RecyclerView savedTab(MainActivity main) {
        // The saved tab replaces the content of the top and bottom bar's container, where its list
        // is found.
        main.findViewById(R.id.navigation_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.containerTopBottomBar).findViewById(R.id.recyclerView);
    }

    /** The obituary detail that the given screen started last, once the server's obituary shows. */
    private static DetailObituaryActivity detail(Activity from) {
        // Fails unless the last activity started for a result is the obituary detail.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(DetailObituaryActivity.class.getName(), intent.getComponent().getClassName());
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class, intent).setup().get();
        // The favorite button becomes visible once the server's obituary has loaded.
        await(() -> detail.findViewById(R.id.favoriteImageButton).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The detail as MainActivity opens it for a push: an obituary holding only its id. */
    private DetailObituaryActivity openPushed(State.Obituary obituary) {
        // Only the id is set, so the detail must fetch everything else from the server.
        Obituary pushed = new Obituary();
        pushed.setId(obituary.id);
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class,
                new Intent(app, DetailObituaryActivity.class).putExtra("Obituary", pushed)).setup().get();
        await(() -> detail.findViewById(R.id.favoriteImageButton).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps a remembrance of the detail's header, then one of the two buttons of the choice it offers. */
    private static void remembrance(DetailObituaryActivity detail, int layout, int button) {
        detail.findViewById(layout).performClick();
        // The choice is the latest dialog; button is either its request button or its detail
        // button.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Runs what the tap posted, such as the request or the next activity's start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a community found by its name and a period in the filter screen, applies and returns. */
    private void applyFilter(MainActivity main, String community, String period, String title) {
        // The filter screen is started for a result by the tapped filter button.
        ShadowActivity.IntentForResult toFilter = shadowOf(main).getNextStartedActivityForResult();
        NewFilterActivity filter = Robolectric.buildActivity(NewFilterActivity.class, toFilter.intent).setup().get();
        // The title tells which feed opened the filter.
        assertEquals(title, text(filter.getWindow().getDecorView(), R.id.titleTextView));
        RecyclerView communities = filter.findViewById(R.id.recyclerView);
        ((EditText) filter.findViewById(R.id.searchEditText)).setText(community);
        await(() -> communities.getAdapter() != null && communities.getAdapter().getItemCount() == 1
                && text(row(communities, 0), R.id.nameTextView).equals(community));
        // Tapping the row selects the community.
        row(communities, 0).performClick();

        // The drop-down opens a popup window of periods.
        filter.findViewById(R.id.dropDownTextView).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView periods = picker.findViewById(R.id.recyclerView);
        // Clicks each row whose text equals the period; if none matches, no period is picked.
        for (int i = 0; i < periods.getAdapter().getItemCount(); i++) {
            View item = row(periods, i);
            if (text(item, R.id.textView).equals(period))
                item.findViewById(R.id.textView).performClick();
        }
        // Apply finishes the screen with its choice as the result.
        filter.findViewById(R.id.applyButton).performClick();
        assertTrue(filter.isFinishing());
        // Hands the result to MainActivity, which applies it to the feeds.
        shadowOf(main).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * A pull on the list, scrolled to its top: a drag down, as a finger does. The layout tells its
     * listener once its spinner's animation has ended, which a drawn frame reports to the spinner
     * (View.onAnimationEnd); no frames are drawn here, so the test reports that end.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe, RecyclerView list) throws Exception {
        // Laying out row 0 scrolls the list to its top, where a downward drag starts a refresh
        // rather than a scroll.
        row(list, 0);
        // Every event shares one down time; later events carry later event times.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at the middle of the layout, 10 pixels from its top.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves down in steps of 70 pixels: y is 10, 80 and so on up to 1480, 22 moves in all.
        for (int y = 10; y <= 1500; y += 70)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        // Lifting the finger at 1500 ends the drag past the distance that triggers a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected in View, so it is called through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only the child with a running animation, the spinner, gets the call; the layout then
        // tells its listener to refresh.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null)
                animationEnd.invoke(swipe.getChildAt(i));
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolls so the row at the position is placed, then idles to run the scroll.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out at the list's own size so a holder is bound for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails the test when no holder exists, for example for position -1.
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /** The position of the update with the given text, or -1. */
    private static int position(RecyclerView list, String update) {
        // Lays out every row in turn, so the list ends scrolled to the row found or to the end.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Update rows show their text in updateTextView, message rows in messageTextView.
            View text = row.findViewById(R.id.updateTextView);
            if (text == null)
                text = row.findViewById(R.id.messageTextView);
            // Matches the whole text exactly.
            if (text != null && ((TextView) text).getText().toString().equals(update))
                return i;
        }
        return -1;
    }

    /** The name each row shows ("" for a row without one). */
    private static List<String> names(RecyclerView list) {
        // Lays out every row in turn; rows such as the prompt or submit row add "".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(name(row(list, i)));
        return names;
    }

    /** The texts of the detail's seven sections. */
    private static List<String> sections(RecyclerView list) {
        // Collects texts from every row of the detail's list in order.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts(row(list, i), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first, adding the text of each visible TextView with text.
     */
    private static void texts(View view, List<String> out) {
        // Views that are GONE or INVISIBLE are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static String name(View row) {
        View name = row.findViewById(R.id.nameTextView);
        // Runs of spaces become one and the ends are trimmed, so "Elias  X" reads "Elias X", the
        // same as fullName.
        return name == null ? "" : ((TextView) name).getText().toString().replaceAll(" +", " ").trim();
    }

    private static String text(View parent, int id) {
        // Fails with an exception if the view is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the dialog shown last. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog was shown or the last one is no longer showing, so awaits keep
        // polling.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView(), R.id.textView);
    }

    // ---------------------------------------------------------------- the server's side

    private int newCommunity(String name) {
        // Locks the state while the id is picked and the community added.
        synchronized (state) {
            State.Community c = new State.Community();
            // The next id after those already in the communities list.
            c.id = State.nextId(state.communities, x -> x.id);
            // The id and a trailing q keep names unique; the q also keeps one name from being a
            // prefix of another, so Timeline1q is not a prefix of Timeline12q.
            c.name = c.name_en = c.name_fr = name + c.id + "q";
            c.place = "Mount Lebanon";
            c.countryId = 119;
            state.communities.add(c);
            return c.id;
        }
    }

    private String communityName(int id) {
        synchronized (state) {
            // Reads the name under the lock for use in the filter screen and in the detail's
            // assertions.
            return state.community(id).name;
        }
    }

    /** A paid obituary (category 8) or commemoration of the community by the sponsor, made daysAgo days ago. */
    private State.Obituary newObituary(String firstName, String lastName, String categoryId, int community, double daysAgo,
                                       int sponsorId) {
        // Locks the state for the id, the fields and the add.
        synchronized (state) {
            State.Obituary o = new State.Obituary();
            // The next id after those already in the obituaries list.
            o.id = State.nextId(state.obituaries, x -> x.id);
            o.sponsorId = sponsorId;
            o.categoryId = categoryId;
            o.firstName = firstName;
            o.lastName = lastName;
            o.dateOfDeath = "2025-02-01";
            // One community to start with; the detail test adds a second.
            o.communities.add(community);
            // Paid, so paidObituaries counts it.
            o.paid = true;
            // Rounds days to minutes and drops nanoseconds: 1.0 / (24 * 60) days is 1 minute ago,
            // 40 days is 57600 minutes ago.
            o.created = LocalDateTime.now().withNano(0).minusMinutes(Math.round(daysAgo * 24 * 60)).format(State.TIME);
            // The publish date is the first ten characters of that creation time.
            o.dateOfPublish = o.created.substring(0, 10);
            state.obituaries.add(o);
            return o;
        }
    }

    private State.Memorial newMemorial(String firstName, String lastName) {
        // Locks the state for the id, the fields and the add.
        synchronized (state) {
            State.Memorial m = new State.Memorial();
            m.id = State.nextId(state.memorials, x -> x.id);
            // Every memorial made here is sponsored by user 2.
            m.sponsorId = 2;
            m.firstName = firstName;
            m.lastName = lastName;
            m.dateOfDeath = "2020-05-05";
            // Created now, in the state's own time format.
            m.created = State.now();
            state.memorials.add(m);
            return m;
        }
    }

    /** A remembrance left now by the user on the obituary. */
    private State.Item newItem(int obituaryId, int userId, String type) {
        // Locks the state for the id, the fields and the add.
        synchronized (state) {
            State.Item i = new State.Item();
            i.id = State.nextId(state.items, x -> x.id);
            // The item points at the obituary by id; itemsOn looks items up by that target.
            i.targetId = obituaryId;
            i.userId = userId;
            i.type = type;
            // Created now, in the state's own time format.
            i.created = State.now();
            state.items.add(i);
            return i;
        }
    }

    /**
     * Reads the flag under the lock, so await can poll it while the server sets it.
     */
    private boolean thanked(State.Item item) {
        synchronized (state) {
            return item.thanked;
        }
    }

    /**
     * Counts every paid obituary in the state, including those earlier tests made.
     */
    private int paidObituaries() {
        synchronized (state) {
            int n = 0;
            for (State.Obituary o : state.obituaries)
                if (Boolean.TRUE.equals(o.paid))
                    n++;
            return n;
        }
    }

    private static String fullName(State.Obituary o) {
        // Builds the name the list rows show, collapsing the spaces an empty middle name leaves,
        // as name() does.
        return (o.firstName + " " + o.middleName + " " + o.lastName).replaceAll(" +", " ").trim();
    }
}
