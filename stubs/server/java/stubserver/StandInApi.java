/*
 * Stand-in for the company's API server and content store, written for local runs and tests.
 * This part is the API: accounts, sessions, course groups, master data and user progress, loaded
 * from <data>/companies.json and each company's courses file at start and kept in memory (new
 * passwords, names and progress live until the server stops).
 * Account endpoints answer in the app's org.json form (responseType, message, data); the
 * LearningApp endpoints in the Gson form of the app's models (ResponseType, Message, InnerData).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class StandInApi {

    /** ResponseType codes the app maps in NetworkCallManager.toResponseType. */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final String APP_TYPE = "ELearningApp";

    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    // ---- data folder shapes (companies.json) ----
    static final class CompaniesFile {
        List<Company> companies;
    }

    static final class Company {
        String name;
        String latestAppVersion;
        ContentStore contentStore;
        List<Group> courseGroups;
        List<User> users;
        String coursesFile;
        transient JsonObject courses;
    }

    static final class ContentStore {
        String accessKey;
        String secretKey;
    }

    static final class Group {
        String id;
        String name;
    }

    static final class User {
        String pno;
        String firstName;
        String lastName;
        String password;
        boolean canSetPassword;
        /**
         * "courseId/contentId" -> the chapter entry last sent. Not keyed by lesson: the app's bulk
         * sync sends all of a course's chapters under the lesson of its first row.
         */
        transient Map<String, JsonObject> progress;

        boolean hasPassword() {
            return password != null && !password.isEmpty();
        }
    }

    /** A token's owner; signedIn is false for a token that may only set the first password. */
    private static final class Session {
        final Company company;
        final User user;
        final boolean signedIn;

        Session(Company company, User user, boolean signedIn) {
            this.company = company;
            this.user = user;
            this.signedIn = signedIn;
        }
    }

    private final Gson mGson = new Gson();
    private final Map<String, Company> mCompanies = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();

    static StandInApi load(File dataDir) throws IOException {
        StandInApi api = new StandInApi();
        CompaniesFile file;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "companies.json").toPath(), StandardCharsets.UTF_8)) {
            file = api.mGson.fromJson(reader, CompaniesFile.class);
        }
        for (Company company : file.companies) {
            try (Reader reader = Files.newBufferedReader(new File(dataDir, company.coursesFile).toPath(), StandardCharsets.UTF_8)) {
                company.courses = api.mGson.fromJson(reader, JsonObject.class);
            }
            for (User user : company.users) {
                user.progress = new LinkedHashMap<>();
            }
            api.mCompanies.put(key(company.name), company);
        }
        return api;
    }

    synchronized Reply handle(String method, String path, String authorization, String body) {
        try {
            String route = path.toLowerCase(Locale.ROOT);
            // GetAllCourseGroups carries a fixed "/true" after its name
            if (route.startsWith("api/v1/learningapp/getallcoursegroups")) {
                return method.equals("GET") ? courseGroups(authorization) : methodNotAllowed();
            }
            switch (route) {
                case "api/v1/account/employeelogin":
                    return method.equals("POST") ? employeeLogin(object(body)) : methodNotAllowed();
                case "api/v1/account/setemployeepassword":
                    return method.equals("POST") ? setEmployeePassword(authorization, object(body)) : methodNotAllowed();
                case "api/v1/account/getawsconfiguationdata":
                    return method.equals("GET") ? awsConfiguration(authorization) : methodNotAllowed();
                case "api/v1/account/getlatestappversion":
                    return method.equals("POST") ? latestAppVersion(object(body)) : methodNotAllowed();
                case "api/v1/learningapp/getallcourseswithdetails":
                    return method.equals("POST") ? coursesWithDetails(authorization, array(body)) : methodNotAllowed();
                case "api/v1/learningapp/saveuserprogress":
                    return method.equals("POST") ? saveUserProgress(authorization, array(body)) : methodNotAllowed();
                default:
                    return new Reply(404, appReply(FAIL, "No such endpoint: " + path, null));
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
            // not JSON, or a value of another shape than the app sends
            return new Reply(400, appReply(FAIL, "Bad request: " + e.getMessage(), null));
        }
    }

    boolean isKnownAccessKey(String accessKey) {
        for (Company company : mCompanies.values()) {
            if (company.contentStore.accessKey.equals(accessKey)) {
                return true;
            }
        }
        return false;
    }

    synchronized JsonObject storedProgress(String company, String pno, String courseId, String contentId) {
        User user = user(mCompanies.get(key(company)), pno);
        JsonObject entry = user == null ? null : user.progress.get(courseId + "/" + contentId);
        return entry == null ? null : entry.deepCopy();
    }

    // ================ ACCOUNT ================

    /**
     * An empty password only checks the user: canSetPassword / isPasswordSet tell the app which
     * fields come next. A user without a password is known by first and last name (kept on the
     * first sign-in): one who may set a password then gets a token for SetEmployeePassword only,
     * one who may not is signed in. A password signs in when it matches.
     */
    private Reply employeeLogin(JsonObject body) {
        Company company = mCompanies.get(key(text(body, "company")));
        if (company == null) {
            return ok(appReply(FAIL, "Company not found.", null));
        }
        User user = user(company, text(body, "pno"));
        if (user == null) {
            return ok(appReply(FAIL, "User not found.", null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("canSetPassword", user.canSetPassword);
        data.addProperty("isPasswordSet", user.hasPassword());
        String password = text(body, "password");
        if (!password.isEmpty()) {
            if (!user.hasPassword()) {
                return ok(appReply(FAIL, "Password is not set. Please set your password first.", null));
            }
            if (!user.password.equals(password)) {
                return ok(appReply(FAIL, "Invalid password.", null));
            }
            return ok(appReply(SUCCESS, "Login successful.", signIn(company, user, newToken(), data)));
        }
        if (user.hasPassword()) {
            return ok(appReply(SUCCESS, "Please enter your password.", data));
        }
        String firstName = text(body, "FirstName");
        String lastName = text(body, "LastName");
        if (firstName.isEmpty() || lastName.isEmpty()) {
            return ok(appReply(SUCCESS, "Please enter your first and last name.", data));
        }
        if (user.firstName != null && !user.firstName.isEmpty()
                && !(firstName.equalsIgnoreCase(user.firstName) && lastName.equalsIgnoreCase(user.lastName))) {
            return ok(appReply(FAIL, "First or last name does not match our records.", null));
        }
        user.firstName = firstName;
        user.lastName = lastName;
        if (user.canSetPassword) {
            String token = newToken();
            mSessions.put(token, new Session(company, user, false));
            data.addProperty("token_Key", token);
            return ok(appReply(SUCCESS, "Please set your password.", data));
        }
        return ok(appReply(SUCCESS, "Login successful.", signIn(company, user, newToken(), data)));
    }

    /** Sets the password of the token's own user; the token becomes a signed-in one. */
    private Reply setEmployeePassword(String authorization, JsonObject body) {
        Session session = session(authorization, false);
        if (session == null) {
            return unauthorized();
        }
        if (mCompanies.get(key(text(body, "company"))) != session.company || user(session.company, text(body, "pno")) != session.user) {
            return ok(appReply(FAIL, "The password can only be set for the signed-in user.", null));
        }
        if (!session.user.canSetPassword) {
            return ok(appReply(FAIL, "Password cannot be set for this user.", null));
        }
        String password = text(body, "password");
        if (password.isEmpty()) {
            return ok(appReply(FAIL, "Please enter a password.", null));
        }
        session.user.password = password;
        return ok(appReply(SUCCESS, "Password updated successfully.",
                signIn(session.company, session.user, token(authorization), new JsonObject())));
    }

    private Reply awsConfiguration(String authorization) {
        Session session = session(authorization, true);
        return session == null ? unauthorized() : ok(appReply(SUCCESS, "", credentials(session.company)));
    }

    /** Needs no token: the sign-in screen asks before anyone is signed in. */
    private Reply latestAppVersion(JsonObject body) {
        Company company = mCompanies.get(key(text(body, "ClientName")));
        if (company == null || !APP_TYPE.equalsIgnoreCase(text(body, "AppType"))) {
            return new Reply(404, appReply(FAIL, "Company not found.", null));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("responseType", SUCCESS);
        reply.addProperty("message", "Latest app version.");
        reply.addProperty("data", company.latestAppVersion);
        return ok(reply.toString());
    }

    private JsonObject signIn(Company company, User user, String token, JsonObject data) {
        mSessions.put(token, new Session(company, user, true));
        data.addProperty("token_Key", token);
        data.add("awsCredentials", credentials(company));
        return data;
    }

    private static JsonObject credentials(Company company) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("accessKey", company.contentStore.accessKey);
        credentials.addProperty("secretKey", company.contentStore.secretKey);
        return credentials;
    }

    // ================ LEARNING APP ================

    private Reply courseGroups(String authorization) {
        Session session = session(authorization, true);
        if (session == null) {
            return unauthorized();
        }
        JsonArray groups = new JsonArray();
        for (Group group : session.company.courseGroups) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", group.id);
            item.addProperty("Name", group.name);
            groups.add(item);
        }
        return ok(modelReply(SUCCESS, "", groups));
    }

    /**
     * The courses of the given groups with their lessons, chapters and mappings; each chapter's
     * UserStatus (and dates) come from the progress the user sent.
     */
    private Reply coursesWithDetails(String authorization, JsonArray groupIds) {
        Session session = session(authorization, true);
        if (session == null) {
            return unauthorized();
        }
        Set<String> groups = new HashSet<>();
        for (JsonElement id : groupIds) {
            groups.add(id.getAsString().trim());
        }
        JsonObject all = session.company.courses;
        JsonArray courses = new JsonArray();
        Set<String> courseIds = new HashSet<>();
        for (JsonElement course : all.getAsJsonArray("Courses")) {
            if (groups.contains(text(course.getAsJsonObject(), "FkCourseGroupId"))) {
                courses.add(course.deepCopy());
                courseIds.add(text(course.getAsJsonObject(), "CourseId"));
            }
        }
        JsonArray mappings = new JsonArray();
        Set<String> lessonIds = new HashSet<>();
        Set<String> chapterIds = new HashSet<>();
        for (JsonElement element : all.getAsJsonArray("CourseMappingDetails")) {
            JsonObject mapping = element.getAsJsonObject().deepCopy();
            String courseId = text(mapping, "CourseId");
            if (!courseIds.contains(courseId)) {
                continue;
            }
            for (JsonElement lessonElement : mapping.getAsJsonArray("ContentList")) {
                JsonObject lesson = lessonElement.getAsJsonObject();
                String lessonId = text(lesson, "ContentId");
                lessonIds.add(lessonId);
                for (JsonElement chapterElement : lesson.getAsJsonArray("LessonContent")) {
                    JsonObject chapter = chapterElement.getAsJsonObject();
                    String chapterId = text(chapter, "ContentId");
                    chapterIds.add(chapterId);
                    JsonObject sent = session.user.progress.get(courseId + "/" + chapterId);
                    chapter.addProperty("UserStatus", sent == null || text(sent, "Status").isEmpty() ? "new" : text(sent, "Status"));
                    if (sent != null) {
                        copy(sent, "CreatedOn", chapter);
                        copy(sent, "ModifiedOn", chapter);
                    }
                }
            }
            mappings.add(mapping);
        }
        JsonObject inner = new JsonObject();
        inner.add("Courses", courses);
        inner.add("Lessons", filter(all.getAsJsonArray("Lessons"), "LessonId", lessonIds));
        inner.add("Chapters", filter(all.getAsJsonArray("Chapters"), "ChapterId", chapterIds));
        inner.add("CourseMappingDetails", mappings);
        return ok(modelReply(SUCCESS, "", inner));
    }

    /**
     * Stores each chapter entry sent (StatusResultModel -> Courses -> Lessons -> Contents) for the
     * token's user; fields left out keep what an earlier send stored. Nothing is scored here.
     */
    private Reply saveUserProgress(String authorization, JsonArray models) {
        Session session = session(authorization, true);
        if (session == null) {
            return unauthorized();
        }
        int stored = 0;
        for (JsonElement model : models) {
            for (JsonElement courseElement : array(model.getAsJsonObject(), "Courses")) {
                JsonObject course = courseElement.getAsJsonObject();
                for (JsonElement lessonElement : array(course, "Lessons")) {
                    JsonObject lesson = lessonElement.getAsJsonObject();
                    for (JsonElement contentElement : array(lesson, "Contents")) {
                        JsonObject content = contentElement.getAsJsonObject();
                        if (text(content, "ContentId").isEmpty()) {
                            return ok(modelReply(FAIL, "A progress entry has no ContentId.", null));
                        }
                        String key = text(course, "CourseId") + "/" + text(content, "ContentId");
                        JsonObject entry = session.user.progress.containsKey(key) ? session.user.progress.get(key) : new JsonObject();
                        for (Map.Entry<String, JsonElement> field : content.entrySet()) {
                            if (!field.getValue().isJsonNull()) {
                                entry.add(field.getKey(), field.getValue().deepCopy());
                            }
                        }
                        entry.addProperty("CourseVersion", text(course, "Version"));
                        entry.addProperty("LessonId", text(lesson, "LessonId"));
                        entry.addProperty("LessonVersion", text(lesson, "Version"));
                        session.user.progress.put(key, entry);
                        stored++;
                    }
                }
            }
        }
        return ok(modelReply(SUCCESS, stored + " progress entries saved.", null));
    }

    // ================ HELPERS ================

    /** The token's session, or null when missing, unknown or (signedIn) only for the first password. */
    private Session session(String authorization, boolean signedIn) {
        String token = token(authorization);
        Session session = token.isEmpty() ? null : mSessions.get(token);
        return session == null || (signedIn && !session.signedIn) ? null : session;
    }

    private static String token(String authorization) {
        String value = authorization == null ? "" : authorization.trim();
        return value.regionMatches(true, 0, "Bearer", 0, 6) ? value.substring(6).trim() : value;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static User user(Company company, String pno) {
        if (company != null) {
            for (User user : company.users) {
                if (user.pno.equals(pno.trim())) {
                    return user;
                }
            }
        }
        return null;
    }

    private static String key(String companyName) {
        return companyName == null ? "" : companyName.trim().toUpperCase(Locale.ROOT);
    }

    private JsonObject object(String body) {
        JsonObject object = mGson.fromJson(body, JsonObject.class);
        if (object == null) {
            throw new JsonParseException("empty body");
        }
        return object;
    }

    private JsonArray array(String body) {
        JsonArray array = mGson.fromJson(body, JsonArray.class);
        if (array == null) {
            throw new JsonParseException("empty body");
        }
        return array;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? new JsonArray() : value.getAsJsonArray();
    }

    private static void copy(JsonObject from, String name, JsonObject to) {
        if (from.has(name)) {
            to.add(name, from.get(name).deepCopy());
        }
    }

    private static JsonArray filter(JsonArray items, String idName, Set<String> ids) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            if (ids.contains(text(item.getAsJsonObject(), idName))) {
                kept.add(item.deepCopy());
            }
        }
        return kept;
    }

    /** Account replies as MainActivity, CourseActivity and the version checks read them. */
    private static String appReply(int responseType, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseType", responseType);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    /** BaseResponse / MasterDataResponse / StatusResultResponse on the wire. */
    private static String modelReply(int responseType, String message, JsonElement innerData) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseType", responseType);
        reply.addProperty("Message", message);
        if (innerData != null) {
            reply.add("InnerData", innerData);
        }
        return reply.toString();
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }

    private static Reply unauthorized() {
        return new Reply(401, appReply(FAIL, "Authorization has been denied for this request.", null));
    }

    private static Reply methodNotAllowed() {
        return new Reply(405, appReply(FAIL, "Method not allowed.", null));
    }
}
