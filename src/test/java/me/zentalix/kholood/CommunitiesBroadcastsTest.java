/*
 * Exercises the community, broadcast and notification screens end to end against TestServer, whose
 * State the tests seed and inspect, mostly inside synchronized(state). Each test puts users,
 * memberships or broadcasts straight into the State, signs a user in, builds a screen from an
 * intent with Robolectric, clicks through it and waits with TestServer.await on conditions read
 * from the views or the State. Rows are found by scrolling a RecyclerView, measuring and laying it
 * out, and walking the bound row for shown text. Activities a screen starts are built from the
 * intents its shadow recorded, and their results are passed back with receiveResult. setUp resets
 * the static user and the joined list so that no test inherits another's session.
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static me.zentalix.kholood.TestServer.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.List;
import java.util.Map;

import kholood.server.State;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Fragments.MyCommunitiesFragment;
import me.zentalix.kholood.Fragments.UpdatesFragment;
import me.zentalix.kholood.ModuleBroadcastsList.BroadcastsListActivity;
import me.zentalix.kholood.ModuleBroadcastsList.ReceivedFragment;
import me.zentalix.kholood.ModuleJoinCommunity.CommunityLocationActivity;
import me.zentalix.kholood.ModuleJoinCommunity.FindCommunityActivity;
import me.zentalix.kholood.ModuleJoinCommunity.NewJoinCommunityActivity;
import me.zentalix.kholood.ModuleSendBroadcast.SendBroadcastActivity;
import me.zentalix.kholood.Views.ItemCommunityView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The community, broadcast and notification screens against the server
 * stand-in: my communities, joining (nearby from the device location, latest, similar), search,
 * find my community, suggest a community, community detail, the broadcast lists, sending a
 * broadcast, notifications, and sharing or forwarding one.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesBroadcastsTest {

    /**
     * The Robolectric application, used to build intents and to grant permissions and reach the
     * location manager.
     */
    private Application app;
    /**
     * The server's data model; tests seed it before acting and read memberships, suggestions and
     * broadcasts from it afterwards.
     */
    private State state;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fetched once per test; each test adds its own users, so names and ids made unique per
        // user keep the tests apart.
        state = TestServer.get().state();
        // Replies to requests that a test before left running would change this one's lists.
        TestServer.appRequestsAnswered();
        // The static user and joined list outlive a test: start each one as a guest with none.
        UIApplication.localUserInfo = new LocalUserInfo();
        UIApplication.dataManager.getJoinedCommunity().clear();
    }

    @Test
    public void myCommunitiesListsTheServersAndLeavesOne() {
        State.User user = newUser("Layla Nassar");
        // Memberships of communities 3 (Tripoli) and 5 (Sidon) are seeded on the server side, so
        // the list the tab shows comes from the server rather than from joins made in the app.
        synchronized (state) {
            user.communities.add(3);
            user.communities.add(5);
        }
        MainActivity main = startApp(user);

        main.findViewById(R.id.myCommunitiesButton).performClick();
        // The tab fragment exists only after the click's transaction has run and its view has been
        // created; until then tab returns null, which keeps the await polling.
        await(() -> tab(main, MyCommunitiesFragment.class) != null);
        RecyclerView list = tab(main, MyCommunitiesFragment.class).getView().findViewById(R.id.recyclerView);
        TextView count = tab(main, MyCommunitiesFragment.class).getView().findViewById(R.id.numberTextView);
        await(() -> rowWith(list, "Tripoli") != null && rowWith(list, "Sidon") != null);
        // The count line is the Communities_number label, a space and the count, so the two seeded
        // memberships give "<label> 2".
        assertEquals(UIApplication.AppVariables.get("Communities_number") + " 2", count.getText().toString());

        // A row's joined button leaves the community, and the row disappears only after the
        // server's reply; the server must then keep only community 5.
        rowWith(list, "Tripoli").findViewById(R.id.joinedButton).performClick();
        await(() -> rowWith(list, "Tripoli") == null);
        synchronized (state) {
            assertEquals(List.of(5), user.communities);
        }
        // After leaving one community, the same label now ends in 1.
        assertEquals(UIApplication.AppVariables.get("Communities_number") + " 1", count.getText().toString());
        assertNotNull(rowWith(list, "Sidon"));
    }

    @Test
    public void joinANearbyCommunityFromTheLandingAndGetItsFeed() {
        State.User user = newUser("Fadi Maalouf");
        MainActivity main = startApp(user);
        // Puts the device at Zahle, so the join screen built later ranks Zahle's community
        // nearest.
        locationAt(33.85, 35.90);

        // A screen may hold several views with findCommunityButton, some of them hidden, so
        // visible picks the shown one.
        await(() -> visible(main.getWindow().getDecorView(), R.id.findCommunityButton) != null);
        visible(main.getWindow().getDecorView(), R.id.findCommunityButton).performClick();
        ShadowActivity.IntentForResult toJoin = shadowOf(main).getNextStartedActivityForResult();
        NewJoinCommunityActivity join = Robolectric.buildActivity(NewJoinCommunityActivity.class, toJoin.intent).setup().get();
        RecyclerView list = join.findViewById(R.id.recyclerView);
        // Nearest first: Zahle's church, under the nearby header.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals(UIApplication.AppVariables.get("nearbycommunities"), text(list, 0));
        assertEquals("Our Lady of Zahle", text(list, 1));
        // Back at the start, search at the end (close is hidden) and the list below the toolbar.
        View toolbar = join.findViewById(R.id.toolbarLayout);
        assertEquals(0, join.findViewById(R.id.backImageButton).getLeft());
        assertEquals(toolbar.getWidth(), join.findViewById(R.id.searchImageButton).getRight());
        assertTrue(list.getHeight() > toolbar.getHeight());

        View zahle = rowWith(list, "Our Lady of Zahle");
        // The member line is read before the join so that plusOne can predict it afterwards; for
        // example, "Zahle - 4 members" must then read "Zahle - 5 members".
        String members = ((TextView) zahle.findViewById(R.id.locationTextView)).getText().toString();
        zahle.findViewById(R.id.joinTextView).performClick();
        // Community 6 is the Zahle church just tapped; the wait ends once the server counts the
        // user in it.
        await(() -> member(user, 6));
        // Joined: the row moves under the selected header, the others under the similar one.
        await(() -> UIApplication.AppVariables.get("selectedcommunities").equals(text(list, 0)));
        assertEquals("Our Lady of Zahle", text(list, 1));
        assertEquals(UIApplication.AppVariables.get("similarcommunities"), text(list, 2));
        View joined = rowWith(list, "Our Lady of Zahle");
        assertTrue(joined.findViewById(R.id.joinedButton).isShown());
        assertEquals(plusOne(members), ((TextView) joined.findViewById(R.id.locationTextView)).getText().toString());

        // Next finishes the join screen with a result, which is handed to the landing by hand
        // through receiveResult.
        join.findViewById(R.id.nextButton).performClick();
        assertTrue(join.isFinishing());
        shadowOf(main).receiveResult(toJoin.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        // The landing's updates now tell of the joined community's obituary (or what was left on
        // it) instead of showing the finder, and of no other community's.
        await(() -> tab(main, UpdatesFragment.class) != null && rowMentioning(updates(main), "Mariam Khoury") != null
                && visible(tab(main, UpdatesFragment.class).getView(), R.id.findCommunityButton) == null);
        // No update row may mention the obituary of a community the user did not join.
        assertEquals(null, rowMentioning(updates(main), "Georges Haddad"));
    }

    @Test
    public void withoutALocationTheLatestCommunitiesAreSuggestedAndLeavingWorks() {
        State.User user = newUser("Hoda Karam");
        // The sign-in comes before user.token is read, and the intent carries that token as
        // UserToken.
        TestServer.signIn(user.email, user.password);
        Intent intent = new Intent(app, NewJoinCommunityActivity.class).putExtra("UserToken", user.token);

        // The permission refused: the latest communities, under the suggestions header.
        NewJoinCommunityActivity refused = Robolectric.buildActivity(NewJoinCommunityActivity.class, intent).setup().get();
        // The join screen asks for fine location as it starts; the recorded request's code and
        // permissions are answered with a denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView list = refused.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        assertEquals(UIApplication.AppVariables.get("suggestions"), text(list, 0));
        assertNotNull(rowWith(list, "Lebanese of Paris"));

        // Allowed but with location off: the settings prompt, and cancelling it falls back alike.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The same intent builds a fresh screen, so the refused one above plays no part in this
        // half.
        NewJoinCommunityActivity off = Robolectric.buildActivity(NewJoinCommunityActivity.class, intent).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Cancel is the dialog's negative button; it leads to the same latest list that a refusal
        // gives.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RecyclerView latest = off.findViewById(R.id.recyclerView);
        await(() -> latest.getAdapter() != null);
        assertEquals(UIApplication.AppVariables.get("suggestions"), text(latest, 0));

        // Join one, then leave it with its "joined" button: the server forgets the membership.
        rowWith(latest, "Lebanese of Paris").findViewById(R.id.joinTextView).performClick();
        // The wait covers both sides: the server's membership of community 8 and the row switching
        // to its joined button.
        await(() -> member(user, 8) && rowWith(latest, "Lebanese of Paris").findViewById(R.id.joinedButton).isShown());
        rowWith(latest, "Lebanese of Paris").findViewById(R.id.joinedButton).performClick();
        await(() -> !member(user, 8));
        await(() -> rowWith(latest, "Lebanese of Paris").findViewById(R.id.joinTextView).isShown());
        // community(8) is built with just the id, and the assertion relies on the joined list
        // matching it against the full community by id.
        assertFalse(UIApplication.dataManager.getJoinedCommunity().contains(community(8)));
    }

    @Test
    public void searchCommunitiesByNameAndJoinOne() {
        State.User user = newUser("Nour Saad");
        TestServer.signIn(user.email, user.password);
        Intent intent = new Intent(app, SearchCommunityActivity.class).putExtra("UserToken", user.token);
        SearchCommunityActivity search = Robolectric.buildActivity(SearchCommunityActivity.class, intent).setup().get();

        ((EditText) search.findViewById(R.id.editText)).setText("sid");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Sidon", text(list, 0));

        // A join the server refuses shows its error, and a later tap sends the join again.
        String token = user.token;
        // Changing the token on the server side makes the next join fail with LOGIN_TOKEN_FAILED;
        // the real token is put back once that error shows.
        synchronized (state) {
            user.token = "revoked";
        }
        rowWith(list, "Sidon").findViewById(R.id.joinTextView).performClick();
        await(() -> "LOGIN_TOKEN_FAILED".equals(dialogText()));
        // Dismissing the error popup makes dialogText return null until a new popup appears.
        ShadowDialog.getLatestDialog().dismiss();
        synchronized (state) {
            user.token = token;
        }
        rowWith(list, "Sidon").findViewById(R.id.joinTextView).performClick();
        await(() -> member(user, 5));
        await(() -> rowWith(list, "Sidon").findViewById(R.id.joinedButton).isShown());

        // Back hands the joined communities to the join screen.
        search.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(List.of(community(5)), shadowOf(search).getResultIntent().getSerializableExtra("Result"));
    }

    @Test
    public void findMyCommunityByHomeTownResidenceAndFamily() {
        State.User user = newUser("Omar Saad");
        TestServer.signIn(user.email, user.password);
        Intent intent = new Intent(app, FindCommunityActivity.class).putExtra("UserToken", user.token);
        FindCommunityActivity find = Robolectric.buildActivity(FindCommunityActivity.class, intent).setup().get();

        // Home town by name from the city list.
        find.findViewById(R.id.fromEditText).performClick();
        CommunityLocationActivity from = pick(find, 100);
        RecyclerView cities = from.findViewById(R.id.recyclerView);
        await(() -> rowWith(cities, "Tripoli") != null);
        rowWith(cities, "Tripoli").performClick();
        // The picker finishes on a row tap, and returnResult feeds its result to the finder, which
        // writes the picked name into the field.
        returnResult(find, from);
        assertEquals("Tripoli", ((TextView) find.findViewById(R.id.fromEditText)).getText().toString());

        // Residence from the device's location: the nearest city comes first.
        locationAt(33.85, 35.90);
        find.findViewById(R.id.liveEditText).performClick();
        CommunityLocationActivity live = pick(find, 101);
        RecyclerView near = live.findViewById(R.id.recyclerView);
        await(() -> near.getAdapter() != null);
        // The location button orders the cities by distance from the simulated fix, so the nearest
        // one, Zahle, becomes row 0.
        live.findViewById(R.id.locationButton).performClick();
        await(() -> "Zahle".equals(text(near, 0)));
        rowWith(near, "Zahle").performClick();
        returnResult(find, live);
        assertEquals("Zahle", ((TextView) find.findViewById(R.id.liveEditText)).getText().toString());

        // Family from the families, narrowed by typing.
        find.findViewById(R.id.familyEditText).performClick();
        CommunityLocationActivity family = pick(find, 102);
        RecyclerView families = family.findViewById(R.id.recyclerView);
        await(() -> families.getAdapter() != null && families.getAdapter().getItemCount() > 1);
        ((EditText) family.findViewById(R.id.searchEditText)).setText("sa");
        assertEquals(1, families.getAdapter().getItemCount());
        rowWith(families, "Saad").performClick();
        returnResult(find, family);
        assertEquals("Saad", ((TextView) find.findViewById(R.id.familyEditText)).getText().toString());

        // The matches: Tripoli's communities (home town and family) first, then Zahle's.
        find.findViewById(R.id.nextButton).performClick();
        // The matches step replaces the form in the container; the wait covers the fragment's
        // view, its list and the list's adapter.
        await(() -> top(find) instanceof ViewGroup && top(find).findViewById(R.id.recyclerView) != null
                && ((RecyclerView) top(find).findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView matches = top(find).findViewById(R.id.recyclerView);
        assertEquals("Tripoli", text(matches, 0));
        assertNotNull(rowWith(matches, "Our Lady of Zahle"));
        rowWith(matches, "Tripoli").findViewById(R.id.joinTextView).performClick();
        await(() -> member(user, 3) && rowWith(matches, "Tripoli").findViewById(R.id.joinedButton).isShown());
        // Next on the matches step finishes the finder with the joined community 3 as its Result.
        top(find).findViewById(R.id.nextButton).performClick();
        assertTrue(find.isFinishing());
        assertEquals(List.of(community(3)), shadowOf(find).getResultIntent().getSerializableExtra("Result"));
    }

    @Test
    public void suggestACommunityReachesTheServer() {
        State.User user = newUser("Rania Khoury");
        TestServer.signIn(user.email, user.password);
        SuggestCommunityActivity suggest = Robolectric.buildActivity(SuggestCommunityActivity.class,
                new Intent(app, SuggestCommunityActivity.class)).setup().get();
        // Counted before sending, so the check is for exactly one new suggestion whatever earlier
        // tests left.
        int before = suggestions();

        ((EditText) suggest.findViewById(R.id.communityNameEditText)).setText("Saint Elias Church");
        ((EditText) suggest.findViewById(R.id.locationEditText)).setText("Zahle");
        ((EditText) suggest.findViewById(R.id.userNameEditText)).setText("Rania Khoury");
        ((EditText) suggest.findViewById(R.id.phoneEditText)).setText("+961 8 800800");
        suggest.findViewById(R.id.sendButton).performClick();

        // The thanks popup shows once the server has replied, and the newest suggestion is then
        // the last one in the list.
        await(() -> UIApplication.AppVariables.get("contactUsThanks").equals(dialogText()));
        synchronized (state) {
            assertEquals(before + 1, state.suggestions.size());
            Map<String, String> kept = state.suggestions.get(state.suggestions.size() - 1);
            assertEquals("Saint Elias Church", kept.get("name"));
            assertEquals("Zahle", kept.get("location"));
            assertEquals("Rania Khoury", kept.get("userName"));
            assertEquals("+961 8 800800", kept.get("userPhone"));
            // The user id is sent as a string and comes from the signed-in user, not from the
            // typed name.
            assertEquals(String.valueOf(user.id), kept.get("userId"));
        }
        // The popup's button closes both the popup and the suggestion screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void communityDetailShowsItsLeaderPlaceAndMembersAndJoins() {
        State.User user = newUser("Tarek Haddad");
        TestServer.signIn(user.email, user.password);
        // These are the coordinates shown for Beirut in the detail's map text, which puts Beirut
        // among the nearby communities.
        locationAt(33.8938, 35.5018);
        NewJoinCommunityActivity join = Robolectric.buildActivity(NewJoinCommunityActivity.class,
                new Intent(app, NewJoinCommunityActivity.class).putExtra("UserToken", user.token)).setup().get();
        RecyclerView nearby = join.findViewById(R.id.recyclerView);
        await(() -> rowWith(nearby, "Beirut") != null);
        rowWith(nearby, "Beirut").performClick();
        // Tapping the row itself, rather than its join label, opens the detail for a result.
        ShadowActivity.IntentForResult toDetail = shadowOf(join).getNextStartedActivityForResult();
        DetailCommunityActivity detail = Robolectric.buildActivity(DetailCommunityActivity.class, toDetail.intent).setup().get();

        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // The detail and the similar communities come in two replies.
        await(() -> rowWith(rows, "The community of Beirut.") != null && rowWith(rows, "Nadia Haddad") != null
                && rowWith(rows, "Saint George Cathedral") != null);
        int members;
        synchronized (state) {
            // Read under the lock before the join, so the header must then show members + 1; for
            // example, "Beirut - 3 <members>" becomes "Beirut - 4 <members>".
            members = state.membersCount(1);
        }
        View header = row(rows, 0);
        assertEquals("Beirut", ((TextView) header.findViewById(R.id.communityNameTextView)).getText().toString());
        assertEquals("Beirut - " + members + " " + UIApplication.AppVariables.get("members"),
                ((TextView) header.findViewById(R.id.communityMemberTextView)).getText().toString());
        // The about page, and the place on the map stand-in.
        View about = row(rows, 1);
        // The about text is checked through the shadow's last loadData, since Robolectric does not
        // render the HTML.
        assertEquals("Obituaries and news of the families of Beirut.",
                shadowOf((WebView) about.findViewById(R.id.aboutWebView)).getLastLoadData().data);
        // The map view here is a TextView whose text names the place and its coordinates.
        assertTrue(((TextView) about.findViewById(R.id.map)).getText().toString().contains("Beirut (33.8938, 35.5018)"));

        Button joinButton = header.findViewById(R.id.joinedButton);
        assertEquals(UIApplication.AppVariables.get("join"), joinButton.getText().toString());
        joinButton.performClick();
        await(() -> member(user, 1));
        // Row 0 is fetched again on every poll because the header is rebound with the new label
        // and count.
        await(() -> UIApplication.AppVariables.get("joined").equals(((Button) row(rows, 0).findViewById(R.id.joinedButton)).getText().toString()));
        assertEquals("Beirut - " + (members + 1) + " " + UIApplication.AppVariables.get("members"),
                ((TextView) row(rows, 0).findViewById(R.id.communityMemberTextView)).getText().toString());

        // Back in the list, the community the detail returned shows as joined.
        shadowOf(join).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(UIApplication.AppVariables.get("selectedcommunities"), text(nearby, 0));
        assertEquals("Beirut", text(nearby, 1));

        ((Button) row(rows, 0).findViewById(R.id.joinedButton)).performClick();
        await(() -> !member(user, 1));
        await(() -> UIApplication.AppVariables.get("join").equals(((Button) row(rows, 0).findViewById(R.id.joinedButton)).getText().toString()));
    }

    @Test
    public void broadcastOutboxAndInboxOpenTheirDetail() {
        State.User member = newUser("Maya Saad");
        // The member's id in the text makes the message unique across tests that share one server,
        // so rowWith matches only this broadcast.
        String text = "Vigil at Saint George tonight, " + member.id;
        synchronized (state) {
            member.communities.add(2);
        }
        // newBroadcast stores the broadcast straight in the state as sent by the leader of
        // community 2, with its recipients worked out from membership.
        newBroadcast(2, text);

        // The leader's outbox, the tab the screen opens on.
        TestServer.signIn("nadia@example.com", "nadia123");
        BroadcastsListActivity leader = Robolectric.buildActivity(BroadcastsListActivity.class,
                new Intent(app, BroadcastsListActivity.class)).setup().get();
        // The outbox is the tab the screen opens on, so its list is found under the container
        // without a tab click.
        RecyclerView sent = leader.findViewById(R.id.container).findViewById(R.id.recyclerView);
        await(() -> rowWith(sent, text) != null);
        rowWith(sent, text).performClick();
        // next skips any other intents started before, up to the first one for
        // NotificationDetailActivity.
        NotificationDetailActivity sentDetail = next(leader, NotificationDetailActivity.class);
        assertEquals(text, ((TextView) sentDetail.findViewById(R.id.messageTextView)).getText().toString());
        assertEquals("Saint George Cathedral", ((TextView) sentDetail.findViewById(R.id.communityTitleTextView)).getText().toString());

        // A member's inbox, on the received tab.
        TestServer.signIn(member.email, member.password);
        BroadcastsListActivity inbox = Robolectric.buildActivity(BroadcastsListActivity.class,
                new Intent(app, BroadcastsListActivity.class)).setup().get();
        // Switching to the received tab swaps the fragment in the container; top returns it only
        // once its view exists.
        inbox.findViewById(R.id.receivedTextView).performClick();
        await(() -> top(inbox) instanceof ReceivedFragment);
        RecyclerView received = top(inbox).getView().findViewById(R.id.recyclerView);
        await(() -> rowWith(received, text) != null);
        rowWith(received, text).performClick();
        NotificationDetailActivity receivedDetail = next(inbox, NotificationDetailActivity.class);
        assertEquals(text, ((TextView) receivedDetail.findViewById(R.id.messageTextView)).getText().toString());
    }

    @Test
    public void aLeaderSendsABroadcastThatItsMembersReceive() {
        State.User member = newUser("Joseph Khoury");
        synchronized (state) {
            member.communities.add(2);
        }
        String text = "Memorial mass on Sunday at 10:00, " + member.id;
        TestServer.signIn("nadia@example.com", "nadia123");
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class,
                new Intent(app, SendBroadcastActivity.class)).setup().get();

        // One of the communities she leads, and one she only joined.
        await(() -> groups(send) != null && rowWith(groups(send), "Saint George Cathedral") != null && rowWith(groups(send), "Tripoli") != null);
        RecyclerView groups = groups(send);
        // communityRow climbs from the name up to its ItemCommunityView, since one list row can
        // hold more than one community.
        View own = communityRow(rowWith(groups, "Saint George Cathedral"), "Saint George Cathedral").findViewById(R.id.checkImageButton);
        View other = communityRow(rowWith(groups, "Tripoli"), "Tripoli").findViewById(R.id.checkImageButton);
        own.performClick();
        other.performClick();
        // Unticking either one leaves a community chosen: Next stays.
        for (View check : List.of(other, own)) {
            check.performClick();
            assertNotNull(visible(send.getWindow().getDecorView(), R.id.nextButton));
            check.performClick();
        }
        visible(send.getWindow().getDecorView(), R.id.nextButton).performClick();

        await(() -> send.findViewById(R.id.broadCastEditText) != null);
        ((EditText) send.findViewById(R.id.broadCastEditText)).setText(text);
        send.findViewById(R.id.broadCastMessageButton).performClick();
        // The confirmation layout shows only after the server has replied to the send.
        await(() -> send.findViewById(R.id.broadcastLayout).isShown());
        assertEquals(UIApplication.AppVariables.get("broadcastsent"), ((TextView) send.findViewById(R.id.textView)).getText().toString());

        // The server keeps the led community 2 as a community and the merely joined 3 as a
        // secondary one, and the seeded member of 2 is among the recipients.
        State.Broadcast kept = broadcast(text);
        assertEquals(List.of(2), kept.communities);
        assertEquals(List.of(3), kept.secondaryCommunities);
        assertTrue(kept.recipients.contains(member.id));

        // The member finds it among the notifications.
        TestServer.signIn(member.email, member.password);
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app, NotificationsActivity.class)).setup().get();
        RecyclerView list = notifications.findViewById(R.id.recyclerView);
        await(() -> rowWith(list, text) != null);
    }

    @Test
    public void notificationsListBroadcastsAndRemembrancesThatOpenTheirDetail() {
        State.User user = newUser("Sami Haddad");
        State.User mourner = newUser("Elias Saad");
        String text = "The parish hall is open for condolences, " + user.id;
        int obituaryId;
        // lit and led are created outside the lock so the test can still check and remove them at
        // the end.
        State.Item lit = new State.Item();
        State.Community led = new State.Community();
        synchronized (state) {
            user.communities.add(2);
            // The user leads a community of the user's own, removed at the end.
            led.id = State.nextId(state.communities, c -> c.id);
            led.leaderId = user.id;
            state.communities.add(led);
            // An obituary of the user's, with a candle another user lit on it.
            State.Obituary obituary = new State.Obituary();
            obituary.id = obituaryId = State.nextId(state.obituaries, o -> o.id);
            obituary.sponsorId = user.id;
            obituary.firstName = "Wadih";
            obituary.lastName = "Haddad";
            obituary.paid = false;
            obituary.created = State.now();
            state.obituaries.add(obituary);
            lit.id = State.nextId(state.items, i -> i.id);
            lit.targetId = obituary.id;
            lit.userId = mourner.id;
            lit.created = State.now();
            state.items.add(lit);
        }
        newBroadcast(2, text);
        TestServer.signIn(user.email, user.password);
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app, NotificationsActivity.class)).setup().get();
        RecyclerView list = notifications.findViewById(R.id.recyclerView);
        // The candle line joins, with spaces, the mourner's name, the litacandleon label, the
        // obituary's first and last name, and the obituary label.
        String candle = "Elias Saad " + UIApplication.AppVariables.get("litacandleon") + " Wadih Haddad "
                + UIApplication.AppVariables.get("obituary");
        await(() -> rowWith(list, text) != null && rowWith(list, candle) != null);

        rowWith(list, text).performClick();
        NotificationDetailActivity detail = next(notifications, NotificationDetailActivity.class);
        assertEquals(text, ((TextView) detail.findViewById(R.id.messageTextView)).getText().toString());

        // The candle's line links to the obituary it was lit on.
        TextView line = rowWith(list, candle).findViewById(R.id.updateTextView);
        Spanned spanned = (Spanned) line.getText();
        // The line's first clickable span is clicked as a tap would, which starts the obituary
        // detail with an Obituary extra.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(line);
        Intent toObituary = shadowOf(notifications).getNextStartedActivity();
        assertEquals(DetailObituaryActivity.class.getName(), toObituary.getComponent().getClassName());
        assertEquals(obituaryId, ((Obituary) toObituary.getSerializableExtra("Obituary")).getId());

        // As the obituary's sponsor and a leader, the user thanks for the candle.
        assertEquals(View.VISIBLE, rowWith(list, candle).findViewById(R.id.sayThanksLayout).getVisibility());
        rowWith(list, candle).findViewById(R.id.sayThanksTextView).performClick();
        // The thank-you layout is hidden once the server has recorded the thanks, and the item
        // then has thanked set.
        await(() -> rowWith(list, candle).findViewById(R.id.sayThanksLayout).getVisibility() == View.GONE);
        synchronized (state) {
            assertTrue(lit.thanked);
            // The led community is removed so that later tests do not see an extra community in
            // the state.
            state.communities.remove(led);
        }
    }

    @Test
    public void aNotificationIsSharedAsTextAndForwardedToAFriend() {
        State.User user = newUser("Ziad Nassar");
        State.User friend = newUser("Lina Nassar");
        String text = "Funeral prayers moved to 15:00, " + user.id;
        synchronized (state) {
            user.communities.add(2);
            // Friendship is seeded in both directions so that the friend appears in the forward
            // list.
            user.friends.add(friend.id);
            friend.friends.add(user.id);
        }
        newBroadcast(2, text);
        TestServer.signIn(user.email, user.password);
        NotificationDetailActivity detail = openNotification(text);

        detail.findViewById(R.id.shareImageButton).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text starts with the community name and a newline and ends with a blank line
        // followed by the message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Saint George Cathedral\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + text));

        detail.findViewById(R.id.shareButton).performClick();
        // The wait targets the dialog that has a sendButton, skipping any popup shown earlier.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sendButton) != null);
        Dialog friends = ShadowDialog.getLatestDialog();
        RecyclerView friendList = friends.findViewById(R.id.recyclerView);
        await(() -> rowWith(friendList, "Lina Nassar") != null);
        rowWith(friendList, "Lina Nassar").findViewById(R.id.selectImageButton).performClick();
        friends.findViewById(R.id.sendButton).performClick();
        await(() -> !friends.isShowing());
        // forwardedTo on the server's copy of the broadcast records who it was passed on to.
        assertTrue(broadcast(text).forwardedTo.contains(friend.id));

        // The friend now has it among the notifications.
        TestServer.signIn(friend.email, friend.password);
        assertNotNull(openNotification(text));
    }

    @Test
    public void aBroadcastNeedsOneOfTheLeadersCommunitiesAndAMessage() {
        TestServer.signIn("nadia@example.com", "nadia123");
        int before;
        synchronized (state) {
            // Counted so the test can show that neither refused attempt created a broadcast.
            before = state.broadcasts.size();
        }
        SendBroadcastActivity send = Robolectric.buildActivity(SendBroadcastActivity.class,
                new Intent(app, SendBroadcastActivity.class)).setup().get();
        await(() -> groups(send) != null && rowWith(groups(send), "Tripoli") != null && rowWith(groups(send), "Beirut") != null);
        RecyclerView groups = groups(send);

        // Only a community she joined but does not lead: refused.
        communityRow(rowWith(groups, "Tripoli"), "Tripoli").findViewById(R.id.checkImageButton).performClick();
        visible(send.getWindow().getDecorView(), R.id.nextButton).performClick();
        assertEquals(UIApplication.AppVariables.get("broadcasterror"), dialogText());

        // With her own community as well, the message step; an empty message is refused.
        communityRow(rowWith(groups, "Beirut"), "Beirut").findViewById(R.id.checkImageButton).performClick();
        visible(send.getWindow().getDecorView(), R.id.nextButton).performClick();
        await(() -> send.findViewById(R.id.broadCastMessageButton) != null);
        send.findViewById(R.id.broadCastMessageButton).performClick();
        assertEquals(UIApplication.AppVariables.get("pleaseenterthebroadcastmessage"), dialogText());
        synchronized (state) {
            assertEquals(before, state.broadcasts.size());
        }
    }

    @Test
    public void incompleteCommunityFormsAreRefused() {
        State.User user = newUser("Karim Saad");
        TestServer.signIn(user.email, user.password);

        // A suggestion without the phone number is not sent.
        SuggestCommunityActivity suggest = Robolectric.buildActivity(SuggestCommunityActivity.class,
                new Intent(app, SuggestCommunityActivity.class)).setup().get();
        int before = suggestions();
        ((EditText) suggest.findViewById(R.id.communityNameEditText)).setText("Saint Maron");
        ((EditText) suggest.findViewById(R.id.locationEditText)).setText("Byblos");
        ((EditText) suggest.findViewById(R.id.userNameEditText)).setText("Karim Saad");
        suggest.findViewById(R.id.sendButton).performClick();
        assertEquals(UIApplication.AppVariables.get("error_missing_field"), dialogText());
        // The progress layout stays hidden and the count is unchanged, so no request was made.
        assertFalse(suggest.findViewById(R.id.progressLayout).isShown());
        assertEquals(before, suggestions());

        // Finding a community needs the home town, then the residence.
        FindCommunityActivity find = Robolectric.buildActivity(FindCommunityActivity.class,
                new Intent(app, FindCommunityActivity.class).putExtra("UserToken", user.token)).setup().get();
        // The finder checks its fields in order, asking first for the home town and then for the
        // residence.
        find.findViewById(R.id.nextButton).performClick();
        assertEquals(UIApplication.AppVariables.get("missingoriginallyfrom"), dialogText());
        find.findViewById(R.id.fromEditText).performClick();
        CommunityLocationActivity from = pick(find, 100);
        // A name typed and kept as it is, not picked from the list.
        ((EditText) from.findViewById(R.id.searchEditText)).setText("Byblos");
        from.findViewById(R.id.nextButton).performClick();
        returnResult(find, from);
        assertEquals("Byblos", ((TextView) find.findViewById(R.id.fromEditText)).getText().toString());
        find.findViewById(R.id.nextButton).performClick();
        assertEquals(UIApplication.AppVariables.get("missingcurrentlylive"), dialogText());
    }

    @Test
    public void aLeaderlessCommunityOffersToSuggestALeader() {
        State.User user = newUser("Nabil Karam");
        TestServer.signIn(user.email, user.password);
        // Community 3 has no leader in the seeded data, so the detail offers a suggest-a-leader
        // row and no leader row.
        Community tripoli = community(3);
        DetailCommunityActivity detail = Robolectric.buildActivity(DetailCommunityActivity.class,
                new Intent(app, DetailCommunityActivity.class).putExtra("Community", tripoli).putExtra("UserToken", user.token)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        await(() -> rowWith(rows, "The community of Tripoli.") != null);
        View suggestRow = rowWith(rows, UIApplication.AppVariables.get("suggest_community_leader"));
        assertNotNull(suggestRow);
        assertEquals(null, rowWith(rows, UIApplication.AppVariables.get("communityleader")));

        suggestRow.findViewById(R.id.suggestLayout).performClick();
        // The suggestion form opens with both the community name and the location filled in with
        // the community's name.
        SuggestCommunityActivity suggest = next(detail, SuggestCommunityActivity.class);
        assertEquals("Tripoli", ((EditText) suggest.findViewById(R.id.communityNameEditText)).getText().toString());
        assertEquals("Tripoli", ((EditText) suggest.findViewById(R.id.locationEditText)).getText().toString());
    }

    @Test
    public void aVisitorIsAskedToLogInBeforeJoining() {
        // The join screen passes its empty token on to the search.
        SearchCommunityActivity search = Robolectric.buildActivity(SearchCommunityActivity.class,
                new Intent(app, SearchCommunityActivity.class).putExtra("UserToken", "")).setup().get();
        ((EditText) search.findViewById(R.id.editText)).setText("Byblos");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        await(() -> rowWith(list, "Byblos") != null);
        int members;
        synchronized (state) {
            // Community 7's member count is read before and after the tap; an unchanged count
            // shows that no join reached the server.
            members = state.membersCount(7);
        }
        rowWith(list, "Byblos").findViewById(R.id.joinTextView).performClick();
        // Instead of joining, the tap shows a dialog offering the login label.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(findText(login.getWindow().getDecorView(), UIApplication.AppVariables.get("login")));
        synchronized (state) {
            assertEquals(members, state.membersCount(7));
        }

        // The detail offers no join button at all.
        DetailCommunityActivity detail = Robolectric.buildActivity(DetailCommunityActivity.class,
                new Intent(app, DetailCommunityActivity.class).putExtra("Community", community(7)).putExtra("UserToken", "")).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        await(() -> rowWith(rows, "The community of Byblos.") != null);
        // With an empty token, the header row's join button is not shown.
        assertFalse(row(rows, 0).findViewById(R.id.joinedButton).isShown());
    }

    @Test
    public void aPushedBroadcastCannotBeForwarded() {
        State.User user = newUser("Georges Karam");
        TestServer.signIn(user.email, user.password);
        // As MainActivity builds it from a push: no stored id to forward.
        BroadcastMessage pushed = new BroadcastMessage();
        pushed.setName("Beirut");
        pushed.setBroadcastMessage("Road to the cemetery closed on Saturday.");
        pushed.setPublishDate("2025-01-11 09:30:00");
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("Message", pushed)).setup().get();

        assertEquals("Road to the cemetery closed on Saturday.", ((TextView) detail.findViewById(R.id.messageTextView)).getText().toString());
        // Without a stored id the forward button is hidden, while the message itself still shows.
        assertFalse(detail.findViewById(R.id.shareButton).isShown());
    }

    // ------------------------------------------------------------------ helpers

    /** The page of the fragment that MainActivity shows in its tab container, once it is up. */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // MainActivity's current page sits in containerTopBottomBar and keeps its tabs as child
        // fragments. The first child of the requested type that has a view is returned. The result
        // is null until the page and tab are built, so it can be polled inside await.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar);
        if (shown == null || shown.getView() == null)
            return null;
        for (Fragment page : shown.getChildFragmentManager().getFragments())
            if (type.isInstance(page) && page.getView() != null)
                return type.cast(page);
        return null;
    }

    /**
     * Throws if the updates tab is not up yet, so callers first wait for tab to return it.
     */
    private static RecyclerView updates(MainActivity main) {
        return tab(main, UpdatesFragment.class).getView().findViewById(R.id.recyclerView);
    }


    /**
     * Starts the app from its launcher as on a later run, with the user logged in earlier, and
     * waits until its landing stays: the silent login's reply asks for the user's communities
     * (a reply with some builds the landing again) and builds the landing once more a second
     * later.
     */
    private MainActivity startApp(State.User user) {
        TestServer.signIn(user.email, user.password);
        MainActivity main = TestServer.launchAfterLogin();
        // homePageFragment is a static of MainActivity; the wait ends once it is resumed.
        await(() -> MainActivity.homePageFragment.isResumed());
        return main;
    }

    /** Whether the server counts the user in the community. */
    private boolean member(State.User user, int communityId) {
        // Read under the lock so await can poll it while the server's replies change the list.
        synchronized (state) {
            return user.communities.contains(communityId);
        }
    }

    /** The community as the app holds it: equal (by id) to any row of it. */
    private static Community community(int id) {
        Community community = new Community();
        community.setId(id);
        return community;
    }

    private int suggestions() {
        synchronized (state) {
            return state.suggestions.size();
        }
    }

    /** The text of the message popup shown last. */
    private static String dialogText() {
        // Returns null when no dialog was shown, the latest one is closed, or it has no textView,
        // so an await comparing a constant to it stays false until the popup is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView text = dialog.findViewById(R.id.textView);
        return text == null ? null : text.getText().toString();
    }

    /** Opens the CommunityLocationActivity that FindCommunityActivity started for requestCode. */
    private static CommunityLocationActivity pick(FindCommunityActivity find, int requestCode) {
        // Asserting the request code catches a field that opened the picker for the wrong slot.
        ShadowActivity.IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(CommunityLocationActivity.class, started.intent).setup().get();
    }

    private static void returnResult(FindCommunityActivity find, CommunityLocationActivity picker) {
        // The picker must already have finished; its own starting intent is passed as the
        // request's intent.
        assertTrue(picker.isFinishing());
        shadowOf(find).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The view of the step FindCommunityActivity shows on top. */
    private static View top(FindCommunityActivity find) {
        // Returns null until the step's fragment and its view exist.
        Fragment top = find.getSupportFragmentManager().findFragmentById(R.id.container);
        return top == null ? null : top.getView();
    }

    /** A broadcast from the leader of the community to its members, as the server keeps one. */
    private void newBroadcast(int communityId, String text) {
        synchronized (state) {
            State.Broadcast broadcast = new State.Broadcast();
            // Recipients come from the state, given the primary and secondary communities and the
            // sender, and created is stamped before the broadcast is added.
            broadcast.id = State.nextId(state.broadcasts, b -> b.id);
            broadcast.senderId = state.community(communityId).leaderId;
            broadcast.message = text;
            broadcast.communities.add(communityId);
            broadcast.recipients = state.membersOf(broadcast.communities, broadcast.secondaryCommunities, broadcast.senderId);
            broadcast.created = State.now();
            state.broadcasts.add(broadcast);
        }
    }

    private State.Broadcast broadcast(String text) {
        synchronized (state) {
            // Returns the first broadcast whose message equals the text, or null if there is none;
            // the tests make their texts unique with a user id.
            for (State.Broadcast broadcast : state.broadcasts)
                if (broadcast.message.equals(text))
                    return broadcast;
        }
        return null;
    }

    /** The list of communities to send to, once SendBroadcastActivity shows it. */
    private static RecyclerView groups(SendBroadcastActivity send) {
        // Looked up anew on each call, so polling picks up the list once the step's fragment shows
        // it.
        return send.findViewById(R.id.container).findViewById(R.id.recyclerView);
    }

    /** The fragment BroadcastsListActivity shows on top. */
    private static Fragment top(BroadcastsListActivity list) {
        // Unlike the finder's top, this returns the fragment itself, and only once its view
        // exists.
        Fragment top = list.getSupportFragmentManager().findFragmentById(R.id.container);
        return top == null || top.getView() == null ? null : top;
    }

    /** The community row (under root) that shows the name. */
    private static View communityRow(View root, String name) {
        // Walks up the parents from the matching text until it reaches an ItemCommunityView;
        // returns null if the text is not under root or has no such ancestor.
        View view = findText(root, name);
        while (view != null && !(view instanceof ItemCommunityView))
            view = (View) view.getParent();
        return view;
    }

    /** Builds the activity of that type that from started last, from the intent it was started with. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the started intents in order and discards those without a component or for another
        // class, so earlier unrelated starts are skipped; the assertion fails if the queue runs
        // out.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())))
            intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("not started: " + type.getSimpleName(), intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the notification with that text from the user's notifications, as the list does. */
    private static NotificationDetailActivity openNotification(String text) {
        // The list is built for whichever user signed in last.
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class)).setup().get();
        RecyclerView list = notifications.findViewById(R.id.recyclerView);
        await(() -> rowWith(list, text) != null);
        rowWith(list, text).performClick();
        return next(notifications, NotificationDetailActivity.class);
    }

    /** The device's location, as the GPS provider last fixed it, with the permission granted. */
    private void locationAt(double latitude, double longitude) {
        // The permission is granted and GPS enabled before simulateLocation, so the screens may
        // read the fix as the provider's last one; its time is set to now.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /** "Zahle - 1 member" becomes "Zahle - 2 members". */
    private static String plusOne(String members) {
        // Splits on " - " into the place and the count text, adds one, and picks member or
        // members; for example, "Zahle - 0 members" gives n = 1, so "Zahle - 1 member".
        String[] parts = members.split(" - ");
        int n = Integer.parseInt(parts[1].split(" ")[0]) + 1;
        return parts[0] + " - " + n + " " + UIApplication.AppVariables.get(n > 1 ? "members" : "member");
    }

    /** The row of the list at position, laid out: its first text. */
    private static String text(RecyclerView list, int position) {
        // Returns null when the row cannot be bound or has no visible non-empty text.
        View row = row(list, position);
        TextView first = row == null ? null : firstText(row);
        return first == null ? null : first.getText().toString();
    }

    /** The list's row (laid out where the list scrolls to it) holding a text that is shown. */
    private static View rowWith(RecyclerView list, String text) {
        // Visits every adapter position from the top and scrolls to each one, so it finds rows off
        // screen but leaves the list scrolled to the last position it checked.
        if (list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && findText(row, text) != null)
                return row;
        }
        return null;
    }

    /** The list's row with a shown text that holds part. */
    private static View rowMentioning(RecyclerView list, String part) {
        // Unlike rowWith, it matches on contains, since update lines embed names inside longer
        // sentences.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && mentions(row, part))
                return row;
        }
        return null;
    }

    private static boolean mentions(View view, String part) {
        // Hidden subtrees are skipped, so text in a GONE or INVISIBLE view never counts as a
        // mention.
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (mentions(((ViewGroup) view).getChildAt(i), part))
                    return true;
        return false;
    }

    /**
     * scrollToPosition only requests the scroll; measuring and laying out the list at its current
     * bounds makes RecyclerView bind the row now, so the holder is found in the same call. The
     * result is null when the list has no room for the row.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Returns the first visible TextView with non-empty text, searching depth-first in child
     * order.
     */
    private static TextView firstText(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown text view under view whose text is text. */
    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // Texts are trimmed before the comparison, so a label padded with spaces still matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown view with that id under view (a screen may hold several, some hidden). */
    private static View visible(View view, int id) {
        // Returns the first shown match in depth-first order; a view under a hidden ancestor is
        // never reached.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getId() == id)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }
}
