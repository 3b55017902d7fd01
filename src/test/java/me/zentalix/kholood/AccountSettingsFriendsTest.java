/*
 * Drives the account, settings and friends screens under Robolectric, tapping through them the way
 * a user would, against TestServer. startApp signs in and launches MainActivity. Each test then
 * clicks a view, uses started() to take the intent that activity fired, builds the next activity
 * from that intent, and polls with await for asynchronous replies. Checks on what reached the
 * server read TestServer's State while holding its lock, because the server answers on other
 * threads. UIApplication's statics and the server's State persist from test to test, so setUp
 * resets the app side and each test makes fresh users with newUser.
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static me.zentalix.kholood.TestServer.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import kholood.server.State;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Fragments.MyFriendsFragment;
import me.zentalix.kholood.ModuleFCM.FCMConfigurationService;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * The profile, log out, the notification sound, help / about us / contact us, the
 * language spinner, my activity and friends, each reached from the app's launcher against the
 * server stand-in, as a user goes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFriendsTest {

    /**
     * Used for the shadows of permissions, the content resolver, popup windows and bindService,
     * and for reading preferences.
     */
    private Application app;
    /**
     * This is the server's data shared with its request threads, so it is read or changed only
     * inside synchronized (state) blocks.
     */
    private State state;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        state = TestServer.get().state();
        // Replies to an earlier test's requests are handled before this test begins.
        TestServer.appRequestsAnswered();
        // The app's statics outlive a test: start each one as a guest of an English app.
        UIApplication.localUserInfo = new LocalUserInfo();
        // Joined communities live in the static data manager, so without this they would carry
        // over from an earlier test's user.
        UIApplication.dataManager.getJoinedCommunity().clear();
        // The system's part of ProfileActivity's bindService: the in-process service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FCMConfigurationService.class),
                Robolectric.buildService(FCMConfigurationService.class).create().get().onBind(null));
    }

    /**
     * Follows the whole path from the drawer to the profile and back. It edits the text fields and
     * the birth date, picks a gallery photo and saves. It then hands each result back down the
     * stack, so the account screen and the drawer show the change.
     */
    @Test
    public void editTheProfileWithAGalleryPhoto() {
        State.User user = newUser("Samir Aoun");
        MainActivity main = startApp(user);
        View drawer = main.findViewById(R.id.nav_view);
        drawer.findViewById(R.id.userLayout).performClick();
        // Robolectric records the intent instead of launching anything. Building AccountActivity
        // from that intent is how the next screen gets opened here.
        ShadowActivity.IntentForResult toAccount = started(main, AccountActivity.class.getName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount.intent).setup().get();
        account.findViewById(R.id.profileButton).performClick();
        ShadowActivity.IntentForResult toProfile = started(account, ProfileActivity.class.getName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, toProfile.intent).setup().get();

        ((EditText) profile.findViewById(R.id.firstNameEditText)).setText("Samir N. Aoun");
        ((EditText) profile.findViewById(R.id.phoneNumberEditText)).setText("+961 3 123456");
        ((EditText) profile.findViewById(R.id.originallyFromEditText)).setText("Byblos");
        ((EditText) profile.findViewById(R.id.currentlyLivingEditText)).setText("Jounieh");
        ((EditText) profile.findViewById(R.id.workingAtEditText)).setText("Architect");
        profile.findViewById(R.id.birthDateEditText).performClick();
        // Runs the work the click posted, so the DatePicker fragment exists and can be found by
        // its tag.
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        // DatePicker months start at zero, so 4 is May. The field then reads "1 May, 1980", and
        // the server gets "1980-05-01".
        datePicker.updateDate(1980, 4, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 May, 1980", ((EditText) profile.findViewById(R.id.birthDateEditText)).getText().toString());

        // The photo: storage and camera allowed, "gallery" chosen, a 1200x1600 picture picked.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // Both permissions are already granted, so this click leads straight to the source dialog.
        // Its positive button is the gallery choice, which fires ACTION_PICK.
        profile.findViewById(R.id.imageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = started(profile, Intent.ACTION_PICK);
        // The URI differs for each user. The content-resolver shadow hands back the PNG bytes when
        // the app opens this URI.
        Uri picture = Uri.parse("content://media/external/images/media/" + user.id);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(1200, 1600)));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView photo = profile.findViewById(R.id.imageView);
        // Decoding and compressing finish after the result is delivered, so the test polls. The
        // check wants width 612, the compressed copy, rather than the picked image's 1200.
        await(() -> photo.getDrawable() instanceof BitmapDrawable && width(photo) == 612);

        profile.findViewById(R.id.saveButton).performClick();
        await(profile::isFinishing);
        synchronized (state) {
            assertEquals("Samir N. Aoun", user.displayName);
            assertEquals("+961 3 123456", user.phone);
            assertEquals("1980-05-01", user.dateOfBirth);
            assertEquals("Byblos", user.cityOfOriginName);
            assertEquals("Jounieh", user.cityOfResidenceName);
            assertEquals("Architect", user.work);
            // The compressor's copy was sent: a 612x816 JPEG.
            State.Upload upload = state.uploads.get(user.photo.substring(user.photo.lastIndexOf('/') + 1));
            assertEquals("image/jpeg", upload.contentType);
            BitmapFactory.Options size = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(upload.bytes, 0, upload.bytes.length, size);
            assertEquals(612, size.outWidth);
            assertEquals(816, size.outHeight);
        }

        // Robolectric does not pass results back on its own. ProfileActivity's result is handed to
        // AccountActivity here, then AccountActivity's to MainActivity, as the system would do
        // when each one finishes.
        shadowOf(account).receiveResult(toProfile.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("Samir N. Aoun", ((TextView) account.findViewById(R.id.userNameTextView)).getText().toString());
        shadowOf(main).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The drawer is rebuilt a second after the user changes, with the new name and photo
        // (portrait, where the placeholder avatar is square).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Samir N. Aoun", ((TextView) drawer.findViewById(R.id.userNameTextView)).getText().toString());
        ImageView drawerPhoto = drawer.findViewById(R.id.profileImageView);
        // Polled, because the drawer's image is loaded asynchronously after the rebuild.
        await(() -> drawerPhoto.getDrawable() instanceof BitmapDrawable && width(drawerPhoto) < height(drawerPhoto));
    }

    @Test
    public void removingThePhotoKeepsTheRestOfTheProfile() {
        State.User user = newUser("Hala Nassar");
        synchronized (state) {
            // These values are set before the app starts, so the profile screen loads them. The
            // stored date "1975-09-30" is shown as "30 September, 1975".
            user.photo = TestServer.get().baseUrl() + "uploads/hala.jpg";
            user.dateOfBirth = "1975-09-30";
            user.work = "Nurse";
        }
        ProfileActivity profile = openProfile(startApp(user));
        assertEquals("30 September, 1975", ((EditText) profile.findViewById(R.id.birthDateEditText)).getText().toString());

        profile.findViewById(R.id.removeImageTextView).performClick();
        // The removal is confirmed in a dialog that has its own saveButton. The profile's
        // saveButton then sends the whole profile, and only the photo comes back empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        profile.findViewById(R.id.saveButton).performClick();
        await(profile::isFinishing);
        synchronized (state) {
            assertEquals("", user.photo);
            assertEquals("1975-09-30", user.dateOfBirth);
            assertEquals("Nurse", user.work);
            assertEquals("Hala Nassar", user.displayName);
        }
    }

    /**
     * Checks the order of requests: storage first, then the camera only once storage is granted,
     * then the source dialog only once both are granted.
     */
    @Test
    public void thePhotoAsksForStorageThenCamera() {
        ProfileActivity profile = openProfile(startApp(newUser("Karl Azar")));
        profile.findViewById(R.id.imageView).performClick();
        // Robolectric records the request instead of showing a system prompt, so the test answers
        // it by calling onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest storage = shadowOf(profile).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        // Refused: no picture source is offered.
        profile.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        // Asked again and allowed, then the camera is asked for, then the source is offered.
        profile.findViewById(R.id.imageView).performClick();
        storage = shadowOf(profile).getLastRequestedPermission();
        // The shadow keeps the granted state apart from the callback, so the test supplies both
        // for the app to see a grant.
        shadowOf(app).grantPermissions(storage.requestedPermissions);
        profile.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest camera = shadowOf(profile).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        shadowOf(app).grantPermissions(camera.requestedPermissions);
        profile.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Button labels are compared with AppVariables, the app's strings for the current
        // language, rather than with fixed text.
        assertEquals(UIApplication.AppVariables.get("gallery"), source.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(UIApplication.AppVariables.get("camera"), source.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void savingAfterTheSessionEndedShowsTheError() {
        State.User user = newUser("Elie Saab");
        ProfileActivity profile = openProfile(startApp(user));
        synchronized (state) {
            // The token is changed on the server after the profile screen has opened, so only the
            // save request fails to authenticate.
            user.token = "ended-" + user.id;
        }
        ((EditText) profile.findViewById(R.id.workingAtEditText)).setText("Designer");
        profile.findViewById(R.id.saveButton).performClick();

        // dialogText() returns "" while no dialog is showing, so this keeps polling until the
        // error dialog appears.
        await(() -> dialogText().equals(UIApplication.AppVariables.get("error_login_token_failed")));
        assertFalse(profile.isFinishing());
        // After the failure the screen stays open with its progress bar hidden, and the server
        // still holds an empty work field.
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
        synchronized (state) {
            assertEquals("", user.work);
        }
    }

    @Test
    public void logOutFromTheAccountScreen() {
        State.User user = newUser("Fadi Karam");
        ArrayList<Obituary> drafts = new ArrayList<>();
        drafts.add(new Obituary());
        // A saved draft makes the drawer show its drafts entry, so the entry's removal after
        // logging out can be checked.
        Configuration.SaveArrayListToPreferences(app, "OBITUARY_DRAFT", drafts);
        MainActivity main = startApp(user);
        View drawer = main.findViewById(R.id.nav_view);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.createdObituariesDraftTextView).getVisibility());

        drawer.findViewById(R.id.userLayout).performClick();
        ShadowActivity.IntentForResult toAccount = started(main, AccountActivity.class.getName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount.intent).setup().get();
        // A device login that fails lifts the overlay and shows why; sign out can be tapped again.
        String api = Configuration.Authentication_Manager_Base_URL;
        // Pointing the authentication base URL at a path the server does not serve makes the
        // device login after sign-out fail with 404.
        Configuration.Authentication_Manager_Base_URL = api.replace("/v2/api", "/v2/none");
        try {
            account.findViewById(R.id.logoutButton).performClick();
            await(() -> account.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        } finally {
            // The URL is a static that outlives the test, so it is restored in finally, even when
            // the await fails.
            Configuration.Authentication_Manager_Base_URL = api;
        }
        assertEquals("Server Side Error, code 404", dialogText());
        assertFalse(account.isFinishing());
        account.findViewById(R.id.logoutButton).performClick();
        // With the URL restored, the second tap completes the sign-out and the account screen
        // finishes.
        await(account::isFinishing);

        // The device is logged in again as its own (e-mail-less) user, and the drafts are gone.
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        synchronized (state) {
            State.User device = state.users.stream().filter(u -> deviceId.equals(u.deviceId)).findFirst().get();
            assertEquals(device.token, UIApplication.localUserInfo.getToken());
        }
        assertEquals(UserInfo.UserType.NONE, UIApplication.localUserInfo.getUserType());
        // Logging out also empties the saved drafts list.
        assertEquals(0, Configuration.GetArrayListFromPreferences(app, "OBITUARY_DRAFT").size());

        // Handing back the account screen's result lets MainActivity rebuild the drawer for a
        // guest.
        shadowOf(main).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals(View.GONE, drawer.findViewById(R.id.userLayout).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.createdObituariesLayout).getVisibility());
    }

    @Test
    public void chooseTheNotificationSound() {
        MainActivity main = startApp(newUser("Lina Sfeir"));
        ProfileActivity profile = openProfile(main);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // MediaInfo(1200, 0) gives a 1200 ms duration and no preparation delay, so any tone source
        // can be prepared and played under Robolectric.
        ShadowMediaPlayer.MediaInfo tone = new ShadowMediaPlayer.MediaInfo(1200, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> tone);
        ArrayList<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, so the test can check that picking a tone
        // plays exactly one preview.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        pick(profile.findViewById(R.id.spinnerLayout), "Lace");
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The pick is stored as tone index 4 and gets a channel named after that index, whose
        // sound is a raw-resource URI built by sound().
        assertEquals("4", Configuration.ReadPreferences(app, "notificationTonesIndex", "0"));
        assertEquals(sound(0x7f0f0002), notifications.getNotificationChannel("CHANNEL_4").getSound());
        assertEquals("CHANNEL_4", Configuration.ReadSharedPreferences(app, Configuration.ChannelIdKey, ""));

        // Another tone replaces the channel; the profile shows the saved one when opened again.
        pick(profile.findViewById(R.id.spinnerLayout), "Orings");
        // The earlier channel is deleted rather than changed, because Android does not let an
        // existing channel's sound change.
        assertNull(notifications.getNotificationChannel("CHANNEL_4"));
        assertEquals(sound(0x7f0f0003), notifications.getNotificationChannel("CHANNEL_5").getSound());
        profile.finish();
        ProfileActivity again = openProfile(main);
        // The reopened screen reads the saved index back into the dropdown.
        assertEquals("Orings", text(again.findViewById(R.id.spinnerLayout), R.id.dropDownTextView));
    }

    @Test
    public void helpTextGrowsAndShrinks() {
        // null starts the app as a guest, which still has the help entry in the drawer.
        MainActivity main = startApp(null);
        main.findViewById(R.id.nav_view).findViewById(R.id.helpButton).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                started(main, HelpActivity.class.getName()).intent).setup().get();
        TextView title = help.findViewById(R.id.tv1), body = help.findViewById(R.id.tv11);
        assertTrue(title.getText().toString().startsWith("Welcome to Khoolood app"));
        // dp() turns the pixel size back into dp, so the expected numbers do not depend on screen
        // density.
        assertEquals(14, dp(body));

        for (int i = 0; i < 3; i++)
            help.findViewById(R.id.increaseTextView).performClick();
        // Each tap moves the size by 1 dp: the body goes 14 + 3 = 17, then 17 - 5 = 12.
        assertEquals(17, dp(title));
        assertEquals(17, dp(body));
        for (int i = 0; i < 5; i++)
            help.findViewById(R.id.decreaseTextView).performClick();
        assertEquals(12, dp(title));
        assertEquals(12, dp(body));
    }

    @Test
    public void helpTextSizeStaysBetween7And30() {
        // Help is opened here from a signed-in user's account screen, the second way into it.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                openAccount(startApp(newUser("Nour Haddad")))).setup().get();
        account.findViewById(R.id.helpButton).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                started(account, HelpActivity.class.getName()).intent).setup().get();
        TextView body = help.findViewById(R.id.tv11);
        for (int i = 0; i < 20; i++)
            help.findViewById(R.id.increaseTextView).performClick();
        // Twenty taps from 14 would reach 34, but the size stops at 30. Thirty taps down would
        // reach 0, and it stops at 7.
        assertEquals(30, dp(body));
        for (int i = 0; i < 30; i++)
            help.findViewById(R.id.decreaseTextView).performClick();
        assertEquals(7, dp(body));
    }

    @Test
    public void aboutUs() {
        MainActivity main = startApp(null);
        main.findViewById(R.id.nav_view).findViewById(R.id.aboutUsButton).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                started(main, AboutUsActivity.class.getName()).intent).setup().get();
        // All three texts come from AppVariables, so the screen is checked against the current
        // language's strings.
        assertEquals(UIApplication.AppVariables.get("menu_about_us"), text(about.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(UIApplication.AppVariables.get("about_us_text1"), text(about.getWindow().getDecorView(), R.id.tv1));
        assertEquals(UIApplication.AppVariables.get("about_us_text2"), text(about.getWindow().getDecorView(), R.id.tv2));
    }

    @Test
    public void contactUsReachesTheServer() {
        ContactUsActivity contact = openContactUs(startApp(null));
        pick(contact.findViewById(R.id.spinnerLayout), "Support");
        // nanoTime makes the name unique, because the server's contactMessages list also holds
        // earlier tests' messages.
        String name = "Maya " + System.nanoTime();
        ((EditText) contact.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("maya@example.com");
        ((EditText) contact.findViewById(R.id.commentsEditText)).setText("The candle button does not answer.");
        contact.findViewById(R.id.submitButton).performClick();

        await(() -> dialogText().equals(UIApplication.AppVariables.get("contactUsThanks")));
        synchronized (state) {
            Map<String, String> sent = state.contactMessages.stream().filter(m -> name.equals(m.get("name"))).findFirst().get();
            assertEquals("Support", sent.get("type"));
            assertEquals("maya@example.com", sent.get("email"));
            assertEquals("The candle button does not answer.", sent.get("message"));
        }
        // Closing the thank-you dialog also finishes the contact screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactUsRefusesAnEmptyField() {
        ContactUsActivity contact = openContactUs(startApp(null));
        String name = "Omar " + System.nanoTime();
        ((EditText) contact.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("omar@example.com");
        ((EditText) contact.findViewById(R.id.commentsEditText)).setText("Hello");
        // No enquiry type chosen yet.
        contact.findViewById(R.id.submitButton).performClick();
        assertEquals(UIApplication.AppVariables.get("error_missing_field"), dialogText());
        // Dismissed so that the next dialogText() reads the dialog from the second submit, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        // A type, but no e-mail.
        pick(contact.findViewById(R.id.spinnerLayout), "Support");
        ((EditText) contact.findViewById(R.id.commentsEditText)).setText("Hello");
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("");
        contact.findViewById(R.id.submitButton).performClick();
        assertEquals(UIApplication.AppVariables.get("error_missing_field"), dialogText());
        // The empty field stops the submit before the progress overlay shows, and the server
        // receives nothing under this name.
        assertEquals(View.GONE, contact.findViewById(R.id.progressLayout).getVisibility());
        synchronized (state) {
            assertFalse(state.contactMessages.stream().anyMatch(m -> name.equals(m.get("name"))));
        }
    }

    @Test
    public void changeTheLanguageFromTheDrawer() {
        MainActivity main = startApp(null);
        Spinner spinner = main.findViewById(R.id.nav_view).findViewById(R.id.languageSpinner);
        assertEquals("English", spinner.getSelectedItem().toString());
        // The prompt that follows the three languages is not offered.
        assertEquals(3, spinner.getAdapter().getCount());
        // Index 2 is the third language, the one the reloaded spinner shows as selected. Selecting
        // it finishes MainActivity and starts a new one.
        spinner.setSelection(2);
        idle();

        assertTrue(main.isFinishing());
        // The new MainActivity is built from the intent the old one fired, as the system would
        // start it.
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class,
                started(main, MainActivity.class.getName()).intent).setup().get();
        View drawer = reloaded.findViewById(R.id.nav_view);
        assertEquals("اتصل بنا", text(drawer, R.id.ContactUsButton));
        // The reloaded root layout runs right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, reloaded.findViewById(R.id.globalLayoutMainActivity).getLayoutDirection());
        assertEquals("العربية", ((Spinner) drawer.findViewById(R.id.languageSpinner)).getSelectedItem().toString());
        // Kept for the next start.
        assertEquals(2, app.getSharedPreferences("SystemLanguage", 0).getInt("LanguageIndex", 0));
    }

    /**
     * Seeds an obituary, a private memorial and a candle for the user straight into the server's
     * State. It then checks that all three are listed and that each opens the right screen.
     */
    @Test
    public void myActivityListsWhatTheUserDidAndOpensIt() {
        State.User user = newUser("Rami Tabet");
        State.Obituary obituary = new State.Obituary();
        State.Memorial memorial = new State.Memorial();
        State.Item candle = new State.Item();
        synchronized (state) {
            // Ids come from State.nextId over the existing list, which also keeps entries from
            // earlier tests.
            obituary.id = State.nextId(state.obituaries, o -> o.id);
            obituary.sponsorId = user.id;
            obituary.firstName = "Georges";
            obituary.lastName = "Tabet";
            obituary.dateOfDeath = "2025-02-01";
            obituary.created = State.now();
            obituary.paid = false;
            state.obituaries.add(obituary);
            memorial.id = State.nextId(state.memorials, m -> m.id);
            memorial.sponsorId = user.id;
            memorial.firstName = "Mona";
            memorial.lastName = "Tabet";
            memorial.privacy = "private";
            memorial.created = State.now();
            state.memorials.add(memorial);
            candle.id = State.nextId(state.items, i -> i.id);
            candle.userId = user.id;
            // targetId 1 ties the candle to obituary 1, not to the obituary made above, and the
            // link check at the end expects id 1.
            candle.targetId = 1;
            candle.created = State.now();
            state.items.add(candle);
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, openAccount(startApp(user))).setup().get();
        account.findViewById(R.id.notificationButton).performClick();
        MyActivitiesActivity activities = Robolectric.buildActivity(MyActivitiesActivity.class,
                started(account, MyActivitiesActivity.class.getName()).intent).setup().get();
        RecyclerView list = activities.findViewById(R.id.recyclerView);
        // Polled until the adapter holds exactly the three seeded entries.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // RecyclerView creates row views only during layout, so the screen is laid out before any
        // row is searched.
        layout(activities);

        // What the user created opens its detail screen, which loads it from the server.
        rowOf(list, "Georges Tabet").performClick();
        // The row's intent carries the Obituary as a serializable extra, and its id must match the
        // server's entry.
        Intent toObituary = started(activities, DetailObituaryActivity.class.getName()).intent;
        assertEquals(obituary.id, ((Obituary) toObituary.getSerializableExtra("Obituary")).getId());
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class, toObituary).setup().get();
        await(() -> {
            layout(detail);
            // The detail content arrives later, so each poll lays the screen out again before
            // searching. The name is shown with two spaces between its parts.
            return find(detail.getWindow().getDecorView(), "Georges  Tabet") != null;
        });
        rowOf(list, "Mona  Tabet").performClick();
        Intent toMemorial = started(activities, DetailIndividualMemorialActivity.class.getName()).intent;
        assertEquals(memorial.id, ((Memorial) toMemorial.getSerializableExtra("Memorial")).getId());
        // Opening the memorial also passes the user's token as an extra.
        assertEquals(UIApplication.localUserInfo.getToken(), toMemorial.getStringExtra("UserToken"));

        // A candle the user lit links to the obituary it was lit on.
        TextView candleText = (TextView) find(list, "Rami Tabet lit a candle on the Georges Haddad Obituary");
        ((Spanned) candleText.getText()).getSpans(0, candleText.length(), ClickableSpan.class)[0].onClick(candleText);
        assertEquals(1, ((Obituary) started(activities, DetailObituaryActivity.class.getName()).intent
                .getSerializableExtra("Obituary")).getId());
    }

    @Test
    public void myActivityLoadsTheNextPageAtTheEndOfTheList() {
        State.User user = newUser("Nadim Frem");
        synchronized (state) {
            // Sixteen candles are one more than the first page holds, as the count of 15 below
            // shows.
            for (int n = 0; n < 16; n++) {
                State.Item candle = new State.Item();
                candle.id = State.nextId(state.items, i -> i.id);
                candle.userId = user.id;
                candle.targetId = 2;
                candle.created = State.now();
                state.items.add(candle);
            }
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, openAccount(startApp(user))).setup().get();
        account.findViewById(R.id.notificationButton).performClick();
        MyActivitiesActivity activities = Robolectric.buildActivity(MyActivitiesActivity.class,
                started(account, MyActivitiesActivity.class.getName()).intent).setup().get();
        RecyclerView list = activities.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        assertEquals(15, list.getAdapter().getItemCount());

        layout(activities);
        // Scrolling far past the end brings the last row into view, which makes the screen request
        // the next page.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void friendsListRemoveAndInvite() {
        State.User user = newUser("Joelle Mansour");
        State.User tony = newUser("Tony Ghosn"), carla = newUser("Carla Daher");
        befriend(user, tony);
        befriend(user, carla);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, openAccount(startApp(user))).setup().get();
        account.findViewById(R.id.friendsButton).performClick();
        MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class,
                started(account, MyFriendActivity.class.getName()).intent).setup().get();
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        layout(friends);

        // Removing a friend ends the friendship on both sides, as the server checks below show.
        rowOf(list, "Tony Ghosn").findViewById(R.id.unfollowButton).performClick();
        await(() -> {
            layout(friends);
            return find(list, "Tony Ghosn") == null;
        });
        assertNotNull(find(list, "Carla Daher"));
        synchronized (state) {
            assertFalse(user.friends.contains(tony.id));
            assertFalse(tony.friends.contains(user.id));
            assertTrue(user.friends.contains(carla.id));
        }

        list.findViewById(R.id.inviteButton).performClick();
        // The share intent comes wrapped in a chooser, and the actual ACTION_SEND intent is the
        // chooser's EXTRA_INTENT.
        Intent chooser = started(friends, Intent.ACTION_CHOOSER).intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The invite text begins with the sender's display name, followed by the app's invite
        // message.
        assertTrue(text.startsWith("Joelle Mansour"));
        assertTrue(text.contains(UIApplication.AppVariables.get("friend_invite_msg")));
    }

    @Test
    public void removingSomeoneNoLongerAFriendShowsTheServerMessage() {
        State.User user = newUser("Yara Chidiac");
        State.User sami = newUser("Sami Fares");
        befriend(user, sami);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, openAccount(startApp(user))).setup().get();
        account.findViewById(R.id.friendsButton).performClick();
        MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class,
                started(account, MyFriendActivity.class.getName()).intent).setup().get();
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null);
        layout(friends);
        // Sami ended the friendship meanwhile.
        synchronized (state) {
            // Integer.valueOf makes the call remove(Object), which removes the id itself;
            // remove(int) would treat it as an index.
            user.friends.remove(Integer.valueOf(sami.id));
            sami.friends.remove(Integer.valueOf(user.id));
        }

        rowOf(list, "Sami Fares").findViewById(R.id.unfollowButton).performClick();
        // The server's error code is shown as it is in the dialog. Because the removal failed, the
        // row stays in the list.
        await(() -> dialogText().equals("NOT_A_FRIEND"));
        layout(friends);
        assertNotNull(find(list, "Sami Fares"));
    }

    @Test
    public void friendsTabOfTheCommunitiesPage() {
        State.User user = newUser("Rania Khalil");
        State.User ziad = newUser("Ziad Hobeika"), dina = newUser("Dina Rahme");
        befriend(user, ziad);
        befriend(user, dina);
        MainActivity main = startApp(user);
        // Lets the replies to the launch's requests be handled before the communities tab opens.
        TestServer.appRequestsAnswered();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_communities);
        idle();
        layout(main);
        find(main.findViewById(R.id.communitySlidingTab), "My friends").performClick();
        idle();
        // The friends tab is a child fragment of the fragment in containerTopBottomBar, and its
        // view holds both the list and the count.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.containerTopBottomBar).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof MyFriendsFragment).findFirst().get().getView();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        await(() -> {
            layout(main);
            return find(list, "Dina Rahme") != null;
        });
        // The count follows removals: two friends, one removed, then "Friends: 1".
        assertEquals("Friends: 2", text(tab, R.id.numberTextView));

        rowOf(list, "Ziad Hobeika").findViewById(R.id.unfollowButton).performClick();
        await(() -> {
            layout(main);
            return find(list, "Ziad Hobeika") == null;
        });
        synchronized (state) {
            assertFalse(user.friends.contains(ziad.id));
        }
        assertEquals("Friends: 1", text(tab, R.id.numberTextView));

        list.findViewById(R.id.inviteButton).performClick();
        Intent share = started(main, Intent.ACTION_CHOOSER).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rania Khalil"));
    }

    /** Opens a DropDownView's popup list and taps the item with the given text. */
    private void pick(View dropDown, String item) {
        dropDown.findViewById(R.id.dropDownTextView).performClick();
        // The dropdown opens a PopupWindow that Robolectric never lays out. It is measured at 1080
        // pixels wide and up to 1920 tall so that its rows exist.
        View list = shadowOf(app).getLatestPopupWindow().getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View row = find(list, item);
        assertNotNull("no item " + item, row);
        row.performClick();
        // Runs the work posted by the item click, such as saving the choice.
        idle();
    }

    private static ContactUsActivity openContactUs(MainActivity main) {
        main.findViewById(R.id.nav_view).findViewById(R.id.ContactUsButton).performClick();
        return Robolectric.buildActivity(ContactUsActivity.class,
                started(main, ContactUsActivity.class.getName()).intent).setup().get();
    }

    /** The intent MainActivity starts AccountActivity with, from the drawer's user header. */
    private static Intent openAccount(MainActivity main) {
        main.findViewById(R.id.nav_view).findViewById(R.id.userLayout).performClick();
        return started(main, AccountActivity.class.getName()).intent;
    }

    /** ProfileActivity as the user opens it: the drawer's user header, then the account's profile button. */
    private static ProfileActivity openProfile(MainActivity main) {
        // Each step builds the next activity from the intent the previous one fired, just as a tap
        // would lead there.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, openAccount(main)).setup().get();
        account.findViewById(R.id.profileButton).performClick();
        return Robolectric.buildActivity(ProfileActivity.class,
                started(account, ProfileActivity.class.getName()).intent).setup().get();
    }

    private void befriend(State.User one, State.User other) {
        synchronized (state) {
            // Friendship is stored on both users, matching the two-sided checks the friend tests
            // make.
            one.friends.add(other.id);
            other.friends.add(one.id);
        }
    }

    /**
     * Starts the app from its launcher as on a later run, on a device of its own, with the user
     * logged in earlier (its token kept by the app's AuthManager) or, for null, as a guest; waits
     * until the start's login has answered, the landing built again a second later is up and the
     * drawer shows the user or the guest menu.
     */
    private MainActivity startApp(State.User user) {
        // A new ANDROID_ID on each start gives the app a fresh device, so the device login makes a
        // new device user on the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        if (user != null)
            TestServer.signIn(user.email, user.password);
        MainActivity main = TestServer.launchAfterLogin();
        View drawer = main.findViewById(R.id.nav_view);
        // A guest is ready once the device login has produced a token and the drawer shows the
        // login button. A signed-in user is ready once the drawer shows their display name.
        if (user == null)
            await(() -> !UIApplication.localUserInfo.getToken().isEmpty()
                    && drawer.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        else
            await(() -> drawer.findViewById(R.id.userLayout).getVisibility() == View.VISIBLE
                    && text(drawer, R.id.userNameTextView).equals(user.displayName));
        return main;
    }

    /** The next activity started from `from` (or any before it) that is the named class or action. */
    private static ShadowActivity.IntentForResult started(Activity from, String classOrAction) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !classOrAction.equals(next.intent.getAction())
                && (next.intent.getComponent() == null || !classOrAction.equals(next.intent.getComponent().getClassName())));
        // null means the queue ran out with no match.
        assertNotNull("not started: " + classOrAction, next);
        return next;
    }

    /** The row of a list that shows the given text. */
    private static View rowOf(RecyclerView list, String text) {
        // Only rows currently attached as children are searched, so the list must have been laid
        // out first.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** Measures and lays the screen out, as a frame would, so lists make their rows. */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs at the display's pixel size make the root fill the screen, as a real
        // window would.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    private static View find(View view, String text) {
        // Text is trimmed before comparing, so spaces at either end are ignored but inner spaces
        // must match exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
            return view;
        // The search is depth-first, so the first match in child order is returned.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest PopUpDialogErrorMSG (or "" if none is showing). */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog, when it is hidden, or when it has no textView, so
        // polling on it waits safely until the dialog appears.
        return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.textView) == null ? ""
                : ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
    }

    private int dp(TextView view) {
        // getTextSize is in pixels. For example, at density 2.0 a 34-pixel size gives 34 / 2.0 =
        // 17 dp.
        return Math.round(view.getTextSize() / app.getResources().getDisplayMetrics().density);
    }

    private Uri sound(int rawId) {
        // Builds the android.resource URI for a raw resource id, the form compared with a
        // channel's sound.
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId);
    }

    private static int width(ImageView view) {
        // Both width() and height() assume a BitmapDrawable, and their callers check that first in
        // the same await condition.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static int height(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, such as posted clicks and dialogs,
        // without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Encodes a solid-colour bitmap of the given size as PNG bytes, so the app decodes an image of
     * known dimensions.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
