/*
 * Runs the obituary and commemoration submission screens end to end under Robolectric against the
 * in-process TestServer, asserting both on the views and on the server's State records.
 * Robolectric does not launch started activities, so each hop reads the intent from the caller's
 * shadow, builds the next activity from it by hand, and returns results with receiveResult. Server
 * State is shared by all tests, so it is read and changed only inside synchronized(state), and
 * users and obituaries get ids of the highest existing id plus one. Names carry a nanoTime suffix
 * so each test can find its own record. The helpers idle the main looper after clicks so posted
 * work runs before the next lookup.
 */
package me.zentalix.kholood;

import static me.zentalix.kholood.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kholood.server.State;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Fragments.CommemorationsFragment;
import me.zentalix.kholood.ModuleEditObituary.DraftObituariesFragment;
import me.zentalix.kholood.ModuleEditObituary.MyPublicationActivity;
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryAddLocationActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.AboutTheFuneralFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.PreviewSubmitObituaryFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryDateAndPublishTimeFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryPaymentFragment;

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
 * The SubmitObituaryActivity wizard for an obituary and a commemoration (photo,
 * funeral and its location screen, price, save, payment, publish, share), editing a published
 * obituary, drafts, and the user's publications, each from where the app starts it and against
 * the server stand-in. Billing stays unpaid unless a test marks an obituary paid itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitObituaryTest {

    /**
     * This host has no Google Play services: the Facebook SDK's bind to its ad-id service fails at
     * once, as on a device without them, instead of holding a pool thread for ever.
     */
    @Before
    public void noPlayServices() {
        // Runs before every test, because Robolectric gives each test a fresh application whose
        // shadow starts without this setting.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** An obituary from the drawer, saved with its photo and funeral, then unpaid at payment. */
    @Test
    public void obituaryFromTheDrawerIsSavedAndStaysUnpaid() throws Exception {
        // The user joins community 1, so startApp has exactly one joined community to wait for.
        State.User user = arrangeUser(1);
        MainActivity main = startApp(user).get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Lets the drawer's posted work run so its button is attached and clickable.
        idle();
        main.findViewById(R.id.submitAnObtituaryButton).performClick();
        // The drawer button starts the wizard for a result; the test builds the wizard itself from
        // that intent.
        SubmitObituaryActivity wizard = wizard(shadowOf(main).getNextStartedActivityForResult().intent);
        // The remainder keeps the suffix below 100000, for example a nanoTime ending in 123456789
        // gives 56789, so storedObituary can tell this record apart from other tests' records.
        String name = "Salim" + System.nanoTime() % 100000;

        // The first page's button opens the loved-one form, which becomes the new top fragment.
        click(top(wizard), R.id.submitNewsButton);
        View lovedOne = top(wizard);
        fillLovedOne(lovedOne, name, R.id.maleImageButton);
        // With no permissions yet, the photo link asks for storage first and then camera, and
        // grantRequested checks each request in that order before the source dialog appears.
        click(lovedOne, R.id.addPhotoTextView);
        grantRequested(wizard, Manifest.permission.READ_EXTERNAL_STORAGE);
        grantRequested(wizard, Manifest.permission.CAMERA);
        chooseFromDialog(AlertDialog.BUTTON_POSITIVE);
        // The positive choice starts an ACTION_PICK intent for a result, and the test answers it
        // with a file Uri of a generated PNG.
        ShadowActivity.IntentForResult gallery = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(wizard).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("portrait.png"))));
        // Loading the picked image is asynchronous, so the test waits until the image view holds a
        // BitmapDrawable before moving on.
        await(() -> ((ImageView) lovedOne.findViewById(R.id.circleImageView)).getDrawable() instanceof BitmapDrawable);
        click(lovedOne, R.id.nextButton);

        View funeral = top(wizard);
        RecyclerView form = funeral.findViewById(R.id.recyclerView);
        // Row 0 of the funeral form holds the funeral date, time and place; row 1 is burial and
        // row 2 condolences.
        View funeralItem = item(form, 0);
        click(funeralItem, R.id.funeralDateEditText);
        // DatePickerDialog months are zero-based, so month 4 reaches the server as "05" in the
        // funeral date checked further down.
        pickDate(2024, 4, 4);
        click(funeralItem, R.id.funeralTimeEditText);
        pickTime(12, 15);
        // 12:15 shows in 12-hour form; the second pick of 15:30 overwrites it, and the stored time
        // is the 24-hour "15:30".
        assertEquals("12:15 PM", text(funeralItem, R.id.funeralTimeEditText));
        click(funeralItem, R.id.funeralTimeEditText);
        pickTime(15, 30);
        click(funeralItem, R.id.funeralLocationImageButton);
        ShadowActivity.IntentForResult toLocation = shadowOf(wizard).getNextStartedActivityForResult();
        SubmitObituaryAddLocationActivity location = Robolectric.buildActivity(SubmitObituaryAddLocationActivity.class, toLocation.intent).setup().get();
        // The location screen's title depends on which field opened it; the condolences button
        // gives a different title later in the file.
        assertEquals(UIApplication.AppVariables.get("funeralLocationTitle"), text(location.getWindow().getDecorView(), R.id.titleTextView));
        // Granting fine location must turn on the map's my-location layer, which shows up among
        // the map view's texts.
        grantRequested(location, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(texts(location.findViewById(R.id.map), new StringBuilder()).toString().contains("(my location on)"));
        RecyclerView cities = location.findViewById(R.id.suggestionRecyclerView);
        // The city suggestions arrive asynchronously, so the list has no adapter until they load.
        await(() -> cities.getAdapter() != null);
        ((TextView) location.findViewById(R.id.searchEditText)).setText("Bei");
        RecyclerView places = location.findViewById(R.id.recyclerView);
        // The old adapter is kept so the wait below can detect, by identity, that tapping a city
        // replaced it.
        RecyclerView.Adapter<?> joined = places.getAdapter();
        item(cities, 0).performClick();
        await(() -> places.getAdapter() != joined);
        // After the city is chosen, row 0 is the city itself and row 1 the place inside it that
        // gets picked.
        assertEquals("Beirut", text(item(places, 0), R.id.nameTextView));
        assertEquals("Saint George Cathedral", text(item(places, 1), R.id.nameTextView));
        item(places, 1).performClick();
        // Copies the location screen's result code and intent back into the wizard, as the
        // framework would on finish.
        shadowOf(wizard).receiveResult(toLocation.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        idle();
        assertEquals("Saint George Cathedral", text(funeralItem, R.id.funeralLocationEditText));

        View burial = item(form, 1);
        // The title link toggles the burial section; a second click closes it again, as the
        // missing-fields test relies on.
        click(burial, R.id.burrialAddTitleTextView);
        click(burial, R.id.burrialDateEditText);
        pickDate(2024, 4, 4);
        click(burial, R.id.burrialTimeEditText);
        pickTime(17, 0);
        type(burial, R.id.burrialLocationEditText, "Mar Mitr cemetery");
        // Rows 2 and 3 are left empty on purpose, so optional sections may stay blank.
        type(item(form, 4), R.id.wifeEditText, "Leila");
        View designation = item(form, 5);
        click(designation, R.id.addTitleTextView);
        type(designation, R.id.editText, "Engineer");
        View contents = item(form, 6);
        click(contents, R.id.addTitleTextView);
        type(contents, R.id.editText, "He loved the sea.");
        View notify = item(form, 7);
        click(notify, R.id.notifyCommunitiesTextView);
        // The notify section's first child holds its own list of communities; tapping row 0 adds
        // one.
        RecyclerView mine = ((ViewGroup) notify.findViewById(R.id.notifyCommunitiesLayout)).getChildAt(0).findViewById(R.id.recyclerView);
        item(mine, 0).performClick();
        click(funeral, R.id.nextButton);

        View date = top(wizard);
        TextView price = date.findViewById(R.id.priceTextView);
        // The price starts at zero days; each plus adds $10 for an obituary, so two taps give "$
        // 20" and a day count of "2".
        await(() -> price.getText().toString().equals("$ 0"));
        click(date, R.id.plusImageButton);
        await(() -> price.getText().toString().equals("$ 10"));
        click(date, R.id.plusImageButton);
        await(() -> price.getText().toString().equals("$ 20"));
        assertEquals("2", text(date, R.id.numberOfPublishDayEditText));
        click(date, R.id.dateOfPublishingEditText);
        pickDate(2030, 4, 5);
        // The preview's pay-and-push button on this path only returns to the date page; the save
        // comes from that page's next button.
        click(date, R.id.previewObitauryButton);
        assertTrue(topFragment(wizard) instanceof PreviewSubmitObituaryFragment);
        RecyclerView preview = top(wizard).findViewById(R.id.recyclerView);
        assertTrue(texts(item(preview, 0), new StringBuilder()).toString().contains(name + " Haddad"));
        assertTrue(texts(item(preview, 3), new StringBuilder()).toString().contains("Saint George Cathedral"));
        click(wizard.getWindow().getDecorView(), R.id.payAndPushButton);
        assertTrue(topFragment(wizard) instanceof SubmitObituaryDateAndPublishTimeFragment);
        // Next on the date page saves the obituary on the server and, once the reply arrives,
        // shows the payment fragment.
        click(date, R.id.nextButton);
        await(() -> topFragment(wizard) instanceof SubmitObituaryPaymentFragment);

        State.Obituary stored = storedObituary(name);
        assertEquals(user.id, stored.sponsorId);
        // Category "8" is what an obituary saves as; the commemoration test expects "3".
        assertEquals("8", stored.categoryId);
        // The typed "3 March, 1940" style dates reach the server rewritten as yyyy-MM-dd.
        assertEquals("Haddad 1940-03-03 2024-05-02 male", stored.lastName + " " + stored.dateOfBirth + " " + stored.dateOfDeath + " " + stored.gender);
        // Community id 2 and the latitude come from the chosen place, not from typed text.
        assertEquals("2024-05-04 15:30 Saint George Cathedral 2 33.8953", stored.funeralDate + " " + stored.funeralTime + " "
                + stored.funeralPlace + " " + stored.funeralCommunityId + " " + stored.funeralLat);
        assertEquals("2024-05-04 17:00 Mar Mitr cemetery", stored.burialDate + " " + stored.burialTime + " " + stored.burialPlace);
        assertEquals("Leila Engineer He loved the sea.", stored.wife + " " + stored.designation + " " + stored.contents);
        assertEquals("[1, 2] 2030-05-05 2", stored.communities + " " + stored.dateOfPublish + " " + stored.days);
        byte[] photo = uploaded(stored.photo);
        // Reads the first two bytes as one big-endian number: bytes FF and D8 give (0xFF << 8) |
        // 0xD8 = 0xFFD8, which the message names as JPEG even though a PNG was picked.
        assertEquals("the picked PNG went out as the compressor's JPEG", 0xFFD8, (photo[0] & 0xFF) << 8 | (photo[1] & 0xFF));
        // Saving does not drop the draft; only publishing clears it, as the commemoration test
        // checks.
        assertEquals(1, drafts(wizard).size());

        View payment = top(wizard);
        assertEquals("$ 20", text(payment, R.id.priceTextView));
        WebView web = payment.findViewById(R.id.webView);
        String buyUrl = shadowOf(web).getLastLoadedUrl();
        // The payment page loads the buy action with the obituary's id and the user's token.
        assertEquals(TestServer.get().apiUrl() + "?action=buy&id=" + stored.id + "&token=" + user.token, buyUrl);
        String page = new String(new URL(buyUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The greedy leading .* makes the regex keep the last href in the page, so for a page
        // linking "a" then "b" the URL passed is "b". Calling onPageFinished with it acts as if
        // the web view had reached that page.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        await(() -> dialogText() != null);
        assertEquals(UIApplication.AppVariables.get("Payment_Failed") + "|" + UIApplication.AppVariables.get("ok"), dialogText());
        // stored is the server's own object, so its paid flag shows the current state, and buying
        // did not set it.
        assertFalse(stored.paid);
        assertTrue(topFragment(wizard) instanceof SubmitObituaryPaymentFragment);
        // The publish view goes into container1 only after payment succeeds, so an empty
        // container1 means nothing was published.
        assertNull(wizard.getSupportFragmentManager().findFragmentById(R.id.container1));
    }

    /**
     * A commemoration from the feed's "create", photo from the camera, a typed place; once
     * the test marks it paid, the publish step shows, the drafts are cleared and sharing offers its
     * targets.
     */
    @Test
    public void commemorationFromTheFeedIsPublishedOnceMarkedPaid() throws Exception {
        // This user joins communities 1 and 6, and startApp waits until both are loaded.
        MainActivity main = startApp(arrangeUser(1, 6)).get();
        View[] create = new View[1];
        // The commemorations tab is a child fragment of a home fragment and builds its view later,
        // so the test searches both fragment managers until the create button exists. The one-slot
        // array holds the result because a lambda can only capture effectively final locals.
        await(() -> {
            for (Fragment home : main.getSupportFragmentManager().getFragments())
                for (Fragment tab : home.getChildFragmentManager().getFragments())
                    if (tab instanceof CommemorationsFragment && tab.getView() != null)
                        create[0] = tab.getView().findViewById(R.id.submitButton);
            return create[0] != null;
        });
        create[0].performClick();
        Intent toWizard = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(toWizard.getBooleanExtra("Commemoration", false));
        SubmitObituaryActivity wizard = wizard(toWizard);
        String name = "Nabil" + System.nanoTime() % 100000;

        click(top(wizard), R.id.submitNewsButton);
        View lovedOne = top(wizard);
        fillLovedOne(lovedOne, name, R.id.femaleImageButton);
        // Granting the permissions up front means tapping the photo opens the source dialog
        // without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(lovedOne, R.id.circleImageView);
        // The negative button picks the camera, which starts ACTION_IMAGE_CAPTURE with an
        // EXTRA_OUTPUT Uri to fill.
        chooseFromDialog(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult camera = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes a PNG to the output Uri as a camera app would; the result is then sent with null
        // data, because the photo comes from that Uri.
        try (OutputStream out = wizard.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
             InputStream in = new java.io.FileInputStream(picture("camera.png"))) {
            in.transferTo(out);
        }
        shadowOf(wizard).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> ((ImageView) lovedOne.findViewById(R.id.circleImageView)).getDrawable() instanceof BitmapDrawable);
        click(lovedOne, R.id.nextButton);

        View funeral = top(wizard);
        assertEquals(UIApplication.AppVariables.get("obituaryCommemoration2"), text(wizard.getWindow().getDecorView(), R.id.titleTextView));
        View place = item(funeral.findViewById(R.id.recyclerView), 0);
        // Typing straight into the date and time fields skips the pickers; the condolence strings
        // are stored exactly as typed, as the JSON check shows.
        type(place, R.id.funeralDateEditText, "12 June, 2024");
        type(place, R.id.funeralTimeEditText, "06:00 PM");
        // Tapping the location field itself also opens the location screen, as the funeral's
        // location button does.
        click(place, R.id.funeralLocationEditText);
        ShadowActivity.IntentForResult toLocation = shadowOf(wizard).getNextStartedActivityForResult();
        SubmitObituaryAddLocationActivity location = Robolectric.buildActivity(SubmitObituaryAddLocationActivity.class, toLocation.intent).setup().get();
        ((TextView) location.findViewById(R.id.searchEditText)).setText("Saint Elias church");
        // Add with typed text returns a place that belongs to no community, so the stored
        // funeralCommunityId is empty.
        location.findViewById(R.id.addButton).performClick();
        shadowOf(wizard).receiveResult(toLocation.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        idle();
        View condolences = item(funeral.findViewById(R.id.recyclerView), 2);
        click(condolences, R.id.condolencesAddTitleTextView);
        type(condolences, R.id.condolencesStartDateEditText, "13 June, 2024");
        type(condolences, R.id.condolencesEndDateEditText, "14 June, 2024");
        type(condolences, R.id.condolencesStartTimeEditText, "10:00 AM");
        type(condolences, R.id.condolencesEndTimeEditText, "07:00 PM");
        click(condolences, R.id.condolencesLocationImageButton);
        toLocation = shadowOf(wizard).getNextStartedActivityForResult();
        location = Robolectric.buildActivity(SubmitObituaryAddLocationActivity.class, toLocation.intent).setup().get();
        assertEquals(UIApplication.AppVariables.get("condolencesLocationTitle"), text(location.getWindow().getDecorView(), R.id.titleTextView));
        // Without a search, the list shows the user's places, and row 1 is the one whose
        // coordinates end up in the stored condolence.
        View joined = item(location.findViewById(R.id.recyclerView), 1);
        assertEquals("Our Lady of Zahle", text(joined, R.id.nameTextView));
        joined.performClick();
        shadowOf(wizard).receiveResult(toLocation.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        idle();
        click(funeral, R.id.nextButton);

        View date = top(wizard);
        TextView price = date.findViewById(R.id.priceTextView);
        await(() -> price.getText().toString().equals("$ 0"));
        click(date, R.id.plusImageButton);
        // A commemoration costs $5 a day, so one tap gives "$ 5" and stores 1 day.
        await(() -> price.getText().toString().equals("$ 5"));
        type(date, R.id.dateOfPublishingEditText, "13 June, 2030");
        click(date, R.id.nextButton);
        await(() -> topFragment(wizard) instanceof SubmitObituaryPaymentFragment);
        State.Obituary stored = storedObituary(name);
        // The double space is the empty community id between the typed place and the day count.
        assertEquals("3 female Saint Elias church  1", stored.categoryId + " " + stored.gender + " " + stored.funeralPlace + " "
                + stored.funeralCommunityId + " " + stored.days);
        assertEquals("[{\"startDate\":\"13 June, 2024\",\"endDate\":\"14 June, 2024\",\"startTime\":\"10:00 AM\",\"endTime\":\"07:00 PM\","
                + "\"place\":\"Our Lady of Zahle\",\"lat\":\"33.8497\",\"long\":\"35.9042\"}]", stored.condolences.toString());
        assertTrue(uploaded(stored.photo).length > 0);
        assertEquals(1, drafts(wizard).size());

        // Sets paid on the server, so the payment check behind submitPaymentButton succeeds and
        // the publish view opens.
        TestServer.markPaid(stored.id);
        click(top(wizard), R.id.submitPaymentButton);
        await(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.container1) != null);
        View publish = wizard.getSupportFragmentManager().findFragmentById(R.id.container1).getView();
        assertEquals(UIApplication.AppVariables.get("publishcommemorationpopupmessage"), text(publish, R.id.messageTextView));
        assertEquals(name + " Haddad", text(publish, R.id.nameTextView));
        // Publishing removes the draft that saving had left in place.
        assertEquals(0, drafts(wizard).size());

        // Each entry pairs with the button at the same index; email and the generic share give
        // intents with no package, hence null.
        String[] targets = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", null, null};
        int[] buttons = {R.id.facebookImageButton, R.id.whatsappImageButton, R.id.twitterImageButton, R.id.emailImageButton, R.id.shareImageButton};
        for (int i = 0; i < buttons.length; i++) {
            click(publish, buttons[i]);
            Intent shared = shadowOf(wizard).getNextStartedActivity();
            assertEquals(targets[i], shared.getPackage());
            // Every share text starts with the full name followed by a blank line.
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + " Haddad\n\n"));
        }
        // Back on the publish view finishes the wizard.
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
    }

    /** A guest's save asks for a login first; once logged in, the save goes out as that user. */
    @Test
    public void guestLogsInBeforeTheSave() throws Exception {
        State.User user = arrangeUser();
        // A new LocalUserInfo holds no login, which the save step answers with a login prompt.
        UIApplication.localUserInfo = new LocalUserInfo();
        // Clears joined communities left by earlier tests in the same process.
        UIApplication.dataManager.getJoinedCommunity().clear();
        SubmitObituaryActivity wizard = wizard(new Intent(RuntimeEnvironment.getApplication(), SubmitObituaryActivity.class));
        String name = "Fadi" + System.nanoTime() % 100000;
        click(top(wizard), R.id.submitNewsButton);
        fillLovedOne(top(wizard), name, R.id.maleImageButton);
        click(top(wizard), R.id.nextButton);
        View place = item(top(wizard).findViewById(R.id.recyclerView), 0);
        type(place, R.id.funeralDateEditText, "4 May, 2024");
        type(place, R.id.funeralTimeEditText, "03:30 PM");
        type(place, R.id.funeralLocationEditText, "Tripoli");
        click(top(wizard), R.id.nextButton);
        View date = top(wizard);
        // The pay-later button is hidden on this path, so next is the only way to save.
        assertEquals(View.GONE, date.findViewById(R.id.saveObituaryPayLaterButton).getVisibility());
        type(date, R.id.dateOfPublishingEditText, "5 May, 2030");
        click(date, R.id.nextButton);

        assertEquals(UIApplication.AppVariables.get("loginBeforePublishingNewObituary") + "|" + UIApplication.AppVariables.get("login"), dialogText());
        // The dialog's button starts the login-method screen for a result.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button);
        ShadowActivity.IntentForResult toLogin = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(LoginMethodActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // No obituary exists before the login, so the save was held back.
        assertNull(storedObituary(name));

        ActivityController<LoginMethodActivity> method = Robolectric.buildActivity(LoginMethodActivity.class, toLogin.intent).setup();
        method.get().findViewById(R.id.loginTextView).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(method.get()).getNextStartedActivity()).setup().get();
        type(login.getWindow().getDecorView(), R.id.emailEditText, user.email);
        type(login.getWindow().getDecorView(), R.id.passwordEditText, user.password);
        login.findViewById(R.id.loginButton).performClick();
        await(login::isFinishing);
        // Pausing and resuming the login-method screen after the login screen finishes is what
        // makes it finish too.
        method.pause().resume();
        assertTrue(method.get().isFinishing());
        // The login screen hands the user back: the wizard sends the obituary at once.
        shadowOf(wizard).receiveResult(toLogin.intent, shadowOf(method.get()).getResultCode(), shadowOf(method.get()).getResultIntent());
        await(() -> topFragment(wizard) instanceof SubmitObituaryPaymentFragment);
        assertEquals(user.id, storedObituary(name).sponsorId);
        // The buy URL carries the token of the user who just logged in.
        assertTrue(shadowOf((WebView) top(wizard).findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&token=" + user.token));
    }

    /** The owner edits a published obituary from its detail in My publications; edit_obituary carries the changes. */
    @Test
    public void publishedObituaryIsEditedFromItsDetail() throws Exception {
        State.User user = arrangeUser();
        TestServer.signIn(user.email, user.password);
        // The arranged record has last name "Sabbagh" and funeral place "Beirut", which the edit
        // form must show prefilled.
        int id = arrangeObituary(user.id, "Edmond");
        MyPublicationActivity mine = Robolectric.buildActivity(MyPublicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPublicationActivity.class)).setup().get();
        // The count is loaded from the server, so the test waits until it shows the one arranged
        // obituary.
        await(() -> text(mine.getWindow().getDecorView(), R.id.createdNbTextView).equals("1"));
        item(mine.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView), 0).performClick();
        DetailObituaryActivity detail = Robolectric.buildActivity(DetailObituaryActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        View edit = detail.findViewById(R.id.editButtonTextView);
        // The edit button is waited for together with the name, so the click happens only after
        // the detail has loaded this obituary.
        await(() -> edit.isShown() && text(detail.getWindow().getDecorView(), R.id.nameTextView).contains("Edmond"));
        edit.performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
        SubmitObituaryActivity wizard = wizard(toEdit);

        View lovedOne = top(wizard);
        assertEquals("Sabbagh", text(lovedOne, R.id.lastNameEditText));
        type(lovedOne, R.id.lastNameEditText, "Sabbagh-Khoury");
        click(lovedOne, R.id.nextButton);
        View place = item(top(wizard).findViewById(R.id.recyclerView), 0);
        assertEquals("Beirut", text(place, R.id.funeralLocationEditText));
        type(place, R.id.funeralLocationEditText, "Saint Nicholas church");
        click(top(wizard), R.id.nextButton);
        // When editing, next on the funeral page goes straight to the preview and skips the date
        // and price page.
        assertTrue(topFragment(wizard) instanceof PreviewSubmitObituaryFragment);
        assertTrue(texts(item(top(wizard).findViewById(R.id.recyclerView), 0), new StringBuilder()).toString().contains("Sabbagh-Khoury"));
        TextView submit = wizard.findViewById(R.id.payAndPushButton);
        assertEquals(UIApplication.AppVariables.get("submitediting"), submit.getText().toString());
        submit.performClick();
        // Submitting an edit sends it and finishes the wizard, with no payment step.
        await(wizard::isFinishing);

        State.Obituary stored = storedObituary(id);
        // Unchanged fields such as the death date and sponsor must survive the edit.
        assertEquals("Sabbagh-Khoury Saint Nicholas church 2024-02-01 true", stored.lastName + " " + stored.funeralPlace + " "
                + stored.dateOfDeath + " " + (stored.sponsorId == user.id));
        assertEquals(0, drafts(wizard).size());
    }

    /**
     * Leaving the wizard keeps a draft, the drawer counts it, My publications reopens it at
     * the step reached, and a swipe deletes it.
     */
    @Test
    public void draftIsKeptCountedReopenedAndSwipedAway() throws Exception {
        ActivityController<MainActivity> app = startApp(arrangeUser(1));
        MainActivity main = app.get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        main.findViewById(R.id.submitAnObtituaryButton).performClick();
        SubmitObituaryActivity wizard = wizard(shadowOf(main).getNextStartedActivityForResult().intent);
        // The app is paused here so that resuming it later reloads the drawer's draft count.
        app.pause();
        String name = "Wadih" + System.nanoTime() % 100000;
        click(top(wizard), R.id.submitNewsButton);
        fillLovedOne(top(wizard), name, R.id.maleImageButton);
        click(top(wizard), R.id.nextButton);
        type(item(top(wizard).findViewById(R.id.recyclerView), 0), R.id.funeralLocationEditText, "Byblos");
        wizard.findViewById(R.id.closeImageButton).performClick();
        idle();
        assertEquals(UIApplication.AppVariables.get("discardobituarytitle") + "|" + UIApplication.AppVariables.get("discardobituarymsg"),
                dialogText().replaceAll("\\|" + UIApplication.AppVariables.get("discardbutton") + ".*", ""));
        // Save on the close dialog keeps the draft and finishes the wizard with RESULT_OK.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.saveButton);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(1, drafts(main).size());

        app.resume();
        // The drawer shows the draft count, two tabs, then the localized word.
        assertEquals("1\t\t" + UIApplication.AppVariables.get("draft"), text(main.getWindow().getDecorView(), R.id.createdObituariesDraftTextView));
        main.findViewById(R.id.createdObituariesDraftbutton).performClick();
        ActivityController<MyPublicationActivity> publications = Robolectric.buildActivity(MyPublicationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        MyPublicationActivity mine = publications.get();
        Fragment shown = mine.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof DraftObituariesFragment);
        assertEquals("1", text(mine.getWindow().getDecorView(), R.id.draftNbTextView));
        RecyclerView list = shown.getView().findViewById(R.id.recyclerView);
        View card = item(list, 0);
        assertEquals(name + " Haddad", text(card, R.id.nameTextView));
        assertEquals("Byblos", text(card, R.id.communityTextView));

        card.performClick();
        // Drafts reopen through a plain start, not for a result.
        SubmitObituaryActivity reopened = wizard(shadowOf(mine).getNextStartedActivity());
        // The draft reopens on the funeral page, the step it reached, with its typed place
        // restored.
        assertTrue(topFragment(reopened) instanceof AboutTheFuneralFragment);
        assertEquals("Byblos", text(item(top(reopened).findViewById(R.id.recyclerView), 0), R.id.funeralLocationEditText));
        // Rebuilding the steps stores the draft once more, at the step walking to this page stores.
        assertEquals(1, drafts(mine).size());
        assertEquals(1, ((Obituary) drafts(mine).get(0)).getCreateObituarySteps());
        reopened.finish();

        // The list is refreshed through a pause and resume before the swipe.
        publications.pause().resume();
        swipeLeft(list, item(list, 0));
        // A swipe first swaps the card for an undo button rather than removing it.
        assertTrue(item(list, 0).findViewById(R.id.undo_button).isShown());
        // Two seconds of looper time let the pending delete run, after which the list, the stored
        // drafts and the counter all read zero.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, drafts(mine).size());
        assertEquals("0", text(mine.getWindow().getDecorView(), R.id.draftNbTextView));
    }

    /** My publications lists the user's obituaries, commemorations and memorials and opens them. */
    @Test
    public void myPublicationsListTheUsersCreationsAndOpenThem() {
        State.User user = arrangeUser();
        TestServer.signIn(user.email, user.password);
        int obituary = arrangeObituary(user.id, "Toufic");
        int commemoration = arrangeObituary(user.id, "Youssef");
        State state = TestServer.get().state();
        synchronized (state) {
            // Category "5" turns the second arranged record into the commemoration this test
            // expects in the list.
            state.obituary(commemoration).categoryId = "5";
            State.Memorial family = new State.Memorial();
            // The memorial id is the highest existing one plus one, taken under the same lock as
            // the insert.
            family.id = state.memorials.stream().mapToInt(m -> m.id).max().orElse(0) + 1;
            family.sponsorId = user.id;
            family.type = "family";
            family.lastName = "Sabbagh";
            family.created = State.now();
            state.memorials.add(family);
        }
        MyPublicationActivity mine = Robolectric.buildActivity(MyPublicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPublicationActivity.class)).setup().get();
        View screen = mine.getWindow().getDecorView();
        // The count reaches 3 only once all three kinds have loaded.
        await(() -> text(screen, R.id.createdNbTextView).equals("3"));
        RecyclerView list = mine.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        // The list order is not fixed, so each row is checked by the name it shows rather than by
        // its position.
        for (int i = 0; i < 3; i++) {
            item(list, i).performClick();
            Intent toDetail = shadowOf(mine).getNextStartedActivity();
            String name = text(item(list, i), R.id.nameTextView).trim();
            if (name.startsWith("Toufic") || name.startsWith("Youssef")) {
                assertEquals(DetailObituaryActivity.class.getName(), toDetail.getComponent().getClassName());
                // The detail screen receives the whole Obituary as a serializable extra, and its
                // id must match the arranged record.
                assertEquals(name.startsWith("Toufic") ? obituary : commemoration, ((Obituary) toDetail.getSerializableExtra("Obituary")).getId());
            } else {
                assertEquals(DetailFamilyAndGroupsMemorialActivity.class.getName(), toDetail.getComponent().getClassName());
                // Memorials open their own detail screen, which gets the user's token instead of
                // an object.
                assertEquals(user.token, toDetail.getStringExtra("UserToken"));
            }
            assertTrue(toDetail.getBooleanExtra("Published", false));
        }
    }

    /**
     * Rules the steps rest on: each missing field stops its step with the code's message, a partial
     * burial or condolence stops the funeral step, the day count stays at zero, the date is
     * required, a refused save shows the server's message, and discarding drops the draft.
     */
    @Test
    public void eachStepStopsOnWhatIsMissing() throws Exception {
        State.User user = arrangeUser();
        State state = TestServer.get().state();
        TestServer.signIn(user.email, user.password);
        UIApplication.dataManager.getJoinedCommunity().clear();
        SubmitObituaryActivity wizard = wizard(new Intent(RuntimeEnvironment.getApplication(), SubmitObituaryActivity.class));
        click(top(wizard), R.id.submitNewsButton);
        View lovedOne = top(wizard);
        // The three arrays line up by index: each click of next reports the first empty field,
        // which is then filled. With all four empty, the first click gives missingName, then
        // missingLastName once the name is typed, and so on.
        String[] missing = {"missingName", "missingLastName", "missingBirthDate", "missingDeathDate"};
        int[] fields = {R.id.nameEditText, R.id.lastNameEditText, R.id.dateOfBirthEditText, R.id.dateOfDeathEditText};
        String[] values = {"Rafic", "Haddad", "3 March, 1940", "2 May, 2024"};
        for (int i = 0; i < missing.length; i++) {
            click(lovedOne, R.id.nextButton);
            assertMessage(missing[i]);
            type(lovedOne, fields[i], values[i]);
        }
        click(lovedOne, R.id.nextButton);

        View funeral = top(wizard);
        RecyclerView form = funeral.findViewById(R.id.recyclerView);
        click(funeral, R.id.nextButton);
        // Next with an empty funeral row is refused before anything else is checked.
        assertMessage("missingFuneralInfoSnackBarMsg");
        View place = item(form, 0);
        type(place, R.id.funeralDateEditText, "4 May, 2024");
        type(place, R.id.funeralTimeEditText, "03:30 PM");
        type(place, R.id.funeralLocationEditText, "Sidon");
        View burial = item(form, 1);
        click(burial, R.id.burrialAddTitleTextView);
        type(burial, R.id.burrialDateEditText, "4 May, 2024");
        click(funeral, R.id.nextButton);
        // A burial with only a date is refused; the next click closes the section so the check
        // stops applying.
        assertMessage("missingBurrialFeedMsg");
        click(burial, R.id.burrialAddTitleTextView);
        View condolences = item(form, 2);
        click(condolences, R.id.condolencesAddTitleTextView);
        type(condolences, R.id.condolencesStartDateEditText, "5 May, 2024");
        // A new condolence row cannot be added while the first is partial, and next refuses too,
        // until the section is closed.
        click(condolences, R.id.addNewCondolencesTextView);
        assertMessage("missingCondolencesFeedMsg");
        click(funeral, R.id.nextButton);
        assertMessage("missingCondolencesFeedMsg");
        click(condolences, R.id.condolencesAddTitleTextView);
        click(funeral, R.id.nextButton);

        View date = top(wizard);
        TextView price = date.findViewById(R.id.priceTextView);
        await(() -> price.getText().toString().equals("$ 0"));
        // Minus at zero keeps the day count at zero instead of going negative.
        click(date, R.id.minusImageButton);
        assertEquals("0", text(date, R.id.numberOfPublishDayEditText));
        click(date, R.id.nextButton);
        // With no publishing date the step stops with this message, and nothing is sent.
        assertMessage("missingcredential");
        type(date, R.id.dateOfPublishingEditText, "5 May, 2030");
        // A draft exists before the save is tried, which the discard below must remove.
        assertEquals(1, drafts(wizard).size());
        synchronized (state) {
            // Prefixing the token on the server makes the saved request fail with the server's
            // LOGIN_TOKEN_FAILED message; the lock matters because server threads read users.
            user.token = "ended-" + user.token;
        }
        click(date, R.id.nextButton);
        await(() -> dialogText() != null);
        assertEquals("LOGIN_TOKEN_FAILED|" + UIApplication.AppVariables.get("ok"), dialogText());
        // After the refused save the progress layout is hidden again and the wizard stays on the
        // date page.
        assertEquals(View.GONE, wizard.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(topFragment(wizard) instanceof SubmitObituaryDateAndPublishTimeFragment);
        synchronized (state) {
            assertTrue(state.obituaries.stream().noneMatch(o -> o.sponsorId == user.id));
        }
        ShadowDialog.getLatestDialog().dismiss();

        wizard.findViewById(R.id.closeImageButton).performClick();
        idle();
        // Discard finishes with RESULT_CANCELED and removes the draft, unlike save.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.discardButton);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        assertEquals(0, drafts(wizard).size());

        SubmitObituaryActivity commemoration = wizard(new Intent(RuntimeEnvironment.getApplication(), SubmitObituaryActivity.class)
                .putExtra("Commemoration", true));
        click(top(commemoration), R.id.submitNewsButton);
        fillLovedOne(top(commemoration), "Rafic", R.id.maleImageButton);
        click(top(commemoration), R.id.nextButton);
        // A commemoration's form hides the burial row, so row 1's layout is GONE.
        assertEquals(View.GONE, item(top(commemoration).findViewById(R.id.recyclerView), 1).findViewById(R.id.globalLayout).getVisibility());
        click(top(commemoration), R.id.nextButton);
        assertMessage("missingcommemorationInfoSnackBarMsg");
        click(item(top(commemoration).findViewById(R.id.recyclerView), 0), R.id.funeralLocationImageButton);
        SubmitObituaryAddLocationActivity location = Robolectric.buildActivity(SubmitObituaryAddLocationActivity.class,
                shadowOf(commemoration).getNextStartedActivityForResult().intent).setup().get();
        // Add with an empty search is refused and the location screen stays open.
        location.findViewById(R.id.addButton).performClick();
        assertMessage("pleaseaddlocation");
        assertFalse(location.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A user of the server's, made for one test so that no other test changes it, member of the
     * given communities.
     */
    private static State.User arrangeUser(Integer... communities) {
        State state = TestServer.get().state();
        synchronized (state) {
            State.User user = new State.User();
            // The new id is the highest existing one plus one, for example users 1 to 7 give 8;
            // the lock keeps two tests from taking the same id.
            user.id = state.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
            user.email = "submit" + user.id + "@example.com";
            user.password = "secret" + user.id;
            user.displayName = "User " + user.id;
            // The nanoTime part makes the token differ between runs even when ids repeat.
            user.token = "tok-user" + user.id + "-" + System.nanoTime();
            // With no arguments the user joins no community.
            user.communities.addAll(java.util.Arrays.asList(communities));
            state.users.add(user);
            return user;
        }
    }

    /** Signs the user in, then starts the app from its launcher as Android does, past the first run. */
    private static ActivityController<MainActivity> startApp(State.User user) {
        TestServer.signIn(user.email, user.password);
        UIApplication.dataManager.getJoinedCommunity().clear();
        // Turning off the intro flag makes the launcher start go straight to the main screen.
        Configuration.SaveBooleanToSharedPreferences(RuntimeEnvironment.getApplication(), "INTRO_VISIBILITY_STATUS", false);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Returns only once the joined communities loaded match the user's count; with no
        // communities this holds at once.
        await(() -> UIApplication.dataManager.getJoinedCommunity().size() == user.communities.size());
        return app;
    }

    private static SubmitObituaryActivity wizard(Intent intent) {
        // setup takes the activity through create, start and resume, so its first fragment is
        // already attached.
        return Robolectric.buildActivity(SubmitObituaryActivity.class, intent).setup().get();
    }

    private static void fillLovedOne(View lovedOne, String name, int gender) {
        type(lovedOne, R.id.nameEditText, name);
        type(lovedOne, R.id.lastNameEditText, "Haddad");
        type(lovedOne, R.id.dateOfBirthEditText, "3 March, 1940");
        type(lovedOne, R.id.dateOfDeathEditText, "2 May, 2024");
        // gender is the id of the male or female button to click.
        click(lovedOne, gender);
    }

    /** Answers the photo source dialog: the positive button is the gallery, the negative the camera. */
    private static void chooseFromDialog(int button) {
        // The photo source dialog is an appcompat AlertDialog, the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * An obituary of the user's as the server holds one; unpaid and in no community, so that it
     * stays out of the feeds other tests read.
     */
    private static int arrangeObituary(int sponsorId, String firstName) {
        State state = TestServer.get().state();
        synchronized (state) {
            State.Obituary o = new State.Obituary();
            // Highest existing id plus one, under the lock, as for users.
            o.id = state.obituaries.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            o.sponsorId = sponsorId;
            o.firstName = firstName;
            o.lastName = "Sabbagh";
            o.gender = "male";
            o.dateOfBirth = "1931-07-01";
            o.dateOfDeath = "2024-02-01";
            o.funeralDate = "2024-02-03";
            o.funeralTime = "14:00";
            o.funeralPlace = "Beirut";
            o.paid = false;
            o.created = State.now();
            // dateOfPublish is the first ten characters of created.
            o.dateOfPublish = o.created.substring(0, 10);
            state.obituaries.add(o);
            return o.id;
        }
    }

    private static State.Obituary storedObituary(String firstName) {
        synchronized (TestServer.get().state()) {
            // Returns the first record with this first name, or null when none exists yet, which
            // the guest test asserts before login.
            return TestServer.get().state().obituaries.stream().filter(o -> o.firstName.equals(firstName)).findFirst().orElse(null);
        }
    }

    private static State.Obituary storedObituary(int id) {
        synchronized (TestServer.get().state()) {
            // Looks the record up by id through State's own method, under the same lock as other
            // reads.
            return TestServer.get().state().obituary(id);
        }
    }

    private static byte[] uploaded(String url) throws Exception {
        // Reads every byte at the photo URL the server stored for the obituary.
        return new URL(url).openStream().readAllBytes();
    }

    private static List<?> drafts(Activity activity) {
        // Drafts live in the app's preferences under "OBITUARY_DRAFT"; an absent key gives null,
        // which becomes an empty list so size() reads 0.
        ArrayList<?> list = Configuration.GetArrayListFromPreferences(activity, "OBITUARY_DRAFT");
        return list == null ? new ArrayList<>() : list;
    }

    /** The user allows the permission the screen asked for last. */
    private static void grantRequested(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked against the expected one.
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Calls the activity's callback directly with one granted result, since no system dialog
        // runs here.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private static File picture(String name) throws Exception {
        // The same name in the cache directory is overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60 by 80 bitmap filled with one opaque colour, saved as PNG at full quality.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drags a card to the left across the list, as a finger does. */
    private static void swipeLeft(RecyclerView list, View card) {
        long t = android.os.SystemClock.uptimeMillis();
        // The touch runs along the card's vertical middle.
        float y = card.getTop() + card.getHeight() / 2f;
        // The drag starts at 90% of the list width and moves left 9% per step over ten moves,
        // ending at x = 0. With a width of 1000 it goes 900, 810, ..., 0, 10 ms apart, and lifts
        // at 0 after 110 ms.
        float x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.09f, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x - list.getWidth() * 0.9f, y, 0));
        // Half a second of looper time lets the swipe's animation and callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private static Fragment topFragment(SubmitObituaryActivity wizard) {
        // Idling first commits pending fragment transactions, so the container holds the page just
        // navigated to.
        idle();
        return wizard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View top(SubmitObituaryActivity wizard) {
        return topFragment(wizard).getView();
    }

    /** The list's item at position, scrolled into view and laid out. */
    private static View item(RecyclerView list, int position) {
        // Scrolling alone does not bind the row, so the root is measured and laid out again at its
        // current size; without that, findViewHolderForAdapterPosition returns null and itemView
        // throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickDate(int year, int month, int day) {
        // Takes the latest dialog, which the preceding click on a date field must have opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are 24-hour values; the field shows them as in the "12:15 PM" check.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the click's posted work before the caller looks up the next view.
        idle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idle runs only tasks due now; delayed tasks need idleFor, as the swipe and undo steps
        // use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen shows the code's message for key; it is then closed. */
    private static void assertMessage(String key) {
        // Message and the ok button text, joined by dialogText's '|'.
        assertEquals(UIApplication.AppVariables.get(key) + "|" + UIApplication.AppVariables.get("ok"), dialogText());
        // Dismissing keeps a stale dialog from answering the next dialogText call.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /** The texts of the dialog on screen, joined with '|', or null when none shows. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so callers can wait on null turning into text.
        if (dialog == null || !dialog.isShowing())
            return null;
        // Drops only the final '|': title "T", message "M" and button "OK" give "T|M|OK|", which
        // returns as "T|M|OK".
        return texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString().replaceAll("\\|$", "");
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Any view not VISIBLE, including INVISIBLE and GONE, is skipped along with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE)
            return out;
        // Buttons are TextViews too, so their labels appear in order; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
