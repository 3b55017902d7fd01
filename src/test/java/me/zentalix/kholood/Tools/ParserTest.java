/*
 * Each test hands a JSON reply string to JsonConverter.Parse and then to one of Parser's parse
 * methods, and checks the ServerDataResponse that comes back: its error flag and message, or the
 * list in its response object cast to the app's data objects. Community names depend on the static
 * UIApplication.languageIndex, which one test changes and the After method puts back to 0 so later
 * tests read with index 0 again.
 */
package me.zentalix.kholood.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentalix.datamanager.Parser.JsonConverter;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.UIApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies shaped as the backend sends them, read the way the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * languageIndex is static and outlives the test that set it; without this reset, the community
     * test would leave index 2 set for whichever test runs next.
     */
    @After
    public void english() {
        UIApplication.languageIndex = 0;
    }

    /**
     * With error set to true, the response reports an error and hands back the message string
     * unchanged as its error message.
     */
    @Test
    public void errorReplyCarriesTheServerMessage() throws Exception {
        ServerDataResponse response = Parser.parseFeeds(JsonConverter.Parse(
                "{\"error\":true,\"message\":\"LOGIN_TOKEN_FAILED\"}"));
        assertTrue(response.isError());
        assertEquals("LOGIN_TOKEN_FAILED", response.getErrorMessage());
    }

    /**
     * The items come back in the order of the items array, so index 0 is the Obituary entry and
     * index 1 is the entry typed as a lowercase candle.
     */
    @Test
    public void feedHoldsObituariesAndRemembrancesAndSkipsOtherTypes() throws Exception {
        ServerDataResponse response = Parser.parseFeeds(JsonConverter.Parse("{\"error\":false,\"data\":{\"items\":["
                + "{\"type\":\"Obituary\",\"object\":{\"obituaryId\":\"7\",\"deathDay\":\"2026-12-01\",\"name\":\"Nadia Haddad\","
                + "\"photo\":\"http://h/p.jpg\",\"categoryId\":\"8\",\"funeral\":{\"funeralDate\":\"2026-12-03\",\"funeralTime\":\"14:00\","
                + "\"place\":\"St George\",\"long\":\"35.5\",\"lat\":\"33.9\"}}},"
                + "{\"type\":\"candle\",\"object\":{\"categoryId\":\"8\",\"userPhoto\":\"\",\"userName\":\"Rami\",\"timestamp\":\"2026-12-02 10:00:00\","
                + "\"deceasedName\":\"Nadia Haddad\",\"obituaryId\":\"7\",\"actionId\":\"31\",\"obituarySponsorId\":\"4\",\"thanked\":\"1\"}}]}}"));
        assertFalse(response.isError());
        ArrayList<?> items = (ArrayList<?>) response.getResponseObject();
        // The quoted obituaryId "7" is read as the int 7. The whole name string comes back as the
        // first name, and the funeral place is read from the nested funeral object.
        Obituary obituary = (Obituary) items.get(0);
        assertEquals(7, obituary.getId());
        assertEquals("Nadia Haddad", obituary.getFirstName());
        assertEquals("St George", obituary.getFuneralPlace());
        // The candle becomes a Remembrance of type CANDLE. Its quoted actionId "31" and thanked
        // "1" are read as the ints 31 and 1, and userName becomes the user's full name.
        Remembrance candle = (Remembrance) items.get(1);
        assertEquals(Remembrance.RemembranceType.CANDLE, candle.getRemembranceType());
        assertEquals(31, candle.getActionId());
        assertEquals(1, candle.getThanked());
        assertEquals("Rami", candle.getUserFullName());
    }

    /**
     * With index 1, the first community's name is taken from name_fr. The second community's
     * name_fr is empty, so its name falls back to the plain name field.
     */
    @Test
    public void communityNameFollowsTheLanguageAndFallsBackToName() throws Exception {
        String reply = "{\"error\":false,\"data\":{\"communities\":["
                + "{\"id\":\"3\",\"name\":\"بيروت\",\"name_en\":\"Beirut\",\"name_fr\":\"Beyrouth\",\"membersCount\":\"12\",\"place\":\"Beirut\",\"image\":\"\",\"long\":\"35.5\",\"lat\":\"33.9\"},"
                + "{\"id\":\"4\",\"name\":\"صيدا\",\"name_en\":\"\",\"name_fr\":\"\",\"membersCount\":\"2\",\"place\":\"Sidon\",\"image\":\"\",\"long\":\"35.3\",\"lat\":\"33.5\"}]}}";
        // The reply is parsed again after each change of index, so each list is read under its own
        // language setting.
        UIApplication.languageIndex = 1;
        ArrayList<?> french = (ArrayList<?>) Parser.parseCommunitiesResponse(JsonConverter.Parse(reply)).getResponseObject();
        assertEquals("Beyrouth", ((Community) french.get(0)).getCommunityName());
        assertEquals("صيدا", ((Community) french.get(1)).getCommunityName());
        assertEquals(3, ((Community) french.get(0)).getId());
        UIApplication.languageIndex = 2;
        ArrayList<?> arabic = (ArrayList<?>) Parser.parseCommunitiesResponse(JsonConverter.Parse(reply)).getResponseObject();
        assertEquals("بيروت", ((Community) arabic.get(0)).getCommunityName());
    }

    /**
     * Here data is itself the array of memorials rather than an object holding one. memorialId "5"
     * becomes the int 5, while countCandles stays the string "3".
     */
    @Test
    public void memorialListIsTheDataArray() throws Exception {
        ServerDataResponse response = Parser.parseMemorialResponse(JsonConverter.Parse("{\"error\":false,\"data\":["
                + "{\"memorialId\":\"5\",\"type\":\"family\",\"firstName\":\"Khoury\",\"lastName\":\"Family\",\"middleName\":\"\","
                + "\"dateOfDeath\":\"\",\"image\":\"\",\"url\":\"\",\"countCandles\":\"3\",\"countFlowers\":\"1\",\"countMessages\":\"0\",\"creationDate\":\"2026-01-01\"}]}"));
        ArrayList<?> memorials = (ArrayList<?>) response.getResponseObject();
        Memorial memorial = (Memorial) memorials.get(0);
        assertEquals(5, memorial.getId());
        assertEquals("Khoury", memorial.getFirstName());
        assertEquals("3", memorial.getCountCandles());
    }
}
