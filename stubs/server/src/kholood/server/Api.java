// Stand-in for the app's backend, used for development and tests only: one method per action,
// each computed from the in-memory state. Reply shapes follow what the app's parsers read.
package kholood.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kholood.server.State.Broadcast;
import kholood.server.State.City;
import kholood.server.State.Community;
import kholood.server.State.Item;
import kholood.server.State.Memorial;
import kholood.server.State.Obituary;
import kholood.server.State.User;

final class Api {
    static final int PAGE_SIZE = 15;
    static final String INVALID_LOGIN = "The specified login name or password are invalid.";
    static final String TOKEN_FAILED = "LOGIN_TOKEN_FAILED";

    private final State s;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    Api(State state, String baseUrl) {
        this.s = state;
        this.base = baseUrl;
    }

    JsonObject handle(String action, Req r) {
        switch (action) {
            case "user_login": return login(r);
            case "user_tokenLogin": return tokenLogin(r);
            case "user_facebookLogin": return facebookLogin(r);
            case "user_loginDeviceId": return deviceLogin(r);
            case "user_register": return register(r);
            case "user_edit": return editUser(r);
            case "recentObituaries": return items(page(obituaryEntries("", new ArrayList<>(), new ArrayList<>(), ""), r));
            case "getFeed": return feed(r);
            case "viewObituary": return viewObituary(r);
            case "viewCommunity": return viewCommunity(r);
            case "nearbyCommunities": return nearby(r);
            case "similarCommunities": return similar(r);
            case "latestCommunities": return latest();
            case "searchCommunities": return searchCommunities(r);
            case "findCommunity": return findCommunity(r);
            case "myCommunities": return myCommunities(r, false);
            case "myGroups": return myCommunities(r, true);
            case "joinCommunity": return joinOrLeave(r, true);
            case "leaveCommunity": return joinOrLeave(r, false);
            case "getCountries": return countries();
            case "getCities": return cities(r);
            case "getFamilies": return families();
            case "myFriends": return friends(r);
            case "removeFriend": return removeFriend(r);
            case "forwardNotification": return forward(r);
            case "myBroadcasts": return broadcasts(r);
            case "sendBroadcast": return sendBroadcast(r);
            case "getObituaryItems": return guestItems(r, "obituary", "obituaryId");
            case "getMemorialItems": return guestItems(r, "memorial", "memorialId");
            case "addObituaryItem": return addItem(r, "obituary", "obituaryId");
            case "addMemorialItem": return addItem(r, "memorial", "memorialId");
            case "sayThankYou": return thank(r);
            case "myActivity": return activity(r);
            case "search": return search(r, true, true);
            case "searchObituaries": return search(r, true, false);
            case "searchMemorials": return search(r, false, true);
            case "memorials": return memorials(r);
            case "viewMemorial": return viewMemorial(r);
            case "suggestCommunity": return suggest(r);
            case "contactUs": return contact(r);
            case "checkObituaryPrice": return price(r);
            case "buy_check": return buyCheck(r);
            case "forgot_password": return forgotPassword(r);
            case "submitObituary": return saveObituary(r, false);
            case "edit_obituary": return saveObituary(r, true);
            case "saveMemorial": return saveMemorial(r);
            default: return error("UNKNOWN_ACTION " + action);
        }
    }

    // ---------------------------------------------------------------- auth

    private JsonObject login(Req r) {
        String email = r.get("email").trim().toLowerCase(Locale.ROOT), password = r.get("password");
        if (email.isEmpty() && password.isEmpty()) return error("MISSING_FIELDS");
        if (email.isEmpty()) return error("MISSING_EMAIL");
        if (password.isEmpty()) return error("MISSING_FIELDS");
        if (email.length() < 3) return error("LOGIN_NAME_SHORT");
        if (password.length() < 4) return error("PASSWORD_SHORT");
        User u = s.userByEmail(email);
        if (u == null || !u.password.equals(password)) return error(INVALID_LOGIN);
        return signedIn(u, r, true);
    }

    private JsonObject tokenLogin(Req r) {
        if (r.get("token").isEmpty()) return error("MISSING_FIELDS");
        User u = s.userByToken(r.get("token"));
        return u == null ? error(TOKEN_FAILED) : signedIn(u, r, u.deviceId == null);
    }

    /** The password is the Facebook access token; an unknown one makes a new user. */
    private JsonObject facebookLogin(Req r) {
        String fbToken = r.get("password").trim();
        if (fbToken.isEmpty()) return error("MISSING_FIELDS");
        User found = null;
        for (User u : s.users) if (fbToken.equals(u.facebookToken)) found = u;
        if (found == null) {
            found = newUser();
            found.facebookToken = fbToken;
            found.displayName = "Facebook user " + found.id;
        }
        return signedIn(found, r, true);
    }

    /** A device user has no e-mail; it is made on the first login of its deviceId. */
    private JsonObject deviceLogin(Req r) {
        String deviceId = r.get("deviceId").trim();
        User found = null;
        for (User u : s.users) if (deviceId.equals(u.deviceId)) found = u;
        if (found == null) {
            found = newUser();
            found.deviceId = deviceId;
        }
        return signedIn(found, r, false);
    }

    private JsonObject register(Req r) {
        String name = r.get("displayName").trim(), email = r.get("email").trim().toLowerCase(Locale.ROOT);
        String password = r.get("password"), confirm = r.get("confirmPassword", password);
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return error("MISSING_FIELDS");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("A valid e-mail is required.");
        if (s.userByEmail(email) != null) return error("USED_EMAIL");
        if (!password.equals(confirm)) return error("AUTHENTICATION_FAILED");
        if (password.length() < 4) return error("PASSWORD_SHORT");
        User u = newUser();
        u.displayName = name;
        u.email = email;
        u.password = password;
        return signedIn(u, r, true);
    }

    private JsonObject editUser(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        if (r.has("userId") && r.num("userId", u.id) != u.id) return error("AUTHENTICATION_FAILED");
        if (!r.get("name").trim().isEmpty()) u.displayName = r.get("name").trim();
        copyText(r, u, "dateOfBirth", "phone", "cityOfOriginName", "cityOfResidenceName", "work");
        if (r.get("removePhoto").equals("1")) u.photo = "";
        String photo = storeFirst(r, "profile_picture");
        if (photo != null) u.photo = photo;
        return signedIn(u, r, u.deviceId == null);
    }

    private User newUser() {
        User u = new User();
        u.id = State.nextId(s.users, x -> x.id);
        s.users.add(u);
        return u;
    }

    private JsonObject signedIn(User u, Req r, boolean login) {
        if (u.token == null || u.token.isEmpty()) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) token.append(String.format("%02x", b & 0xff));
            u.token = token.toString();
        }
        if (r.has("pushToken")) u.pushToken = r.get("pushToken");
        return data(obj("userId", u.id, "displayName", u.displayName, "email", u.email, "profilePhoto", u.photo,
                "token", u.token, "dateOfBirth", shownDate(u.dateOfBirth), "phone", u.phone, "cityOfOriginName", u.cityOfOriginName,
                "cityOfResidenceName", u.cityOfResidenceName, "work", u.work,
                "isCommunityLeader", new JsonPrimitive(s.isLeader(u) ? 1 : 0), "login", login));
    }

    // ---------------------------------------------------------------- feeds and obituaries

    /** Paid obituaries and commemorations with the given filters (empty filter = any). */
    private List<Entry> obituaryEntries(String type, List<Integer> communities, List<Integer> countries, String date) {
        List<Entry> list = new ArrayList<>();
        for (Obituary o : s.obituaries) {
            if (!Boolean.TRUE.equals(o.paid)) continue;
            if (!type.isEmpty() && !type.equalsIgnoreCase(kind(o))) continue;
            if (!communities.isEmpty() && !intersects(o.communities, communities)) continue;
            if (!countries.isEmpty() && !countries.contains(o.countryId)) continue;
            if (!within(o.created, date)) continue;
            list.add(new Entry(o.created, o.id, obj("type", kind(o), "object", card(o))));
        }
        return list;
    }

    /**
     * The Updates feed (type "") defaults to the user's communities and also carries the candles,
     * flowers and comments left on obituaries the user owns or that belong to those communities.
     */
    private JsonObject feed(Req r) {
        User u = s.userByToken(r.get("token"));
        String type = r.get("type"), date = r.get("date");
        List<Integer> communities = r.ids("communityId");
        boolean updates = type.isEmpty();
        if (updates && communities.isEmpty() && u != null) communities = u.communities;
        List<Entry> list = obituaryEntries(type, communities, r.ids("countryId"), date);
        if (updates && u != null) {
            for (Item i : s.items) {
                Obituary o = i.target.equals("obituary") ? s.obituary(i.targetId) : null;
                if (o == null || !within(i.created, date)) continue;
                if (o.sponsorId == u.id || intersects(o.communities, u.communities)) {
                    list.add(new Entry(i.created, i.id, obj("type", i.type, "object", action(i))));
                }
            }
        }
        return items(page(list, r));
    }

    private JsonObject viewObituary(Req r) {
        Obituary o = s.obituary(r.num("obituaryId", 0));
        // The app shows its own text for NO_MATCHING_ITEM (PopUpDialogErrorMSG).
        if (o == null) return error("NO_MATCHING_ITEM");
        int candles = s.itemsOn("obituary", o.id, "candle").size(), flowers = s.itemsOn("obituary", o.id, "flower").size();
        int messages = s.itemsOn("obituary", o.id, "comment").size();
        JsonObject d = obj("obituaryId", o.id, "firstName", o.firstName, "middleName", o.middleName, "lastName", o.lastName,
                "dateOfDeath", o.dateOfDeath, "dateOfBirth", o.dateOfBirth, "categoryId", o.categoryId, "photo", o.photo,
                "gender", o.gender, "dateOfPublish", o.dateOfPublish, "contents", o.contents,
                "url", base + "en-lb/v2/api?action=viewObituary&obituaryId=" + o.id, "dateOfExpiry", expiry(o),
                "designation", o.designation, "countryId", o.countryId, "languageId", o.languageId,
                "countCandles", candles, "countFlowers", flowers, "countMessages", messages,
                "countTotal", candles + flowers + messages, "sponsorId", o.sponsorId, "days", o.days,
                "paid", Boolean.TRUE.equals(o.paid) ? "1" : "0",
                "communities", communities(o.communities),
                "funerals", obj("funeralDate", o.funeralDate, "funeralTime", o.funeralTime, "place", o.funeralPlace,
                        "communityId", o.funeralCommunityId, "long", o.funeralLong, "lat", o.funeralLat),
                "burials", obj("burialDate", o.burialDate, "burialTime", o.burialTime, "place", o.burialPlace,
                        "communityId", o.burialCommunityId, "long", o.burialLong, "lat", o.burialLat),
                "condolences", condolences(o.condolences).toString(),
                "relatives", obj("relatives", o.relatives, "husband", o.husband, "wife", o.wife, "father", o.father,
                        "mother", o.mother, "children", o.children, "sisters", o.sisters, "brothers", o.brothers));
        return data(obj("obituary", d));
    }

    private JsonObject saveObituary(Req r, boolean edit) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        Obituary o;
        if (edit) {
            o = s.obituary(r.num("obituaryId", 0));
            if (o == null) return error("OBITUARY_NOT_FOUND");
            if (o.sponsorId != u.id) return error("NOT_ALLOWED");
        } else {
            if (r.get("firstName").trim().isEmpty() || r.get("categoryId").isEmpty()) return error("MISSING_FIELDS");
            o = new Obituary();
            o.sponsorId = u.id;
            o.paid = false;
            o.created = State.now();
            o.dateOfPublish = "";
        }
        int category = Integer.parseInt("0" + r.get("categoryId", o.categoryId).replaceAll("[^0-9]", ""));
        if (category < 3 || category > 9) return error("INVALID_CATEGORY");
        if (!edit) {
            o.id = State.nextId(s.obituaries, x -> x.id);
            s.obituaries.add(o);
        }
        o.categoryId = String.valueOf(category);
        copyText(r, o, "firstName", "middleName", "lastName", "gender", "dateOfBirth", "dateOfDeath", "dateOfPublish", "days",
                "contents", "designation", "funeralDate", "funeralTime", "funeralPlace", "funeralCommunityId", "funeralLat",
                "funeralLong", "burialDate", "burialTime", "burialPlace", "burialCommunityId", "burialLat", "burialLong",
                "husband", "wife", "father", "mother", "children", "sisters", "brothers", "relatives");
        o.languageId = r.num("languageId", o.languageId);
        if (r.has("communityId")) {
            o.communities = new ArrayList<>();
            for (int id : r.ids("communityId")) if (s.community(id) != null) o.communities.add(id);
        }
        if (r.has("condolences")) o.condolences = jsonArray(r.get("condolences"));
        Community first = o.communities.isEmpty() ? null : s.community(o.communities.get(0));
        o.countryId = first != null ? first.countryId : 119;
        if (o.dateOfPublish.isEmpty()) o.dateOfPublish = o.created.substring(0, 10);
        String photo = storeFirst(r, "photo");
        if (photo != null) o.photo = photo;
        return data(obj("buyUrl", base + "en-lb/v2/api?action=buy&id=" + o.id, "obituaryId", o.id));
    }

    /** The billing stand-in: unpaid unless a test's own code set the obituary's paid flag. */
    private JsonObject buyCheck(Req r) {
        Obituary o = s.obituary(r.num("id", 0));
        if (o == null) return error("OBITUARY_NOT_FOUND");
        return obj("error", false, "status", Boolean.TRUE.equals(o.paid) ? "paid" : "unpaid", "obituaryId", o.id);
    }

    /** Price = days x price per day of the highest tier (fromDays) the days reach, per category. */
    private JsonObject price(Req r) {
        int days = r.num("days", -1);
        if (days < 0) return error("INVALID_DAYS");
        String category = r.get("categoryId").trim();
        State.Price tier = null;
        for (State.Price p : s.prices) {
            if (p.categoryId.equals(category) && p.fromDays <= Math.max(days, 1) && (tier == null || p.fromDays > tier.fromDays)) tier = p;
        }
        if (tier == null) return error("INVALID_CATEGORY");
        double price = days * tier.pricePerDay;
        String text = price == Math.rint(price) ? String.valueOf((long) price) : String.format(Locale.ROOT, "%.2f", price);
        return data(obj("price", text, "days", days, "categoryId", category, "pricePerDay", tier.pricePerDay));
    }

    // ---------------------------------------------------------------- remembrances

    private JsonObject guestItems(Req r, String target, String idKey) {
        int id = r.num(idKey, 0);
        if (!exists(target, id)) return error(target.toUpperCase(Locale.ROOT) + "_NOT_FOUND");
        List<Entry> list = new ArrayList<>();
        for (Item i : s.itemsOn(target, id, null)) {
            User by = s.user(i.userId);
            list.add(new Entry(i.created, i.id, obj("type", i.type, "actionId", i.id, "userPhoto", by == null ? "" : by.photo,
                    "userName", name(by), "timestamp", i.created, "deceasedName", deceased(i), "message", i.message,
                    "thanked", i.thanked ? "1" : "0")));
        }
        return items(sorted(list));
    }

    /** itemId -> candle, flower or comment by the itemTypes table of data.json (58 = comment). */
    private JsonObject addItem(Req r, String target, String idKey) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        int id = r.num(idKey, 0);
        if (!exists(target, id)) return error(target.toUpperCase(Locale.ROOT) + "_NOT_FOUND");
        String type = s.itemTypes.get(r.get("itemId").trim());
        if (type == null) return error("INVALID_ITEM");
        String message = r.get("message").trim();
        if (type.equals("comment") && message.isEmpty()) return error("MISSING_FIELDS");
        Item i = new Item();
        i.id = State.nextId(s.items, x -> x.id);
        i.target = target;
        i.targetId = id;
        i.userId = u.id;
        i.type = type;
        i.message = type.equals("comment") ? message : "";
        i.created = State.now();
        s.items.add(i);
        JsonObject reply = ok("ITEM_ADDED");
        reply.add("data", obj("actionId", i.id, "type", i.type));
        return reply;
    }

    private JsonObject thank(Req r) {
        if (s.userByToken(r.get("token")) == null) return error(TOKEN_FAILED);
        Item i = s.item(r.num("actionId", 0));
        // The app shows its own text for THANKYOU_FAIL (PopUpDialogErrorMSG).
        if (i == null) return error("THANKYOU_FAIL");
        i.thanked = true;
        return ok("THANKED");
    }

    private boolean exists(String target, int id) {
        return target.equals("obituary") ? s.obituary(id) != null : s.memorial(id) != null;
    }

    // ---------------------------------------------------------------- communities

    private JsonObject viewCommunity(Req r) {
        Community c = s.community(r.num("communityId", 0));
        if (c == null) return error("COMMUNITY_NOT_FOUND");
        User leader = s.user(c.leaderId), u = s.userByToken(r.get("token"));
        JsonObject d = community(c);
        d.addProperty("description", c.description);
        d.addProperty("about", c.about);
        d.addProperty("leaderName", leader == null ? "" : leader.displayName);
        d.addProperty("leaderPhoto", leader == null ? "" : leader.photo);
        d.addProperty("isMember", u != null && u.communities.contains(c.id) ? "1" : "0");
        return data(obj("community", d));
    }

    private JsonObject nearby(Req r) {
        double lat = r.decimal("lat", 0), lng = r.decimal("long", 0);
        City city = s.city(r.num("cityId", -1));
        if (city != null) {
            lat = city.lat;
            lng = city.lng;
        }
        List<String> types = new ArrayList<>();
        for (String t : r.all("type[]")) types.add(t.toLowerCase(Locale.ROOT));
        List<Community> list = new ArrayList<>();
        for (Community c : s.communities) if (types.isEmpty() || types.contains(c.type.toLowerCase(Locale.ROOT))) list.add(c);
        final double fromLat = lat, fromLng = lng;
        list.sort(Comparator.comparingDouble(c -> distance(fromLat, fromLng, c.lat, c.lng)));
        return communitiesReply(list);
    }

    /** Communities sharing a city or a type with the given ones, nearest first; not the given nor joined ones. */
    private JsonObject similar(Req r) {
        List<Integer> given = r.ids("communityId");
        User u = s.userByToken(r.get("token"));
        List<Community> list = new ArrayList<>();
        for (Community c : s.communities) {
            if (given.contains(c.id) || (u != null && u.communities.contains(c.id))) continue;
            for (int id : given) {
                Community g = s.community(id);
                if (g != null && (g.cityId == c.cityId || g.type.equals(c.type))) {
                    list.add(c);
                    break;
                }
            }
        }
        Community first = given.isEmpty() ? null : s.community(given.get(0));
        if (first != null) list.sort(Comparator.comparingDouble(c -> distance(first.lat, first.lng, c.lat, c.lng)));
        return communitiesReply(list);
    }

    private JsonObject latest() {
        List<Community> list = new ArrayList<>(s.communities);
        list.sort((a, b) -> b.id - a.id);
        return communitiesReply(list.subList(0, Math.min(PAGE_SIZE, list.size())));
    }

    private JsonObject searchCommunities(Req r) {
        String name = r.get("name").trim().toLowerCase(Locale.ROOT);
        List<Integer> countries = r.ids("countryId");
        List<Community> list = new ArrayList<>();
        for (Community c : s.communities) {
            if (!countries.isEmpty() && !countries.contains(c.countryId)) continue;
            if (matches(name, c.name, c.name_en, c.name_fr, c.place)) list.add(c);
        }
        return communitiesReply(slice(list, r));
    }

    /** Communities of the home town or the residence city, or of the family; best matches first. */
    private JsonObject findCommunity(Req r) {
        int home = r.num("homeTownId", -1), residence = r.num("residenceId", -1), family = r.num("familyId", -1);
        List<Community> list = new ArrayList<>();
        for (Community c : s.communities) if (score(c, home, residence, family) > 0) list.add(c);
        list.sort((a, b) -> score(b, home, residence, family) - score(a, home, residence, family));
        return communitiesReply(list);
    }

    private static int score(Community c, int home, int residence, int family) {
        return (c.cityId == home ? 1 : 0) + (c.cityId == residence ? 1 : 0) + (c.families.contains(family) ? 1 : 0);
    }

    /** myCommunities: the communities joined. myGroups: the communities the user leads (the broadcast sender's own). */
    private JsonObject myCommunities(Req r, boolean led) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        List<Community> list = new ArrayList<>();
        for (Community c : s.communities) if (led ? c.leaderId == u.id : u.communities.contains(c.id)) list.add(c);
        return communitiesReply(list);
    }

    private JsonObject joinOrLeave(Req r, boolean join) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        Community c = s.community(r.num("communityId", 0));
        if (c == null) return error("COMMUNITY_NOT_FOUND");
        if (join && !u.communities.contains(c.id)) u.communities.add(c.id);
        if (!join) u.communities.remove(Integer.valueOf(c.id));
        return ok(join ? "JOINED" : "LEFT");
    }

    private JsonObject countries() {
        JsonArray list = new JsonArray();
        for (State.Country c : s.countries) list.add(obj("countryId", c.id, "name", c.name));
        return data(obj("countries", list));
    }

    /** All cities; with long and lat, nearest first. */
    private JsonObject cities(Req r) {
        List<City> sortedCities = new ArrayList<>(s.cities);
        if (r.has("lat") && r.has("long")) {
            double lat = r.decimal("lat", 0), lng = r.decimal("long", 0);
            sortedCities.sort(Comparator.comparingDouble(c -> distance(lat, lng, c.lat, c.lng)));
        }
        JsonArray list = new JsonArray();
        for (City c : sortedCities) list.add(obj("id", c.id, "name", c.name, "countryId", c.countryId, "lat", c.lat, "long", c.lng));
        return data(obj("cities", list));
    }

    private JsonObject families() {
        JsonArray list = new JsonArray();
        for (State.Family f : s.families) list.add(obj("id", f.id, "name", f.name));
        return data(obj("families", list));
    }

    // ---------------------------------------------------------------- friends, broadcasts, activity

    private JsonObject friends(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        JsonArray list = new JsonArray();
        for (int id : u.friends) {
            User f = s.user(id);
            if (f != null) list.add(obj("userId", f.id, "displayName", name(f), "photo", f.photo));
        }
        return data(obj("friends", list));
    }

    private JsonObject removeFriend(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        User f = s.user(r.num("friendId", 0));
        if (f == null || !u.friends.contains(f.id)) return error("NOT_A_FRIEND");
        u.friends.remove(Integer.valueOf(f.id));
        f.friends.remove(Integer.valueOf(u.id));
        return ok("FRIEND_REMOVED");
    }

    private JsonObject forward(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        Broadcast b = s.broadcast(r.num("notificationId", 0));
        if (b == null) return error("NOTIFICATION_NOT_FOUND");
        int sent = 0;
        for (int id : r.ids("friendId")) {
            if (!u.friends.contains(id)) continue;
            if (!b.recipients.contains(id)) b.recipients.add(id);
            if (!b.forwardedTo.contains(id)) b.forwardedTo.add(id);
            sent++;
        }
        return sent == 0 ? error("NOT_A_FRIEND") : ok("FORWARDED");
    }

    /** type sent / received: broadcasts; notifications: received broadcasts plus remembrances on the user's obituaries. */
    private JsonObject broadcasts(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        String type = r.get("type");
        if (!type.equals("sent") && !type.equals("received") && !type.equals("notifications")) return error("INVALID_TYPE");
        List<Entry> list = new ArrayList<>();
        for (Broadcast b : s.broadcasts) {
            boolean mine = type.equals("sent") ? b.senderId == u.id : b.recipients.contains(u.id);
            if (!mine) continue;
            JsonObject shape = broadcast(b);
            list.add(new Entry(b.created, b.id, type.equals("notifications") ? obj("type", "notification", "object", shape) : shape));
        }
        if (type.equals("notifications")) {
            for (Item i : s.items) {
                Obituary o = i.target.equals("obituary") ? s.obituary(i.targetId) : null;
                if (o != null && o.sponsorId == u.id && i.userId != u.id) {
                    list.add(new Entry(i.created, i.id, obj("type", i.type, "object", action(i))));
                }
            }
        }
        return data(obj("notifications", array(page(list, r))));
    }

    /** Only a community leader may send; communityId must be communities the sender leads. */
    private JsonObject sendBroadcast(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        if (!s.isLeader(u)) return error("NOT_COMMUNITY_LEADER");
        String message = r.get("message").trim();
        List<Integer> own = r.ids("communityId"), others = r.ids("secondaryCommunities");
        if (message.isEmpty() || own.isEmpty()) return error("MISSING_FIELDS");
        for (int id : own) {
            Community c = s.community(id);
            if (c == null || c.leaderId != u.id) return error("NOT_COMMUNITY_LEADER");
        }
        others.removeIf(id -> s.community(id) == null || own.contains(id));
        Broadcast b = new Broadcast();
        b.id = State.nextId(s.broadcasts, x -> x.id);
        b.senderId = u.id;
        b.message = message;
        b.communities = own;
        b.secondaryCommunities = others;
        b.recipients = s.membersOf(own, others, u.id);
        b.created = State.now();
        s.broadcasts.add(b);
        return ok("BROADCAST_SENT");
    }

    /** What the user created (obituaries, commemorations, memorials) and did (remembrances); type[] keeps only those kinds. */
    private JsonObject activity(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        List<String> types = new ArrayList<>();
        for (String t : r.all("type[]")) types.add(t.toLowerCase(Locale.ROOT));
        List<Entry> list = new ArrayList<>();
        for (Obituary o : s.obituaries) {
            if (o.sponsorId == u.id && (types.isEmpty() || types.contains(kind(o).toLowerCase(Locale.ROOT)))) {
                list.add(new Entry(o.created, o.id, obj("type", kind(o), "object", searchObituary(o))));
            }
        }
        for (Memorial m : s.memorials) {
            if (m.sponsorId == u.id && (types.isEmpty() || types.contains("memorial") || types.contains(m.type))) {
                list.add(new Entry(m.created, m.id, obj("type", m.type, "object", memorial(m))));
            }
        }
        if (types.isEmpty()) {
            for (Item i : s.items) if (i.userId == u.id) list.add(new Entry(i.created, i.id, obj("type", i.type, "object", action(i))));
        }
        return items(page(list, r));
    }

    // ---------------------------------------------------------------- search and memorials

    private JsonObject search(Req r, boolean obituaries, boolean memorials) {
        String term = r.get("term").trim().toLowerCase(Locale.ROOT);
        JsonObject d = new JsonObject();
        if (obituaries) {
            List<Entry> found = new ArrayList<>(), commemorations = new ArrayList<>();
            for (Obituary o : s.obituaries) {
                if (!Boolean.TRUE.equals(o.paid) || !matches(term, fullName(o.firstName, o.middleName, o.lastName))) continue;
                (kind(o).equals("Obituary") ? found : commemorations).add(new Entry(o.created, o.id, searchObituary(o)));
            }
            d.add("obituaries", array(page(found, r)));
            d.add("commemorations", array(page(commemorations, r)));
        }
        if (memorials) d.add("memorials", array(page(memorialEntries(r, term), r)));
        return data(d);
    }

    private List<Entry> memorialEntries(Req r, String term) {
        User u = s.userByToken(r.get("token"));
        String type = r.get("type").trim();
        List<Entry> list = new ArrayList<>();
        for (Memorial m : s.memorials) {
            if (!canSee(u, m) || (!type.isEmpty() && !m.type.equalsIgnoreCase(type))) continue;
            if (matches(term, fullName(m.firstName, m.middleName, m.lastName))) list.add(new Entry(m.created, m.id, memorial(m)));
        }
        return list;
    }

    /** Note: data is an array here. */
    private JsonObject memorials(Req r) {
        return data(array(page(memorialEntries(r, ""), r)));
    }

    /** Note: data is an array holding the one memorial. */
    private JsonObject viewMemorial(Req r) {
        Memorial m = s.memorial(r.num("memorialId", 0));
        if (m == null) return error("MEMORIAL_NOT_FOUND");
        if (!canSee(s.userByToken(r.get("token")), m)) return error("PRIVATE_MEMORIAL");
        JsonObject d = memorial(m);
        d.addProperty("dateOfBirth", m.dateOfBirth);
        d.addProperty("sponsorId", String.valueOf(m.sponsorId));
        d.addProperty("privacy", m.privacy);
        d.addProperty("biography", m.biography);
        d.addProperty("gender", m.gender);
        d.addProperty("obituaryId", m.obituaryId == 0 ? "" : String.valueOf(m.obituaryId));
        JsonArray photos = new JsonArray();
        for (String url : m.photos) photos.add(obj("highres", url, "large", url, "thumbnail", url));
        d.add("photos", photos);
        List<Entry> guestbook = new ArrayList<>();
        for (Item i : s.itemsOn("memorial", m.id, "comment")) {
            User by = s.user(i.userId);
            guestbook.add(new Entry(i.created, i.id, obj("userName", name(by), "userPhoto", by == null ? "" : by.photo,
                    "message", i.message, "timestamp", i.created)));
        }
        d.add("guestbook", array(sorted(guestbook)));
        JsonArray members = new JsonArray();
        for (int id : m.members) {
            Memorial x = s.memorial(id);
            if (x == null) continue;
            JsonObject member = memorial(x);
            member.addProperty("id", String.valueOf(x.id));
            member.add("relatedCommunities", communities(x.communities));
            members.add(member);
        }
        d.add("members", members);
        d.add("relatedCommunities", communities(m.communities));
        Community grave = s.community(m.graveCommunityId);
        if (grave != null) d.add("realGrave", community(grave));
        JsonArray one = new JsonArray();
        one.add(d);
        return data(one);
    }

    private JsonObject saveMemorial(Req r) {
        User u = s.userByToken(r.get("token"));
        if (u == null) return error(TOKEN_FAILED);
        Memorial m;
        if (r.has("memorialId") && r.num("memorialId", -1) > 0) {
            m = s.memorial(r.num("memorialId", 0));
            if (m == null) return error("MEMORIAL_NOT_FOUND");
            if (m.sponsorId != u.id) return error("NOT_ALLOWED");
        } else {
            if (r.get("firstName").trim().isEmpty()) return error("MISSING_FIELDS");
            m = new Memorial();
            m.id = State.nextId(s.memorials, x -> x.id);
            m.sponsorId = u.id;
            m.created = State.now();
            s.memorials.add(m);
        }
        String type = r.get("type", m.type).toLowerCase(Locale.ROOT);
        m.type = type.equals("family") || type.equals("group") ? type : "individual";
        copyText(r, m, "firstName", "lastName", "middleName", "dateOfBirth", "dateOfDeath", "gender", "biography");
        String privacy = r.get("privacy", m.privacy).toLowerCase(Locale.ROOT);
        m.privacy = privacy.equals("network") || privacy.equals("private") ? privacy : "public";
        m.graveCommunityId = r.num("graveCommunityId", m.graveCommunityId);
        if (r.has("communityId")) {
            m.communities = new ArrayList<>();
            for (int id : r.ids("communityId")) if (s.community(id) != null) m.communities.add(id);
        }
        if (r.has("members")) {
            m.members = new ArrayList<>();
            for (int id : r.ids("members")) if (s.memorial(id) != null && id != m.id) m.members.add(id);
        }
        for (JsonElement e : jsonArray(r.get("createMembers"))) {
            if (!e.isJsonObject()) continue;
            JsonObject p = e.getAsJsonObject();
            Memorial x = new Memorial();
            x.id = State.nextId(s.memorials, y -> y.id);
            x.sponsorId = u.id;
            x.created = State.now();
            x.firstName = text(p, "firstName");
            x.lastName = text(p, "lastName");
            x.dateOfBirth = text(p, "dateOfBirth");
            x.dateOfDeath = text(p, "dateOfDeath");
            x.gender = text(p, "gender");
            x.privacy = m.privacy;
            x.communities = new ArrayList<>(m.communities);
            s.memorials.add(x);
            m.members.add(x.id);
        }
        String image = storeFirst(r, "image");
        if (image != null) m.image = image;
        for (Multipart.Part part : r.files.getOrDefault("photos[]", new ArrayList<>())) {
            String url = store(part);
            if (url != null) m.photos.add(url);
        }
        JsonObject reply = ok("MEMORIAL_SAVED");
        reply.add("data", obj("memorialId", m.id));
        return reply;
    }

    private static boolean canSee(User u, Memorial m) {
        if (m.privacy.equals("public") || (u != null && u.id == m.sponsorId)) return true;
        return m.privacy.equals("network") && u != null && intersects(u.communities, m.communities);
    }

    // ---------------------------------------------------------------- kept messages

    private JsonObject suggest(Req r) {
        if (r.get("name").trim().isEmpty()) return error("MISSING_FIELDS");
        User u = s.userByToken(r.get("token"));
        s.suggestions.add(record(r, List.of("userName", "userPhone", "name", "location"), "userId", u == null ? "" : String.valueOf(u.id)));
        return ok("SUGGESTION_RECEIVED");
    }

    private JsonObject contact(Req r) {
        if (r.get("email").trim().isEmpty() || r.get("message").trim().isEmpty()) return error("MISSING_FIELDS");
        s.contactMessages.add(record(r, List.of("type", "name", "email", "message")));
        return ok("MESSAGE_SENT");
    }

    /** The message is shown to the user either way. */
    private JsonObject forgotPassword(Req r) {
        String email = r.get("email").trim();
        User u = email.isEmpty() ? null : s.userByEmail(email);
        s.forgotPasswordRequests.add(record(r, List.of("email", "platform"), "known", u == null ? "0" : "1"));
        if (email.isEmpty()) return error("MISSING_EMAIL");
        if (u == null) return error("No account is registered with this e-mail address.");
        return ok("An e-mail with instructions to reset your password has been sent to " + email + ".");
    }

    /** The named request values, then the extra key/value pairs, and the time. */
    private static Map<String, String> record(Req r, List<String> keys, String... extraPairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String key : keys) m.put(key, r.get(key));
        for (int i = 0; i + 1 < extraPairs.length; i += 2) m.put(extraPairs[i], extraPairs[i + 1]);
        m.put("time", State.now());
        return m;
    }

    // ---------------------------------------------------------------- shapes

    private JsonObject card(Obituary o) {
        return obj("obituaryId", o.id, "deathDay", o.dateOfDeath, "name", fullName(o.firstName, o.middleName, o.lastName),
                "photo", o.photo, "categoryId", o.categoryId, "dateOfPublish", o.dateOfPublish,
                "funeral", obj("funeralDate", o.funeralDate, "funeralTime", o.funeralTime, "place", o.funeralPlace,
                        "long", o.funeralLong, "lat", o.funeralLat));
    }

    private JsonObject searchObituary(Obituary o) {
        JsonObject d = card(o);
        d.addProperty("lat", o.funeralLat);
        d.addProperty("long", o.funeralLong);
        Community c = o.communities.isEmpty() ? null : s.community(o.communities.get(0));
        d.add("community", c == null ? new JsonObject() : community(c));
        return d;
    }

    private JsonObject community(Community c) {
        return obj("id", c.id, "name", c.name, "name_en", c.name_en, "name_fr", c.name_fr, "membersCount", s.membersCount(c.id),
                "place", c.place, "image", c.image, "long", c.lng, "lat", c.lat, "type", c.type, "countryId", c.countryId);
    }

    private JsonArray communities(List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            Community c = s.community(id);
            if (c != null) list.add(community(c));
        }
        return list;
    }

    private JsonObject communitiesReply(List<Community> list) {
        JsonArray array = new JsonArray();
        for (Community c : list) array.add(community(c));
        return data(obj("communities", array));
    }

    private JsonObject memorial(Memorial m) {
        return obj("memorialId", m.id, "type", m.type, "firstName", m.firstName, "lastName", m.lastName, "middleName", m.middleName,
                "dateOfDeath", m.dateOfDeath, "image", m.image, "url", base + "en-lb/v2/api?action=viewMemorial&memorialId=" + m.id,
                "countCandles", s.itemsOn("memorial", m.id, "candle").size(), "countFlowers", s.itemsOn("memorial", m.id, "flower").size(),
                "countMessages", s.itemsOn("memorial", m.id, "comment").size(), "creationDate", m.created, "privacy", m.privacy);
    }

    /** A remembrance as the feed, notifications and activity lists carry it (type included). */
    private JsonObject action(Item i) {
        User by = s.user(i.userId);
        String category = "";
        int obituaryId = 0, sponsorId = 0;
        if (i.target.equals("obituary")) {
            Obituary o = s.obituary(i.targetId);
            if (o != null) {
                category = o.categoryId;
                obituaryId = o.id;
                sponsorId = o.sponsorId;
            }
        } else {
            Memorial m = s.memorial(i.targetId);
            if (m != null) {
                obituaryId = m.obituaryId;
                sponsorId = m.sponsorId;
            }
        }
        return obj("type", i.type, "actionId", i.id, "categoryId", category, "userId", i.userId, "userPhoto", by == null ? "" : by.photo,
                "userName", name(by), "timestamp", i.created, "deceasedName", deceased(i), "obituaryId", obituaryId,
                "obituarySponsorId", sponsorId, "thanked", i.thanked ? "1" : "0", "message", i.message,
                "target", i.target, "targetId", i.targetId);
    }

    private JsonObject broadcast(Broadcast b) {
        Community c = s.community(b.communities.isEmpty() ? 0 : b.communities.get(0));
        User sender = s.user(b.senderId);
        return obj("notificationId", b.id, "name", c == null ? "" : c.name, "name_en", c == null ? "" : c.name_en,
                "name_fr", c == null ? "" : c.name_fr, "communityId", c == null ? "" : String.valueOf(c.id),
                "message", b.message, "timestamp", b.created, "senderName", name(sender));
    }

    private String deceased(Item i) {
        if (i.target.equals("obituary")) {
            Obituary o = s.obituary(i.targetId);
            return o == null ? "" : fullName(o.firstName, o.middleName, o.lastName);
        }
        Memorial m = s.memorial(i.targetId);
        return m == null ? "" : fullName(m.firstName, m.middleName, m.lastName);
    }

    /** Condolences with the five keys the app requires (plus lat and long), all as text. */
    private static JsonArray condolences(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject();
            out.add(obj("startDate", text(c, "startDate"), "endDate", text(c, "endDate"), "startTime", text(c, "startTime"),
                    "endTime", text(c, "endTime"), "place", text(c, "place"), "lat", text(c, "lat"),
                    "long", c.has("long") ? text(c, "long") : text(c, "longitude")));
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** A list entry with its time, so mixed lists can go newest first. */
    private static final class Entry {
        final String created;
        final int id;
        final JsonObject json;

        Entry(String created, int id, JsonObject json) {
            this.created = created == null ? "" : created;
            this.id = id;
            this.json = json;
        }
    }

    private static List<JsonObject> sorted(List<Entry> list) {
        list.sort((a, b) -> a.created.equals(b.created) ? b.id - a.id : b.created.compareTo(a.created));
        List<JsonObject> out = new ArrayList<>();
        for (Entry e : list) out.add(e.json);
        return out;
    }

    /** Newest first, then page r.page (1-based) of 15. */
    private static List<JsonObject> page(List<Entry> list, Req r) {
        return slice(sorted(list), r);
    }

    private static <T> List<T> slice(List<T> list, Req r) {
        int page = Math.max(1, r.num("page", 1));
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static JsonObject items(List<JsonObject> list) {
        return data(obj("items", array(list)));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private String storeFirst(Req r, String field) {
        List<Multipart.Part> parts = r.files.get(field);
        return parts == null || parts.isEmpty() ? null : store(parts.get(0));
    }

    /** Keeps an uploaded file and answers its URL on this server, or null for an empty part. */
    private String store(Multipart.Part part) {
        if (part.data.length == 0) return null;
        String fileName = part.fileName == null ? "" : part.fileName;
        String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String type = part.contentType == null ? "" : part.contentType;
        if (ext.isEmpty()) ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : type.contains("mp4") ? ".mp4" : ".jpg";
        if (type.isEmpty() || type.equals("application/octet-stream")) {
            type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : ext.equals(".mp4") ? "video/mp4" : "image/jpeg";
        }
        State.Upload upload = new State.Upload();
        upload.name = (s.uploads.size() + 1) + ext;
        upload.fileName = fileName;
        upload.contentType = type;
        upload.bytes = part.data;
        s.uploads.put(upload.name, upload);
        return base + "uploads/" + upload.name;
    }

    /** Copies each sent form value (trimmed) into the String field of the same name; unsent fields stay. */
    private static void copyText(Req r, Object target, String... fields) {
        try {
            for (String name : fields) {
                Field field = target.getClass().getField(name);
                field.set(target, r.get(name, (String) field.get(target)).trim());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String kind(Obituary o) {
        return "8".equals(o.categoryId) ? "Obituary" : "Commemoration";
    }

    private static String fullName(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(p.trim());
        }
        return sb.toString();
    }

    private static String name(User u) {
        return u == null || u.displayName.isEmpty() ? "Guest" : u.displayName;
    }

    /**
     * The user's stored yyyy-MM-dd date as ProfileActivity shows it and reads it back ("dd MMMM,
     * yyyy", as its date picker writes it), so a save that leaves the date alone sends it again.
     */
    private static String shownDate(String date) {
        try {
            return LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd MMMM, yyyy", Locale.ENGLISH));
        } catch (RuntimeException e) {
            return date;
        }
    }

    private static String expiry(Obituary o) {
        try {
            return LocalDate.parse(o.dateOfPublish).plusDays(Integer.parseInt(o.days.trim())).toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Whether created ("yyyy-MM-dd HH:mm:ss") falls in the last week, month or year; any other date = no filter. */
    private static boolean within(String created, String date) {
        int days = date.equals("week") ? 7 : date.equals("month") ? 30 : date.equals("year") ? 365 : 0;
        return days == 0 || created.compareTo(LocalDateTime.now().minusDays(days).format(State.TIME)) >= 0;
    }

    private static boolean intersects(List<Integer> a, List<Integer> b) {
        for (int x : a) if (b.contains(x)) return true;
        return false;
    }

    /** Case-insensitive substring match on any of the texts; an empty term matches all. */
    private static boolean matches(String term, String... texts) {
        if (term.isEmpty()) return true;
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(term)) return true;
        return false;
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject error(String message) {
        return obj("error", true, "message", message);
    }

    static JsonObject ok(String message) {
        return obj("error", false, "message", message);
    }

    static JsonObject data(JsonElement data) {
        return obj("error", false, "data", data);
    }

    /** Builds an object from key/value pairs. Values become JSON strings, except booleans and JSON elements. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            JsonElement e = v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v == null ? "" : String.valueOf(v));
            o.add((String) keysAndValues[i], e);
        }
        return o;
    }
}
