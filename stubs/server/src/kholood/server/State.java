// Stand-in for the app's backend, used for development and tests only: the in-memory state,
// seeded from stubs/server/data.json.
package kholood.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Everything the server knows. The lists are public so tests can read (and arrange) them; lock on
 * the State object when touching them while the server runs.
 */
public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Country { public int id; public String name = ""; }

    public static class City {
        public int id; public String name = ""; public int countryId;
        public double lat; @SerializedName("long") public double lng;
    }

    public static class Family { public int id; public String name = ""; }

    public static class Community {
        public int id;
        public String name = "", name_en = "", name_fr = "", type = "city", place = "", image = "";
        public String description = "", about = "";
        public double lat; @SerializedName("long") public double lng;
        public int cityId, countryId, leaderId;
        public List<Integer> families = new ArrayList<>();
    }

    public static class User {
        public int id;
        public String email = "", password = "", displayName = "", photo = "", token = "";
        public String dateOfBirth = "", phone = "", cityOfOriginName = "", cityOfResidenceName = "", work = "";
        public String deviceId, facebookToken, pushToken = "";
        public List<Integer> communities = new ArrayList<>();
        public List<Integer> friends = new ArrayList<>();
    }

    /** An obituary (categoryId 8) or a commemoration (3..7) or thanks (9). */
    public static class Obituary {
        public int id, sponsorId, countryId = 119, languageId = 2;
        public String categoryId = "8", firstName = "", middleName = "", lastName = "", gender = "";
        public String dateOfBirth = "", dateOfDeath = "", dateOfPublish = "", days = "7", contents = "", designation = "", photo = "";
        public String funeralDate = "", funeralTime = "", funeralPlace = "", funeralCommunityId = "", funeralLat = "", funeralLong = "";
        public String burialDate = "", burialTime = "", burialPlace = "", burialCommunityId = "", burialLat = "", burialLong = "";
        public String husband = "", wife = "", father = "", mother = "", children = "", sisters = "", brothers = "", relatives = "";
        public JsonArray condolences = new JsonArray();
        public List<Integer> communities = new ArrayList<>();
        /** Only paid obituaries appear in feeds and searches; seeded ones are paid unless the file says false. */
        public Boolean paid;
        public double daysAgo;
        public String created;
    }

    public static class Memorial {
        public int id, sponsorId, obituaryId, graveCommunityId;
        public String type = "individual", firstName = "", middleName = "", lastName = "", gender = "";
        public String dateOfBirth = "", dateOfDeath = "", biography = "", privacy = "public", image = "";
        public List<String> photos = new ArrayList<>();
        public List<Integer> communities = new ArrayList<>();
        /** Ids of the memorials grouped in a family or group memorial. */
        public List<Integer> members = new ArrayList<>();
        public double daysAgo;
        public String created;
    }

    /** A remembrance: candle, flower or comment, left on an obituary or a memorial. */
    public static class Item {
        public int id, targetId, userId;
        public String target = "obituary", type = "candle", message = "";
        public boolean thanked;
        public double daysAgo;
        public String created;
    }

    public static class Broadcast {
        public int id, senderId;
        public String message = "";
        public List<Integer> communities = new ArrayList<>();
        public List<Integer> secondaryCommunities = new ArrayList<>();
        /** Users who receive it: members of the communities, plus friends it was forwarded to. */
        public List<Integer> recipients;
        public List<Integer> forwardedTo = new ArrayList<>();
        public double daysAgo;
        public String created;
    }

    /** Price per day for a category, from a number of days on. */
    public static class Price { public String categoryId = ""; public int fromDays; public double pricePerDay; }

    public static class Upload {
        public String name, fileName, contentType;
        public transient byte[] bytes;
    }

    public List<Country> countries = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<Family> families = new ArrayList<>();
    public List<Community> communities = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Obituary> obituaries = new ArrayList<>();
    public List<Memorial> memorials = new ArrayList<>();
    public List<Item> items = new ArrayList<>();
    public List<Broadcast> broadcasts = new ArrayList<>();
    public List<Price> prices = new ArrayList<>();
    /** itemId sent by the app -> candle, flower or comment. */
    public Map<String, String> itemTypes = new LinkedHashMap<>();

    // Kept from requests, for tests to read. Not part of the data file.
    public transient List<Map<String, String>> contactMessages = new ArrayList<>();
    public transient List<Map<String, String>> suggestions = new ArrayList<>();
    public transient List<Map<String, String>> forgotPasswordRequests = new ArrayList<>();
    public transient Map<String, Upload> uploads = new LinkedHashMap<>();

    public static State load(Path file) throws IOException {
        State s;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, State.class);
        }
        s.contactMessages = new ArrayList<>();
        s.suggestions = new ArrayList<>();
        s.forgotPasswordRequests = new ArrayList<>();
        s.uploads = new LinkedHashMap<>();
        s.prepare();
        return s;
    }

    /** Fills in what the data file leaves out: creation times, paid flags, both sides of friendships. */
    private void prepare() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Obituary o : obituaries) {
            if (o.created == null) o.created = ago(now, o.daysAgo);
            if (o.paid == null) o.paid = true;
            if (o.dateOfPublish.isEmpty()) o.dateOfPublish = o.created.substring(0, 10);
        }
        for (Memorial m : memorials) if (m.created == null) m.created = ago(now, m.daysAgo);
        for (Item i : items) if (i.created == null) i.created = ago(now, i.daysAgo);
        for (Broadcast b : broadcasts) {
            if (b.created == null) b.created = ago(now, b.daysAgo);
            if (b.recipients == null) b.recipients = membersOf(b.communities, b.secondaryCommunities, b.senderId);
        }
        for (User u : users) {
            for (int f : u.friends) {
                User other = user(f);
                if (other != null && !other.friends.contains(u.id)) other.friends.add(u.id);
            }
        }
    }

    private static String ago(LocalDateTime now, double days) {
        return now.minusMinutes(Math.round(days * 24 * 60)).format(TIME);
    }

    public static String now() {
        return LocalDateTime.now().withNano(0).format(TIME);
    }

    public static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        int max = 0;
        for (T t : list) max = Math.max(max, id.applyAsInt(t));
        return max + 1;
    }

    /** Ids of the users who belong to any of the given communities, without the sender. */
    public List<Integer> membersOf(List<Integer> main, List<Integer> secondary, int senderId) {
        HashSet<Integer> all = new HashSet<>(main);
        all.addAll(secondary);
        List<Integer> ids = new ArrayList<>();
        for (User u : users) {
            if (u.id == senderId) continue;
            for (int c : u.communities) {
                if (all.contains(c)) { ids.add(u.id); break; }
            }
        }
        return ids;
    }

    public int membersCount(int communityId) {
        int n = 0;
        for (User u : users) if (u.communities.contains(communityId)) n++;
        return n;
    }

    public boolean isLeader(User u) {
        for (Community c : communities) if (c.leaderId == u.id) return true;
        return false;
    }

    public User user(int id) { return find(users, u -> u.id == id); }

    public User userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, u -> token.equals(u.token));
    }

    public User userByEmail(String email) {
        return find(users, u -> !u.email.isEmpty() && u.email.equalsIgnoreCase(email));
    }

    public Community community(int id) { return find(communities, c -> c.id == id); }

    public City city(int id) { return find(cities, c -> c.id == id); }

    public Obituary obituary(int id) { return find(obituaries, o -> o.id == id); }

    public Memorial memorial(int id) { return find(memorials, m -> m.id == id); }

    public Item item(int id) { return find(items, i -> i.id == id); }

    public Broadcast broadcast(int id) { return find(broadcasts, b -> b.id == id); }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    /** Items on one obituary or memorial, of one type (or all types when type is null). */
    public List<Item> itemsOn(String target, int targetId, String type) {
        List<Item> list = new ArrayList<>();
        for (Item i : items) {
            if (i.target.equals(target) && i.targetId == targetId && (type == null || i.type.equals(type))) list.add(i);
        }
        return list;
    }
}
