/*
 * Runs the memorial jobs of the real screens under Robolectric against the test server's State,
 * tapping views and building each activity from the intent the app itself fires. Tests seed State
 * directly through newUser, newCommunity, addMemorial and addItem, always under its lock, because
 * the server's threads share it. They then drive the screens and assert on the stored State and on
 * visible text. texts and rows flatten that text into strings joined by "|". Waiting relies on
 * await plus manual idling of the main looper. startApp signs in, launches from the launcher
 * intent and settles until the silent login has rebuilt the landing fragment. openMemorials waits
 * for all three tab lists.
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kholood.server.State;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.MediaGalleryActivity;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.CustomSearchLayout.ContactsCompletionView;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.EditMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.ModuleMemorialHomePage.MemorialListingFragment;
import me.zentalix.kholood.ModuleMemorial.ModuleRemembrance.MemorialRemembranceActivity;
import me.zentalix.kholood.ModuleMemorial.ModuleRemembrance.WriteMemorialMessageActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryAddLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The memorial jobs, each from the app's launcher or from the screen that starts it,
 * against the server stand-in: browsing the memorial tabs, creating and editing a memorial, its
 * detail with members, gallery and sharing, and its candles, flowers and guest book.
 */
@RunWith(RobolectricTestRunner.class)
public class MemorialsTest {

    private Application app;
    /**
     * The server's data, shared with the server's threads; helpers add to it only while holding
     * its monitor.
     */
    private State state;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        state = TestServer.get().state();
        // The static user outlives a test: start each one as a guest.
        UIApplication.localUserInfo = new LocalUserInfo();
        // The static data manager keeps joined communities across tests, so they are cleared here
        // as well.
        UIApplication.dataManager.getJoinedCommunity().clear();
    }

    /** The three tabs of the bottom navigation's memorials, and their next page. */
    @Test
    public void browseMemorials() {
        // A run-unique tag marks the 16 group memorials made below, so this run's rows can be told
        // apart from older ones.
        String tag = "Page" + System.nanoTime() % 1000000;
        for (int i = 0; i < 16; i++)
            addMemorial(2, "group", tag + " " + i, m -> { });
        MainActivity main = startApp(newUser());
        openMemorials(main);

        String individuals = rows(listing(main, 0));
        assertTrue(individuals.contains("Georges  Haddad|Date of death|2025-01-10|Individual memorial|"));
        assertFalse(individuals.contains("Haddad  Family"));
        // Another user's private memorial stays out.
        assertFalse(individuals.contains("Fouad"));
        assertTrue(rows(listing(main, 1)).contains("Haddad  Family|Created on|"));

        // A full first page, then the create tile; reaching the end asks for page 2.
        RecyclerView groups = listing(main, 2);
        assertEquals(16, groups.getAdapter().getItemCount());
        // The trailing space keeps "tag 0" from matching "tag 10". Memorial 0 is the oldest of the
        // sixteen, and with newest first it is not expected on the first page.
        assertFalse(rows(groups).contains(tag + " 0 "));
        // Scrolling far past the end makes the list ask the server for page 2; the count rising
        // above 16 shows that page arrived.
        groups.scrollBy(0, 100000);
        await(() -> groups.getAdapter().getItemCount() > 16);
        String all = rows(groups);
        for (int i = 0; i < 16; i++)
            assertTrue(all.contains(tag + " " + i + "  |"));
        // A group from the server's own data, pushed onto the later page by the sixteen newer
        // ones.
        assertTrue(all.contains("Tripoli Scouts Founders"));
    }

    /**
     * An individual memorial from the memorials tab's create button: names, dates, gender
     * and photo; biography, resting place, related community and a photo; the server stores it and
     * the memorials opened again show it.
     */
    @Test
    public void createMemorial() {
        State.Community cemetery = newCommunity("Old Cemetery");
        // The user is a member of the new community, and the test expects it as the first row both
        // in the resting-place picker and in the related-community list.
        State.User user = newUser(cemetery.id);
        String name = "Salim" + System.nanoTime() % 100000;
        // Two uploads are expected, the portrait first and then the gallery photo. With 7 uploads
        // before, the image ends in "uploads/8.jpg" and the photos list holds the same path ending
        // in "9.jpg".
        int uploads = state.uploads.size();
        MainActivity main = startApp(user);
        openMemorials(main);
        tab(main, 0).findViewById(R.id.submitButton).performClick();
        // Robolectric only records the started intent, so the create screen is built from it by
        // hand.
        Intent toCreate = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateMemorialActivity.class.getName(), toCreate.getComponent().getClassName());
        CreateMemorialActivity create = Robolectric.buildActivity(CreateMemorialActivity.class, toCreate).setup().get();
        top(create).findViewById(R.id.submitNewButton).performClick();

        View page1 = top(create);
        type(page1, R.id.nameEditText, name);
        type(page1, R.id.lastNameEditText, "Karam");
        // Dates are typed as the form shows them, "12 March, 1950", and are checked below as
        // stored in the form "1950-03-12".
        type(page1, R.id.dateOfBirthEditText, "12 March, 1950");
        type(page1, R.id.dateOfDeathEditText, "05 May, 2024");
        page1.findViewById(R.id.maleImageButton).performClick();
        // The permissions are granted before the tap, so the picture dialog follows without an
        // answered request here. Compare editMemorial, which answers the request by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        page1.findViewById(R.id.circleImageView).performClick();
        pickFromGallery(create, "portrait.png");
        await(() -> ((ImageView) page1.findViewById(R.id.circleImageView)).getDrawable() instanceof BitmapDrawable);
        page1.findViewById(R.id.nextButton).performClick();

        View page2 = top(create);
        type(page2, R.id.biographyFootprintsEditText, "A carpenter of Byblos.");
        type(page2, R.id.favoriteEditText, "Olive trees.");
        page2.findViewById(R.id.restingPlaceEditText).performClick();
        // The resting place is chosen on SubmitObituaryAddLocationActivity, started for result.
        // Its result code and intent are handed back to the create screen by hand.
        ShadowActivity.IntentForResult toPlace = shadowOf(create).getNextStartedActivityForResult();
        SubmitObituaryAddLocationActivity place = Robolectric.buildActivity(SubmitObituaryAddLocationActivity.class, toPlace.intent).setup().get();
        RecyclerView places = place.findViewById(R.id.recyclerView);
        // The list is laid out by hand so getChildAt(0) returns a real row to tap.
        layout(places);
        places.getChildAt(0).performClick();
        shadowOf(create).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("Old Cemetery", ((TextView) page2.findViewById(R.id.restingPlaceEditText)).getText().toString());
        RecyclerView related = page2.findViewById(R.id.relatedCommunityLayout).findViewById(R.id.recyclerView);
        layout(related);
        related.getChildAt(0).performClick();
        page2.findViewById(R.id.choosePhotoEditText).performClick();
        pickFromGallery(create, "garden.png");
        // The chosen photo shows up as one child of imageLayout once it has loaded.
        await(() -> ((ViewGroup) page2.findViewById(R.id.imageLayout)).getChildCount() == 1);
        page2.findViewById(R.id.nextButton).performClick();
        // The screen finishes only after the save answer, so the stored memorial can be checked
        // right after this wait.
        await(create::isFinishing);

        synchronized (state) {
            State.Memorial stored = memorialNamed(name);
            assertEquals(user.id, stored.sponsorId);
            assertEquals("individual", stored.type);
            assertEquals("Karam", stored.lastName);
            assertEquals("1950-03-12", stored.dateOfBirth);
            assertEquals("2024-05-05", stored.dateOfDeath);
            assertEquals("male", stored.gender);
            assertEquals("A carpenter of Byblos.", stored.biography);
            assertEquals(cemetery.id, stored.graveCommunityId);
            assertEquals(List.of(cemetery.id), stored.communities);
            assertEquals(uploads + 2, state.uploads.size());
            assertTrue(stored.image.endsWith("uploads/" + (uploads + 1) + ".jpg"));
            assertEquals(List.of(stored.image.replace((uploads + 1) + ".jpg", (uploads + 2) + ".jpg")), stored.photos);
        }

        // Back on the app, the memorials opened again come with the new one first.
        main.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !refreshing(main.getWindow().getDecorView()));
        openMemorials(main);
        // With newest first, the new memorial leads the list; its row ends in three counts, all
        // zero.
        assertTrue(rows(listing(main, 0)).startsWith(name + "  Karam|Date of death|2024-05-05|Individual memorial|0|0|0|"));
    }

    /**
     * A family memorial: privacy, the about text, a departed person found by search in the
     * token field and one added new; the server stores the family with both members.
     */
    @Test
    public void createFamilyMemorial() {
        State.User user = newUser();
        // The user is signed in first, and the create screen is then opened directly rather than
        // through MainActivity.
        TestServer.signIn(user.email, user.password);
        String name = "Nassar" + System.nanoTime() % 100000;
        CreateMemorialActivity create = Robolectric.buildActivity(CreateMemorialActivity.class, new Intent(app, CreateMemorialActivity.class)).setup().get();
        top(create).findViewById(R.id.submitNewButton).performClick();
        View page1 = top(create);
        page1.findViewById(R.id.familyImageButton).performClick();
        type(page1, R.id.familyNameEditText, name);
        // Privacy index 1 is stored as "network", as asserted below.
        choosePrivacy(page1.findViewById(R.id.familyPrivacySpinnerLayout), 1);
        page1.findViewById(R.id.nextButton).performClick();

        View page2 = top(create);
        type(page2, R.id.aboutEditText, "The Nassar family of Sidon.");
        // Typing searches the server; "done" takes the best match as a token, which Add lists.
        ContactsCompletionView search = page2.findViewById(R.id.searchView);
        search.append("Layla");
        // The search has finished once its progress bar is gone and the adapter holds at least one
        // match.
        await(() -> page2.findViewById(R.id.searchProgressBar).getVisibility() == View.GONE
                && search.getAdapter() != null && search.getAdapter().getCount() > 0);
        search.onEditorAction(search, EditorInfo.IME_ACTION_DONE, null);
        await(() -> page2.findViewById(R.id.addTextView).getVisibility() == View.VISIBLE);
        page2.findViewById(R.id.addTextView).performClick();
        RecyclerView departed = page2.findViewById(R.id.departedRecyclerView);
        layout(departed);
        // The found member is expected to be server memorial 2, listed in the family before the
        // member added next.
        assertTrue(rows(departed).startsWith("Layla  Haddad|Date of death|2020-02-14|"));
        View newMember = page2.findViewById(R.id.addNewDepartedPeopleLayout);
        newMember.findViewById(R.id.departedAddButton).performClick();
        type(newMember, R.id.nameEditText, "Rami");
        // The new member gets the family name as last name; memorialNamed("Rami") returns the
        // newest match, so Ramis from earlier runs do not interfere.
        type(newMember, R.id.lastNameEditText, name);
        type(newMember, R.id.dateOfBirthEditText, "01 June, 1960");
        type(newMember, R.id.dateOfDeathEditText, "02 July, 2010");
        page2.findViewById(R.id.nextButton).performClick();
        await(create::isFinishing);

        synchronized (state) {
            State.Memorial family = memorialNamed(name);
            State.Memorial rami = memorialNamed("Rami");
            assertEquals("family", family.type);
            assertEquals("network", family.privacy);
            assertEquals("The Nassar family of Sidon.", family.biography);
            assertEquals(List.of(2, rami.id), family.members);
            assertEquals(name, rami.lastName);
            assertEquals("1960-06-01", rami.dateOfBirth);
            assertEquals("2010-07-02", rami.dateOfDeath);
            assertEquals(user.id, rami.sponsorId);
        }
    }

    /** Creating a memorial: each missing field of an individual memorial stops its step with the code's message. */
    @Test
    public void createMemorialRules() {
        State.User user = newUser();
        TestServer.signIn(user.email, user.password);
        // The count taken before lets the end of the test prove that no refused step saved a
        // memorial.
        int stored = state.memorials.size();
        CreateMemorialActivity create = Robolectric.buildActivity(CreateMemorialActivity.class, new Intent(app, CreateMemorialActivity.class)).setup().get();
        top(create).findViewById(R.id.submitNewButton).performClick();
        View page1 = top(create);
        // The checks run in a fixed order: name, last name, death date, then birth date. Each call
        // expects the message for the first field that is still missing.
        assertNextRefused(create, page1, "missingName");
        type(page1, R.id.nameEditText, "Farid");
        assertNextRefused(create, page1, "missingLastName");
        type(page1, R.id.lastNameEditText, "Aoun");
        assertNextRefused(create, page1, "missingDeathDate");
        type(page1, R.id.dateOfDeathEditText, "05 May, 2024");
        assertNextRefused(create, page1, "missingBirthDate");
        type(page1, R.id.dateOfBirthEditText, "12 March, 1950");
        page1.findViewById(R.id.nextButton).performClick();

        View page2 = top(create);
        assertNextRefused(create, page2, "missingBiographyAndFootprintsMSG");
        type(page2, R.id.biographyFootprintsEditText, "A teacher.");
        assertNextRefused(create, page2, "missingFavouritesMSG");
        type(page2, R.id.favoriteEditText, "Books.");
        // No resting place is ever chosen, so the second step ends refused on it.
        assertNextRefused(create, page2, "missingRestingPlaceMSG");
        assertEquals(stored, state.memorials.size());
    }

    /**
     * Creating a memorial for a family or group: name and privacy, the about text, and at least one
     * departed person; one typed in after the message lets the memorial through.
     */
    @Test
    public void familyAndGroupRules() {
        State.User user = newUser();
        TestServer.signIn(user.email, user.password);
        int stored = state.memorials.size();
        CreateMemorialActivity create = Robolectric.buildActivity(CreateMemorialActivity.class, new Intent(app, CreateMemorialActivity.class)).setup().get();
        top(create).findViewById(R.id.submitNewButton).performClick();
        View page1 = top(create);
        // Switching to family shows the family fields. For a family the name is checked before
        // privacy.
        page1.findViewById(R.id.familyImageButton).performClick();
        assertNextRefused(create, page1, "missingfamilyname");
        type(page1, R.id.familyNameEditText, "Aoun");
        assertNextRefused(create, page1, "missingPrivacyMSG");
        // A group is asked for its privacy before its name.
        page1.findViewById(R.id.groupImageButton).performClick();
        // The group name is cleared so the privacy check is the only one that can fire first.
        type(page1, R.id.groupNameEditText, "");
        assertNextRefused(create, page1, "missingPrivacyMSG");
        // Privacy index 0 is stored as "public", as asserted at the end.
        choosePrivacy(page1.findViewById(R.id.groupPrivacySpinnerLayout), 0);
        assertNextRefused(create, page1, "missinggroupname");
        type(page1, R.id.groupNameEditText, "Choir" + System.nanoTime() % 100000);
        String name = ((TextView) page1.findViewById(R.id.groupNameEditText)).getText().toString();
        page1.findViewById(R.id.nextButton).performClick();

        View page2 = top(create);
        assertNextRefused(create, page2, "missingAboutGroupMSG");
        type(page2, R.id.aboutEditText, "The church choir.");
        assertNextRefused(create, page2, "missingDepartedPeopleMSG");
        // Text that matches no one becomes a token of that name, which is no departed person.
        ContactsCompletionView search = page2.findViewById(R.id.searchView);
        search.append("Qwzx");
        // The wait is only for the search to finish, since a text that matches nothing leaves the
        // adapter empty.
        await(() -> page2.findViewById(R.id.searchProgressBar).getVisibility() == View.GONE);
        search.onEditorAction(search, EditorInfo.IME_ACTION_DONE, null);
        assertEquals("Qwzx", search.getObjects().get(0).getFullName().trim());
        assertNextRefused(create, page2, "missingDepartedPeopleMSG");
        View newMember = page2.findViewById(R.id.addNewDepartedPeopleLayout);
        newMember.findViewById(R.id.departedAddButton).performClick();
        type(newMember, R.id.nameEditText, "Elias");
        // A new member with only a first name still counts as no departed person.
        assertNextRefused(create, page2, "missingDepartedPeopleMSG");
        assertEquals(stored, state.memorials.size());
        type(newMember, R.id.lastNameEditText, "Aoun");
        type(newMember, R.id.dateOfBirthEditText, "01 June, 1940");
        type(newMember, R.id.dateOfDeathEditText, "02 July, 2012");
        page2.findViewById(R.id.nextButton).performClick();
        await(create::isFinishing);
        synchronized (state) {
            State.Memorial group = memorialNamed(name);
            assertEquals("group", group.type);
            assertEquals("public", group.privacy);
            // Only the typed-in member is kept; the "Qwzx" token is not a member.
            assertEquals(List.of(memorialNamed("Elias").id), group.members);
        }
    }

    /** A guest who wants to create a memorial or light a candle is asked to log in. */
    @Test
    public void guestIsAskedToLogIn() {
        MainActivity main = startAsGuest();
        openMemorials(main);
        tab(main, 0).findViewById(R.id.submitButton).performClick();
        // For a guest, the create button starts no activity and shows the login prompt instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirmLogin(main);

        // A guest may still open a detail, but a candle tap there only prompts for login and
        // stores no item.
        listing(main, 0).getChildAt(0).performClick();
        DetailIndividualMemorialActivity detail = Robolectric.buildActivity(DetailIndividualMemorialActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        await(() -> detail.findViewById(R.id.centerProgressBar).getVisibility() == View.GONE);
        int items = state.items.size();
        detail.findViewById(R.id.candleTextView).performClick();
        confirmLogin(detail);
        assertEquals(items, state.items.size());
    }

    /**
     * The sponsor edits a memorial from its detail; the server keeps the changes and the
     * detail shows them.
     */
    @Test
    public void editMemorial() {
        State.User user = newUser();
        String name = "Edit" + System.nanoTime() % 100000;
        // The fill sets grave community 2 and related community 1, which the edit must keep. The
        // resting place then reads "Saint George Cathedral", the name the server gives community
        // 2.
        State.Memorial memorial = addMemorial(user.id, "individual", name, m -> {
            m.graveCommunityId = 2;
            m.communities.add(1);
        });
        MainActivity main = startApp(user);
        openMemorials(main);
        DetailIndividualMemorialActivity detail = openDetail(main, DetailIndividualMemorialActivity.class, 0);
        detail.findViewById(R.id.editButtonTextView).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        EditMemorialActivity edit = Robolectric.buildActivity(EditMemorialActivity.class, toEdit.intent).setup().get();

        View page1 = top(edit);
        assertEquals(name, ((TextView) page1.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals("2001-02-03", ((TextView) page1.findViewById(R.id.dateOfDeathEditText)).getText().toString());
        type(page1, R.id.nameEditText, "Renamed" + name);
        // A portrait picked right after the storage permission is granted is kept.
        Object before = ((ImageView) page1.findViewById(R.id.circleImageView)).getDrawable();
        page1.findViewById(R.id.circleImageView).performClick();
        // Robolectric records the permission request and does not answer it, so the test grants
        // the permissions and calls onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest storage = shadowOf(edit).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        pickFromGallery(edit, "portrait.png");
        // The portrait counts as kept once the view holds a different drawable object from before.
        await(() -> ((ImageView) page1.findViewById(R.id.circleImageView)).getDrawable() != before);
        page1.findViewById(R.id.nextButton).performClick();
        View page2 = top(edit);
        assertEquals("Saint George Cathedral", ((TextView) page2.findViewById(R.id.restingPlaceEditText)).getText().toString());
        type(page2, R.id.biographyFootprintsEditText, "A new biography.");
        type(page2, R.id.favoriteEditText, "Tea.");
        page2.findViewById(R.id.nextButton).performClick();
        await(edit::isFinishing);

        synchronized (state) {
            // The fresh user still has exactly one memorial, so the edit changed it in place
            // instead of adding another.
            assertEquals(1, state.memorials.stream().filter(m -> m.sponsorId == user.id).count());
            // memorial is the very object added to state, so the server's changes are read
            // straight from it. The birth date and the communities must be the values set at
            // seeding.
            assertEquals("Renamed" + name, memorial.firstName);
            assertEquals("A new biography.", memorial.biography);
            assertFalse(memorial.image.isEmpty());
            assertEquals("1930-01-02", memorial.dateOfBirth);
            assertEquals(2, memorial.graveCommunityId);
            assertEquals(List.of(1), memorial.communities);
        }
        // The edit's result is handed back to the detail, which reloads; the progress bar hiding
        // marks the end of that reload.
        shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> detail.findViewById(R.id.centerProgressBar).getVisibility() == View.GONE);
        assertEquals("Renamed" + name + "  Saliba", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        layout(rows);
        assertTrue(texts(rows).contains("Biography and legacy|A new biography.|"));

        // A family's name, shown whole in its one field, is sent back once, without its last name again.
        State.Memorial family = addMemorial(user.id, "family", "Fam" + name, m -> {
            m.lastName = "Family";
            m.members.add(memorial.id);
        });
        // A new MainActivity is started so the family tab is fetched after the family was added.
        MainActivity again = startApp(user);
        openMemorials(again);
        // Tab 1's first row is the newest family, which is the one just added.
        DetailFamilyAndGroupsMemorialActivity familyDetail = openDetail(again, DetailFamilyAndGroupsMemorialActivity.class, 1);
        familyDetail.findViewById(R.id.editButtonTextView).performClick();
        EditMemorialActivity familyEdit = Robolectric.buildActivity(EditMemorialActivity.class, shadowOf(familyDetail).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Fam" + name + "  Family", ((TextView) top(familyEdit).findViewById(R.id.familyNameEditText)).getText().toString());
        // Next on both steps, with nothing changed, saves the family as shown.
        top(familyEdit).findViewById(R.id.nextButton).performClick();
        top(familyEdit).findViewById(R.id.nextButton).performClick();
        await(familyEdit::isFinishing);
        synchronized (state) {
            // The stored first name now holds the whole shown name, two spaces and "Family"
            // included, and the last name is empty.
            assertEquals("Fam" + name + "  Family", family.firstName);
            assertEquals("", family.lastName);
        }
    }

    /**
     * An individual memorial's detail: header, biography, resting place, guest book and
     * communities; sharing; a photo zoomed from its thumbnail; the gallery, a photo and a video.
     */
    @Test
    public void memorialDetail() {
        String name = "Photo" + System.nanoTime() % 100000;
        // Sponsor 1 is not the test user, so the edit button is hidden. The second photo is a
        // YouTube link, which makes gallery item 1 the video.
        State.Memorial memorial = addMemorial(1, "individual", name, m -> {
            m.graveCommunityId = 2;
            m.communities.add(3);
            m.photos.addAll(List.of("http://127.0.0.1:1/p1.jpg", "https://www.youtube.com/watch?v=abc123",
                    "http://127.0.0.1:1/p3.jpg", "http://127.0.0.1:1/p4.jpg"));
        });
        // User 2's comment shows in the guest book under that user's name, and it gives the
        // message count of 1.
        addItem(memorial.id, 2, "comment", "We miss you.");
        MainActivity main = startApp(newUser());
        // A memorial push without its type, to the running app, opens nothing; with it, the detail.
        Intent push = new Intent(app, MainActivity.class).putExtra("push", true).putExtra("ObjectType", "Memorial").putExtra("ObjectID", "1");
        main.onNewIntent(push);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        main.onNewIntent(push.putExtra("memorialType", "0"));
        // With memorialType "0", the push opens DetailIndividualMemorialActivity for memorial 1.
        Intent pushed = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DetailIndividualMemorialActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals(1, ((Memorial) pushed.getSerializableExtra("Memorial")).getId());
        // Clears the pushed detail and anything else started so far, so openDetail reads only the
        // intent of its own tap.
        forgetStarted(main);
        openMemorials(main);
        DetailIndividualMemorialActivity detail = openDetail(main, DetailIndividualMemorialActivity.class, 0);

        assertEquals(name + "  Saliba", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("2001-02-03", ((TextView) detail.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.messageTextView)).getText().toString());
        // Only the sponsor may edit.
        assertEquals(View.GONE, detail.findViewById(R.id.editButtonTextView).getVisibility());
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        layout(rows);
        String shown = texts(rows);
        assertTrue(shown.startsWith("Biography and legacy|Biography of " + name + ".|Photos and videos|View all|"));
        assertTrue(shown.contains("|Resting place|Grave location - Saint George Cathedral|"));
        assertTrue(shown.contains("|Guest book|More messages|Karim Khoury - We miss you.|"));
        // The members count is left out: other tests join communities.
        assertTrue(shown.contains("|Communities|Tripoli|Tripoli - "));

        detail.findViewById(R.id.shareImageButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(texts(share.getWindow().getDecorView()).contains("Share the memorial of " + name + "  Saliba"));
        // Each share intent's text must end with this path. Targets and buttons line up by index;
        // the email share names no package.
        String url = "en-lb/v2/api?action=viewMemorial&memorialId=" + memorial.id;
        String[] targets = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", null};
        int[] buttons = {R.id.facebookImageButton, R.id.whatsappImageButton, R.id.twitterImageButton, R.id.emailImageButton};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(targets[i], sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        }
        share.dismiss();

        // A thumbnail zooms to the whole screen; back shrinks it again.
        View photos = rows.getChildAt(1);
        FrameLayout content = detail.findViewById(android.R.id.content);
        // Zooming adds one view to the content frame. Back shrinks it again and removes the view
        // after an animation, hence the second of idling, while the activity stays open.
        int shownViews = content.getChildCount();
        ((ViewGroup) photos.findViewById(R.id.imagesLayout)).getChildAt(0).performClick();
        assertEquals(shownViews + 1, content.getChildCount());
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shownViews, content.getChildCount());
        assertFalse(detail.isFinishing());

        photos.findViewById(R.id.allTextView).performClick();
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        layout(grid);
        // One cell per photo. Only cell 1, the YouTube link, shows the video mark.
        assertEquals(4, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.videoImageView).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.videoImageView).getVisibility());
        grid.getChildAt(2).findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.sliderLayout).getVisibility());
        ViewPager slides = gallery.findViewById(R.id.photoViewPager);
        // Tapping cell 2 opens the slider on that same position.
        assertEquals(2, slides.getCurrentItem());
        // The video next to it is the slider's video slide, with the YouTube thumbnail view.
        slides.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        boolean video = false;
        for (int i = 0; i < slides.getChildCount(); i++)
            video |= slides.getChildAt(i).findViewById(R.id.youtube_thumbnail) instanceof YouTubeThumbnailView;
        assertTrue(video);
        gallery.onBackPressed();
        // Back closes the slider first and leaves the gallery open.
        assertEquals(View.GONE, gallery.findViewById(R.id.sliderLayout).getVisibility());
    }

    /** A family's members, all of them, and a member's own memorial. */
    @Test
    public void familyMembers() {
        State.User user = newUser();
        // Related community 3 is the one shown as "Tripoli" in the member's row.
        State.Memorial member = addMemorial(1, "individual", "Member" + System.nanoTime() % 100000, m -> m.communities.add(3));
        addMemorial(1, "family", "Family" + System.nanoTime() % 100000, m -> m.members.add(member.id));
        MainActivity main = startApp(user);
        openMemorials(main);
        // Tab 1's first row is the newest family, which is the one just added.
        DetailFamilyAndGroupsMemorialActivity detail = openDetail(main, DetailFamilyAndGroupsMemorialActivity.class, 1);
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        layout(rows);
        assertTrue(texts(rows).contains("|Departed loved ones|See all|" + member.firstName + "  Saliba|Date of death|2001-02-03|Tripoli|"));

        // Row 1's "See all" opens the separate allContainer list, which holds every member.
        rows.getChildAt(1).findViewById(R.id.moreTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View all = detail.findViewById(R.id.allContainer);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals("Departed loved ones|" + member.firstName + "  Saliba|Date of death|2001-02-03|Tripoli|", texts(all));
        ((ViewGroup) all.findViewById(R.id.membersLayout)).getChildAt(0).performClick();
        Intent toMember = shadowOf(detail).getNextStartedActivity();
        assertEquals(member.id, ((Memorial) toMember.getSerializableExtra("Memorial")).getId());
        // The member's detail is started with that member's memorial and the user's token.
        assertEquals(user.token, toMember.getStringExtra("UserToken"));
        DetailIndividualMemorialActivity memberDetail = Robolectric.buildActivity(DetailIndividualMemorialActivity.class, toMember).setup().get();
        await(() -> memberDetail.findViewById(R.id.centerProgressBar).getVisibility() == View.GONE);
        assertTrue(texts(memberDetail.findViewById(R.id.recyclerView)).startsWith("Biography and legacy|Biography of " + member.firstName + ".|"));

        // Back closes the member list and shows the detail rows again.
        detail.onBackPressed();
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    /**
     * A candle and a flower from the detail reach the server and the counts; the
     * remembrances list them; a message (an empty one refused) is sent and then listed.
     */
    @Test
    public void remembrances() {
        State.User user = newUser();
        String name = "Candle" + System.nanoTime() % 100000;
        // A fresh user on a new memorial, so every count starts at 0 and itemsOn sees only this
        // test's items.
        State.Memorial memorial = addMemorial(1, "individual", name, m -> { });
        MainActivity main = startApp(user);
        openMemorials(main);
        DetailIndividualMemorialActivity detail = openDetail(main, DetailIndividualMemorialActivity.class, 0);
        TextView candles = detail.findViewById(R.id.candleTextView);
        TextView flowers = detail.findViewById(R.id.flowerTextView);
        View overlay = detail.findViewById(R.id.interactionLayout);

        candles.performClick();
        // Once the candle is stored, the overlay appears and the count turns 1.
        await(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("1", candles.getText().toString());
        assertEquals(List.of("candle"), itemsOn(memorial.id, user.id));
        // Tapping the overlay opens the remembrance list filtered to candles.
        overlay.performClick();
        Intent toCandles = shadowOf(detail).getNextStartedActivity();
        assertEquals(Configuration.Type.Candle, toCandles.getSerializableExtra("Type"));
        MemorialRemembranceActivity candleList = Robolectric.buildActivity(MemorialRemembranceActivity.class, toCandles).setup().get();
        await(() -> !((SwipeRefreshLayout) candleList.findViewById(R.id.swipe_view)).isRefreshing());
        layout(candleList.findViewById(R.id.recyclerView));
        // The header joins its parts with tabs. "All (1)|1|0|0|" is the total followed by the
        // three kind counts.
        assertTrue(texts(candleList.getWindow().getDecorView()).startsWith(
                "Thank you for lighting a candle\t-\t" + name + " Saliba Memorial|All (1)|1|0|0|" + user.displayName + "|"));

        // Back clears the overlay without closing the detail, so the flower can be tapped next.
        detail.onBackPressed();
        flowers.performClick();
        await(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("1", flowers.getText().toString());
        assertEquals(List.of("candle", "flower"), itemsOn(memorial.id, user.id));
        // The detail keeps its result intent up to date with the memorial and its new counts, the
        // flower count given as a string.
        Intent counted = shadowOf(detail).getResultIntent();
        assertEquals("1", ((Memorial) counted.getSerializableExtra("Memorial")).getCountFlowers());

        detail.onBackPressed();
        detail.findViewById(R.id.messageTextView).performClick();
        MemorialRemembranceActivity messages = Robolectric.buildActivity(MemorialRemembranceActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The messages list, opened from the count, starts the write screen for result at once.
        ShadowActivity.IntentForResult toWrite = shadowOf(messages).getNextStartedActivityForResult();
        WriteMemorialMessageActivity write = Robolectric.buildActivity(WriteMemorialMessageActivity.class, toWrite.intent).setup().get();
        write.findViewById(R.id.sendMessageLayout).performClick();
        // An empty message is refused by a popup before any request is made, so no progress is
        // shown.
        assertEquals(UIApplication.AppVariables.get("pleasewriteamessage"), shownMessage());
        assertEquals(View.GONE, write.findViewById(R.id.progressLayout).getVisibility());
        type(write.getWindow().getDecorView(), R.id.messageEditText, "Rest in peace, " + name + ".");
        // A send that fails with nothing stored, as the data manager reports it, keeps the form.
        Handler failed = ((RemoteResourceHandler) ReflectionHelpers.getField(write, "addItemHandler")).getDidFail();
        failed.obtainMessage(0, new ResponseDescriptor()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, write.findViewById(R.id.messageSentLayout).getVisibility());
        assertEquals(View.VISIBLE, write.findViewById(R.id.messageEditText).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(write).getResultCode());
        assertEquals(UIApplication.AppVariables.get("pleasetryagainlater"), shownMessage());
        write.findViewById(R.id.sendMessageLayout).performClick();
        // The real send follows. The sent panel shows once the server has stored the comment after
        // the candle and the flower.
        await(() -> write.findViewById(R.id.messageSentLayout).getVisibility() == View.VISIBLE);
        assertEquals(List.of("candle", "flower", "comment: Rest in peace, " + name + "."), itemsOn(memorial.id, user.id));
        write.findViewById(R.id.closeImageButton).performClick();
        assertTrue(write.isFinishing());
        // The write screen's result is handed back, the list refreshes, and it shows three items,
        // one of each kind.
        shadowOf(messages).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        await(() -> !((SwipeRefreshLayout) messages.findViewById(R.id.swipe_view)).isRefreshing());
        layout(messages.findViewById(R.id.recyclerView));
        assertTrue(texts(messages.getWindow().getDecorView()).contains(
                "|All (3)|1|1|1|" + user.displayName + "|Rest in peace, " + name + ".|"));
    }

    // ------------------------------------------------------------------ the app's screens

    /**
     * Starts the app from its launcher as on a later run, with the user logged in earlier (its
     * token stored by the app's AuthManager). The silent login rebuilds the landing screen a
     * second after its answer; the user goes on once that is done and its feeds have come.
     */
    private MainActivity startApp(State.User user) {
        // Signing in first stores the token that the app's silent login reuses at launch.
        TestServer.signIn(user.email, user.password);
        // The intro is marked as seen, so the launcher goes straight to the landing screen.
        Configuration.SaveBooleanToSharedPreferences(app, "INTRO_VISIBILITY_STATUS", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle(main);
        forgetStarted(main);
        return main;
    }

    /**
     * The landing fragment is noted, then the main looper is idled in 100 ms steps inside the wait
     * until a different fragment holds the container. Advancing the clock is needed because the
     * rebuild is delayed. One more second of idling follows, then a wait until no swipe-refresh is
     * spinning.
     */
    private static void settle(MainActivity main) {
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar) != first;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !refreshing(main.getWindow().getDecorView()));
    }

    /** Starts the app from its launcher for a guest, as on a later run, and waits for its landing screen. */
    private MainActivity startAsGuest() {
        Configuration.SaveBooleanToSharedPreferences(app, "INTRO_VISIBILITY_STATUS", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Without a sign-in there is no rebuild to wait for, so one second of idling and the end
        // of refreshing are enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !refreshing(main.getWindow().getDecorView()));
        forgetStarted(main);
        return main;
    }

    /** Forgets the screens an activity started so far (the splash, at the app's start). */
    private static void forgetStarted(Activity activity) {
        // Drains the queue of started intents; the loop body is empty on purpose.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** Taps the memorials of the bottom navigation and waits for the three tabs' lists. */
    private static void openMemorials(MainActivity main) {
        main.findViewById(R.id.navigation_memorials).performClick();
        // The tabs' lists appear after the tap, so the test waits for each of the three to have
        // both a view and an adapter.
        for (int page = 0; page < 3; page++) {
            final int tab = page;
            await(() -> listing(main, tab) != null && listing(main, tab).getAdapter() != null);
        }
    }

    /** The view of a memorial tab (0 individual, 1 family, 2 group). */
    private static View tab(MainActivity main, int page) {
        // Returns null while the pager or its tab fragments have no views yet, so callers can keep
        // polling. Tabs are counted in the child fragment manager's order.
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar);
        if (pager == null || pager.getView() == null)
            return null;
        List<View> tabs = new ArrayList<>();
        for (Fragment child : pager.getChildFragmentManager().getFragments())
            if (child instanceof MemorialListingFragment && child.getView() != null)
                tabs.add(child.getView());
        return tabs.size() > page ? tabs.get(page) : null;
    }

    private static RecyclerView listing(MainActivity main, int page) {
        View tab = tab(main, page);
        return tab == null ? null : tab.findViewById(R.id.recyclerView);
    }

    /** Taps the first memorial of a tab and opens the detail that MainActivity starts for it. */
    private static <T extends Activity> T openDetail(MainActivity main, Class<T> type, int page) {
        // MainActivity starts the detail for result. The detail is built from that intent and
        // returned once its centre progress bar is gone.
        listing(main, page).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T detail = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> detail.findViewById(R.id.centerProgressBar).getVisibility() == View.GONE);
        return detail;
    }

    /** The view of the fragment on top in an activity's container. */
    private static View top(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit, so the returned view is the
        // current step.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** Picks a privacy (0 public, 1 network, 2 private) from a memorial type's drop-down. */
    private void choosePrivacy(View spinnerLayout, int index) {
        spinnerLayout.findViewById(R.id.dropDownTextView).performClick();
        // The drop-down opens a popup window, and its list is laid out by hand so its rows can be
        // tapped.
        RecyclerView choices = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        layout(choices);
        choices.getChildAt(index).findViewById(R.id.textView).performClick();
    }

    /** Chooses the gallery in the picture dialog and gives back a picture, as the gallery app does. */
    private void pickFromGallery(Activity activity, String name) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button chooses the gallery. The ACTION_PICK it starts is answered with a
        // content URI whose stream, registered on the shadow resolver, holds an 800 by 600 PNG.
        // nanoTime keeps each URI unique.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/" + System.nanoTime() + name);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(800, 600)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Taps Next and checks that the step stays, with the given message of the app shown. */
    private static void assertNextRefused(FragmentActivity activity, View page, String messageKey) {
        page.findViewById(R.id.nextButton).performClick();
        // The expected text comes from the app's own message table under the given key.
        assertEquals(UIApplication.AppVariables.get(messageKey), shownMessage());
        // The popup is dismissed so the next check starts with none showing. The unchanged top
        // view shows that the step did not move on.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(page, top(activity));
        assertFalse(activity.isFinishing());
    }

    /** The login prompt on top; confirming it opens LoginMethodActivity. */
    private static void confirmLogin(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.button).performClick();
        // Confirming the prompt must start LoginMethodActivity from the same activity.
        assertEquals(LoginMethodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the message popup on top. */
    private static String shownMessage() {
        // Idling lets a popup that was just requested show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
    }

    private static void layout(View view) {
        // Exact 1080 by 5000 measurement gives a list room to create children for many rows, so
        // getChildAt returns real views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The texts of every row of a list, each bound as the list binds it. */
    private static String rows(RecyclerView list) {
        // Every adapter position is bound into a fresh holder, so rows off screen count as well.
        // For example, a row showing "Georges  Haddad" and "Date of death" adds "Georges
        // Haddad|Date of death|".
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(texts(holder.itemView));
        }
        return out.toString();
    }

    /**
     * Searches depth first and returns true at the first SwipeRefreshLayout that is refreshing.
     */
    private static boolean refreshing(View view) {
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing())
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (refreshing(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /** The shown texts under a view, each followed by "|". */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, as are TextViews with no
        // text. Text is collected depth first in child order, and typed EditText text is included.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid-colour bitmap compressed as PNG; these are the bytes the gallery pick serves.
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the server's data

    /** A user of the server's data, made for one test, member of the given communities. */
    private State.User newUser(Integer... communities) {
        synchronized (state) {
            State.User user = new State.User();
            user.id = State.nextId(state.users, x -> x.id);
            user.email = "memorials" + user.id + "@example.com";
            user.password = "secret" + user.id;
            user.displayName = "Memorial User " + user.id;
            user.token = "tok-memorials-" + user.id;
            user.communities.addAll(List.of(communities));
            state.users.add(user);
            return user;
        }
    }

    /** A community with nothing published in it yet. */
    private State.Community newCommunity(String name) {
        synchronized (state) {
            State.Community community = new State.Community();
            community.id = State.nextId(state.communities, x -> x.id);
            // The name is set in all three languages so it reads the same whatever the app's
            // language.
            community.name = community.name_en = community.name_fr = name;
            community.place = "Byblos";
            community.cityId = 5;
            community.countryId = 119;
            state.communities.add(community);
            return community;
        }
    }

    /** A memorial of the server's data, made for one test; newest first in the lists. */
    private State.Memorial addMemorial(int sponsorId, String type, String firstName, Consumer<State.Memorial> fill) {
        synchronized (state) {
            State.Memorial m = new State.Memorial();
            m.id = State.nextId(state.memorials, x -> x.id);
            m.sponsorId = sponsorId;
            m.type = type;
            m.firstName = firstName;
            // Only an individual gets the last name "Saliba"; families and groups start with an
            // empty one.
            m.lastName = type.equals("individual") ? "Saliba" : "";
            m.dateOfBirth = "1930-01-02";
            m.dateOfDeath = "2001-02-03";
            m.gender = "male";
            m.biography = "Biography of " + firstName + ".";
            // The creation time is now, which puts the memorial first in the newest-first lists.
            m.created = State.now();
            // The fill runs under the lock before the memorial joins the list, so the server never
            // reads a half-made one.
            fill.accept(m);
            state.memorials.add(m);
            return m;
        }
    }

    private void addItem(int memorialId, int userId, String type, String message) {
        synchronized (state) {
            State.Item item = new State.Item();
            item.id = State.nextId(state.items, x -> x.id);
            item.target = "memorial";
            item.targetId = memorialId;
            item.userId = userId;
            item.type = type;
            item.message = message;
            item.created = State.now();
            state.items.add(item);
        }
    }

    /** The newest memorial of that first name. */
    private State.Memorial memorialNamed(String firstName) {
        // The last match in list order wins. The method does not lock state itself; the tests call
        // it inside their synchronized blocks.
        State.Memorial found = null;
        for (State.Memorial m : state.memorials)
            if (m.firstName.equals(firstName))
                found = m;
        assertNotNull("not stored: " + firstName, found);
        return found;
    }

    /** What a user left on a memorial, oldest first: the type, and a comment's text. */
    private List<String> itemsOn(int memorialId, int userId) {
        List<String> list = new ArrayList<>();
        synchronized (state) {
            for (State.Item i : state.items)
                if (i.target.equals("memorial") && i.targetId == memorialId && i.userId == userId)
                    list.add(i.type.equals("comment") ? "comment: " + i.message : i.type);
        }
        return list;
    }
}
