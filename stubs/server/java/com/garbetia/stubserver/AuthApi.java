// Stands in for the main backend's learner and phone endpoints (api/v1/create_mu_user, reset_pin, unlink_user, user_phone_change) and the static host of geo lists (/geo/...) and the terms page.
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Raw;
import com.garbetia.stubserver.StubServer.Request;
import com.garbetia.stubserver.Store.Learner;
import com.garbetia.stubserver.Store.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.garbetia.stubserver.StubServer.object;

/**
 * JSON keys are the fields of AddMuUserRequest, AddMuResponse, MuListResponse, ChangePhonenumberResponse,
 * VerifyOtpRequestForPCR and the cache models Country, State, City. Learners sharing an admin's phone are users whose
 * "admin" is that phone; one added without a phone of its own gets the admin's phone and "_" and a number.
 * Geo lists come from data/geo.json, the terms page from data/terms.html.
 */
public final class AuthApi {

    /** geo.json. */
    static final class Geo {
        List<JsonObject> countries;
        List<JsonObject> states;
        List<JsonObject> cities;
    }

    /** A phone change asked for and not yet verified. */
    static final class PhoneChange {
        String phone;
        String newPhone;
    }

    private final Store store;
    private final MainApi main;
    private final Geo geo;
    private final Map<String, PhoneChange> changes = new LinkedHashMap<>();
    private final Random random = new Random();

    private AuthApi(Store store) {
        this.store = store;
        this.main = new MainApi(store);
        this.geo = new Gson().fromJson(read("geo.json"), Geo.class);
    }

    static void register(StubServer server) {
        AuthApi api = new AuthApi(server.store);
        server.route("POST", "/api/v1/create_mu_user", api::createMuUser);
        server.route("GET", "/api/v1/reset_pin", api::resetPin);
        server.route("GET", "/api/v1/unlink_user", api::unlinkUser);
        server.route("POST", "/api/v1/user_phone_change", api::phoneChange);
        server.route("POST", "/api/v1/user_phone_change/verify_code", api::verifyPhoneChange);
        server.route("GET", "/geo/countries.json", api::countries);
        server.route("GET", "/geo/states/*", api::states);
        server.route("GET", "/geo/cities/*", api::cities);
        server.route("GET", "/terms-of-service", api::terms);
    }

    /** The text of the SMS the server sends to the phone: the code last issued to it, or null. */
    public static String sms(StubServer server, String phone) {
        synchronized (server.store) {
            return server.store.codes.get(phone);
        }
    }

    private String read(String name) {
        try {
            return Files.readString(store.dataDir.resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String newPin() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private User admin(Request request) {
        User admin = main.auth(request);
        if (!admin.is_mu_admin) throw new HttpError(403, "Not an admin of learners");
        return admin;
    }

    /** The admin itself or one of its learners, by the phone query parameter. */
    private User ownUser(User admin, Request request) {
        User user = store.users.get(request.requireQuery("phone"));
        if (user == null || (user != admin && !admin.phone.equals(user.admin))) throw new HttpError(404, "No such learner");
        return user;
    }

    /** AddMuUserRequest -> AddMuResponse; 400 when the phone is already a user's or the admin has its most learners. */
    private Object createMuUser(Request request) {
        User admin = admin(request);
        int count = 0;
        for (User user : store.users.values()) {
            if (admin.phone.equals(user.admin)) count++;
        }
        if (count >= admin.max_mu_count) throw new HttpError(400, "Learner limit reached");
        String phone = request.string("phone");
        if (phone == null) {
            int n = count + 1;
            while (store.users.containsKey(admin.phone + "_" + n)) n++;
            phone = admin.phone + "_" + n;
        } else if (!phone.matches("\\+91\\d{10}")) {
            throw new HttpError(422, "Invalid phone number");
        } else if (store.users.containsKey(phone)) {
            throw new HttpError(400, "Phone number already in the system");
        }
        User user = store.newUser(phone);
        Store.Profile profile = new Store.Profile();
        profile.first_name = request.requireString("first_name");
        profile.last_name = request.string("last_name");
        profile.gender = request.requireInt("gender");
        user.profile = profile;
        user.verified = true;
        user.is_mu = true;
        user.admin = admin.phone;
        user.mu_pin = newPin();
        return object("pin", user.mu_pin);
    }

    /** A new PIN for the admin or one of its learners -> AddMuResponse. */
    private Object resetPin(Request request) {
        User user = ownUser(admin(request), request);
        user.mu_pin = newPin();
        return object("pin", user.mu_pin);
    }

    /** The learner leaves the admin's phone; answers the admin's list as it is then. */
    private Object unlinkUser(Request request) {
        User admin = admin(request);
        User user = ownUser(admin, request);
        if (user == admin) throw new HttpError(400, "The admin cannot be unlinked");
        user.admin = null;
        user.is_mu = false;
        user.mu_unlinked = true;
        return main.allMuUsers(request);
    }

    /** LoginRequest (the new phone) -> ChangePhonenumberResponse; a code goes to the new phone. */
    private Object phoneChange(Request request) {
        User user = main.auth(request);
        String phone = request.requireString("phone");
        if (!phone.matches("\\+91\\d{10}")) throw new HttpError(422, "Invalid phone number");
        if (store.users.containsKey(phone)) throw new HttpError(400, "Phone number already in the system");
        PhoneChange change = new PhoneChange();
        change.phone = user.phone;
        change.newPhone = phone;
        String changeId = store.newId();
        changes.put(changeId, change);
        store.issueCode(phone);
        return object("changeId", changeId);
    }

    /** VerifyOtpRequestForPCR -> VerifyOTPResponse: with the code last sent to the new phone, the user's phone changes. */
    private Object verifyPhoneChange(Request request) {
        User user = main.auth(request);
        PhoneChange change = changes.get(request.requireString("changeId"));
        if (change == null || !change.phone.equals(user.phone)) throw new HttpError(404, "No such phone change");
        String issued = store.codes.get(change.newPhone);
        if (issued == null || Integer.parseInt(issued) != request.requireInt("code")) throw new HttpError(400, "Invalid code");
        if (store.users.containsKey(change.newPhone)) throw new HttpError(400, "Phone number already in the system");
        changes.values().removeIf(c -> c.phone.equals(change.phone));
        store.codes.remove(change.newPhone);
        store.users.remove(change.phone);
        user.phone = change.newPhone;
        store.users.put(user.phone, user);
        store.phoneByToken.replaceAll((token, phone) -> phone.equals(change.phone) ? change.newPhone : phone);
        for (User learner : store.users.values()) {
            if (change.phone.equals(learner.admin)) learner.admin = change.newPhone;
        }
        for (Learner learner : store.learners.values()) {
            if (learner.phone.equals(change.phone)) learner.phone = change.newPhone;
        }
        return MainApi.userResponse(user, store.tokenOf(user));
    }

    private Object countries(Request request) {
        return geo.countries;
    }

    /** {countryId}.json: the country's states; 404 when it has none. */
    private Object states(Request request) {
        String country = jsonName(request);
        return match(geo.states, "country_id", country, null, null);
    }

    /** {countryId}_{stateId}.json: the state's cities; 404 when it has none. */
    private Object cities(Request request) {
        String[] ids = jsonName(request).split("_", 2);
        if (ids.length != 2) throw new HttpError(404, "Not found");
        return match(geo.cities, "country_id", ids[0], "state_id", ids[1]);
    }

    private static String jsonName(Request request) {
        String name = request.params.get(0);
        if (!name.endsWith(".json")) throw new HttpError(404, "Not found");
        return name.substring(0, name.length() - 5);
    }

    private static List<JsonObject> match(List<JsonObject> items, String key, String value, String key2, String value2) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (value.equals(item.get(key).getAsString()) && (key2 == null || value2.equals(item.get(key2).getAsString()))) {
                found.add(item);
            }
        }
        if (found.isEmpty()) throw new HttpError(404, "Not found");
        return found;
    }

    private Object terms(Request request) {
        return new Raw("text/html; charset=utf-8", read("terms.html").getBytes(StandardCharsets.UTF_8));
    }
}
