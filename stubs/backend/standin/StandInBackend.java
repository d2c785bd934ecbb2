package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (MainRepository.API_URL), which can't be reached here.
 *
 * <p>It listens on 127.0.0.1 and keeps all state in memory, seeded from {@code /seed.json} on the
 * class path (stubs/backend/seed.json). Every answer is computed from that state and the request.
 * It serves:
 * <ul>
 *   <li>POST /gad-services/api/openid/token: form sign-in (username, password, grant_type
 *       "password" if present). 200 with a new bearer token, 400 for anything else.</li>
 *   <li>GET /md-services/api/lookup: domain=UserPorts (the signed-in user's ports) and
 *       domain=Lov&amp;lovType=InspectionAreaQuestionAnswerType (the answer types).</li>
 *   <li>/spem-services/api/...: POST inspection-planning-board/items (vessel calls of body.portId),
 *       GET inspection-planning-board/{vesselCallId}, GET inspection-report/init-all-possible/{id},
 *       GET inspection-report/all-reports/{id}, GET inspection-report/{id}, POST and PUT
 *       inspection-report (create; update with an optimistic version check), POST
 *       inspection-report-area-question-photo (upload), POST .../with-content for photos and for
 *       additional-information-attachment.</li>
 *   <li>POST/GET /request-bin: the log bin; keeps every body received and gives them back.</li>
 * </ul>
 * Every md-services and spem-services call needs a Bearer token issued by the sign-in (401
 * otherwise). Unknown paths or methods get 404. Success is always 200, in JSON.
 */
public final class StandInBackend {

    static final String STALE_VERSION_MESSAGE =
            "Não está a trabalhar sobre a versão atual do documento, por favor atualize a página.";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by "this".
    private final Map<String, JsonObject> users = new LinkedHashMap<>();          // username -> user
    private final Map<String, String> tokens = new HashMap<>();                   // access token -> username
    private final Map<String, JsonObject> ports = new LinkedHashMap<>();          // port id -> Port
    private final Map<String, JsonObject> answerTypes = new LinkedHashMap<>();    // id -> AnswerType
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>(); // id -> configuration
    private final Map<String, JsonObject> vesselCalls = new LinkedHashMap<>();    // vesselCallId -> seed entry
    private final Map<String, JsonObject> reports = new LinkedHashMap<>();        // report id -> full document
    private final Map<String, String> reportVesselCall = new HashMap<>();         // report id -> vesselCallId
    private final Map<String, JsonObject> photos = new LinkedHashMap<>();         // id -> Attachment with content
    private final Map<String, JsonObject> attachments = new LinkedHashMap<>();    // id -> Attachment with content
    private final JsonArray requestBin = new JsonArray();
    private final Map<String, Integer> lastIds = new HashMap<>();                 // id prefix -> last number

    private StandInBackend(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 on a free port, with the state loaded from the seed. */
    public static StandInBackend start() throws IOException {
        return new StandInBackend(0);
    }

    /** The base URL, e.g. "http://127.0.0.1:41234", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts on the port in args[0] (a free one if absent), prints the URL and keeps running. */
    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = StandInBackend.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "username"), e.getAsJsonObject());
        }
        putAllById(seed.getAsJsonArray("ports"), ports);
        putAllById(seed.getAsJsonArray("answerTypes"), answerTypes);
        putAllById(seed.getAsJsonArray("configurations"), configurations);
        putAllById(seed.getAsJsonArray("photos"), photos);
        putAllById(seed.getAsJsonArray("attachments"), attachments);
        for (JsonElement e : seed.getAsJsonArray("vesselCalls")) {
            JsonObject call = e.getAsJsonObject();
            vesselCalls.put(str(call.getAsJsonObject("vesselSummaryInfo"), "vesselCallId"), call);
        }
        for (JsonElement e : seed.getAsJsonArray("reports")) {
            JsonObject report = reportFromSeed(e.getAsJsonObject());
            reports.put(str(report, "id"), report);
            reportVesselCall.put(str(report, "id"), str(e.getAsJsonObject(), "vesselCallId"));
        }
    }

    private void putAllById(JsonArray array, Map<String, JsonObject> into) {
        for (JsonElement e : array) {
            String id = str(e.getAsJsonObject(), "id");
            into.put(id, e.getAsJsonObject());
            noteId(id);
        }
    }

    /** Builds the full report document of a seed report from its configuration and the stores. */
    private JsonObject reportFromSeed(JsonObject s) {
        JsonObject cfg = need(configurations, str(s, "configurationId"));
        need(vesselCalls, str(s, "vesselCallId"));
        JsonObject doc = new JsonObject();
        doc.addProperty("id", str(s, "id"));
        doc.addProperty("versionNumber", s.get("versionNumber").getAsInt());
        doc.addProperty("versionDate", str(s, "versionDate"));
        doc.add("process", process(str(s, "vesselCallId")));
        doc.addProperty("fromIntegration", false);
        doc.add("attachments", new JsonArray());
        doc.add("inspectionReportConfiguration", configurationRef(cfg));
        doc.addProperty("inspectionDate", str(s, "inspectionDate"));
        doc.addProperty("latitude", str(s, "latitude"));
        doc.addProperty("longitude", str(s, "longitude"));
        JsonArray areas = new JsonArray();
        for (JsonElement ae : s.getAsJsonArray("areas")) {
            JsonObject sa = ae.getAsJsonObject();
            JsonObject cfgArea = configurationArea(cfg, str(sa, "inspectionAreaId"));
            JsonObject area = new JsonObject();
            area.addProperty("id", str(sa, "id"));
            area.add("inspectionArea", areaRef(cfgArea));
            JsonArray questions = new JsonArray();
            for (JsonElement qe : sa.getAsJsonArray("questions")) {
                JsonObject sq = qe.getAsJsonObject();
                JsonObject q = new JsonObject();
                q.addProperty("id", str(sq, "id"));
                q.add("inspectionAreaQuestion", questionRef(configurationQuestion(cfgArea, str(sq, "questionId"))));
                String answerId = str(sq, "answerId");
                q.add("answer", answerId == null ? JsonNull.INSTANCE : need(answerTypes, answerId).deepCopy());
                q.addProperty("observations", str(sq, "observations"));
                JsonArray ph = new JsonArray();
                for (JsonElement pid : sq.getAsJsonArray("photoIds")) {
                    ph.add(withoutContent(need(photos, pid.getAsString())));
                }
                q.add("photos", ph);
                questions.add(q);
                noteId(str(sq, "id"));
            }
            area.add("inspectionReportAreaQuestions", questions);
            areas.add(area);
            noteId(str(sa, "id"));
        }
        doc.add("inspectionReportAreas", areas);
        noteId(str(s, "id"));
        return doc;
    }

    private static JsonObject need(Map<String, JsonObject> map, String id) {
        JsonObject o = map.get(id);
        if (o == null) {
            throw new IllegalStateException("seed: unknown id " + id);
        }
        return o;
    }

    private static JsonObject configurationArea(JsonObject cfg, String areaId) {
        for (JsonElement e : cfg.getAsJsonArray("areas")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(areaId)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("seed: unknown area " + areaId);
    }

    private static JsonObject configurationQuestion(JsonObject area, String questionId) {
        for (JsonElement e : area.getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("seed: unknown question " + questionId);
    }

    // ------------------------------------------------------------------ derived shapes

    private static JsonObject process(String vesselCallId) {
        JsonObject p = new JsonObject();
        p.addProperty("id", vesselCallId);
        return p;
    }

    private static JsonObject configurationRef(JsonObject cfg) {
        JsonObject c = new JsonObject();
        c.addProperty("id", str(cfg, "id"));
        c.addProperty("code", str(cfg, "code"));
        c.addProperty("name", str(cfg, "name"));
        c.add("group", cfg.get("group").deepCopy());
        return c;
    }

    private static JsonObject areaRef(JsonObject cfgArea) {
        JsonObject a = new JsonObject();
        a.addProperty("id", str(cfgArea, "id"));
        a.addProperty("name", str(cfgArea, "name"));
        return a;
    }

    private JsonObject questionRef(JsonObject cfgQuestion) {
        JsonObject q = new JsonObject();
        q.addProperty("id", str(cfgQuestion, "id"));
        q.addProperty("question", str(cfgQuestion, "question"));
        q.addProperty("information", str(cfgQuestion, "information"));
        q.addProperty("photoMandatory", cfgQuestion.get("photoMandatory").getAsBoolean());
        JsonArray atts = new JsonArray();
        for (JsonElement id : cfgQuestion.getAsJsonArray("attachmentIds")) {
            atts.add(withoutContent(need(attachments, id.getAsString())));
        }
        q.add("additionalInformationAttachments", atts);
        return q;
    }

    private static JsonObject withoutContent(JsonObject attachment) {
        JsonObject copy = attachment.deepCopy();
        copy.remove("content");
        return copy;
    }

    private List<JsonObject> reportsOf(String vesselCallId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : reports.entrySet()) {
            if (vesselCallId.equals(reportVesselCall.get(e.getKey()))) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    /** The configurations the vessel call offers that have no report on it yet. */
    private List<JsonObject> possibleConfigurations(String vesselCallId) {
        List<String> created = new ArrayList<>();
        for (JsonObject r : reportsOf(vesselCallId)) {
            created.add(str(r.getAsJsonObject("inspectionReportConfiguration"), "id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : vesselCalls.get(vesselCallId).getAsJsonArray("configurationIds")) {
            if (!created.contains(id.getAsString())) {
                list.add(configurations.get(id.getAsString()));
            }
        }
        return list;
    }

    private JsonObject vesselSummaryInfo(String vesselCallId) {
        JsonObject call = vesselCalls.get(vesselCallId);
        JsonObject info = call.getAsJsonObject("vesselSummaryInfo").deepCopy();
        info.addProperty("PortId", str(call, "portId"));
        return info;
    }

    /** A new, unsaved report for a configuration: no ids, no answers, no photos. */
    private JsonObject template(JsonObject cfg, String vesselCallId) {
        JsonObject doc = new JsonObject();
        doc.addProperty("versionNumber", 0);
        doc.add("process", process(vesselCallId));
        doc.addProperty("fromIntegration", false);
        doc.add("attachments", new JsonArray());
        doc.add("inspectionReportConfiguration", configurationRef(cfg));
        JsonArray areas = new JsonArray();
        for (JsonElement ae : cfg.getAsJsonArray("areas")) {
            JsonObject area = new JsonObject();
            area.add("inspectionArea", areaRef(ae.getAsJsonObject()));
            JsonArray questions = new JsonArray();
            for (JsonElement qe : ae.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = new JsonObject();
                q.add("inspectionAreaQuestion", questionRef(qe.getAsJsonObject()));
                q.add("answer", JsonNull.INSTANCE);
                q.add("photos", new JsonArray());
                questions.add(q);
            }
            area.add("inspectionReportAreaQuestions", questions);
            areas.add(area);
        }
        doc.add("inspectionReportAreas", areas);
        return doc;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** A status and a JSON body. */
    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by the handlers to answer with a given status and body. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Refusal(int status, JsonElement body) {
            super(null, null, false, false);
            this.reply = new Reply(status, body);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                Reply reply;
                try {
                    reply = route(ex, new String(in, StandardCharsets.UTF_8));
                } catch (Refusal r) {
                    reply = r.reply;
                }
                status = reply.status;
                out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(error("server_error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (status == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        List<String> path = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                path.add(decode(s.replace("+", "%2B")));
            }
        }
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String p = String.join("/", path);

        if (p.equals("request-bin")) {
            if (method.equals("POST")) {
                requestBin.add(parseLoosely(body));
                JsonObject o = new JsonObject();
                o.addProperty("received", requestBin.size());
                return ok(o);
            }
            if (method.equals("GET")) {
                return new Reply(200, requestBin);
            }
            return notFound();
        }
        if (p.equals("gad-services/api/openid/token") && method.equals("POST")) {
            return signIn(parseForm(body));
        }
        if (path.size() < 2 || !path.get(1).equals("api")
                || !(path.get(0).equals("md-services") || path.get(0).equals("spem-services"))) {
            return notFound();
        }
        String user = authenticatedUser(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return new Reply(401, error("unauthorized", "Missing or unknown Bearer token."));
        }
        List<String> r = path.subList(2, path.size());
        String first = r.isEmpty() ? "" : r.get(0);

        if (path.get(0).equals("md-services")) {
            if (r.size() == 1 && first.equals("lookup") && method.equals("GET")) {
                return lookup(user, query);
            }
            return notFound();
        }
        if (first.equals("inspection-planning-board") && r.size() == 2) {
            if (r.get(1).equals("items") && method.equals("POST")) {
                return vesselCallItems(parseObject(body));
            }
            if (method.equals("GET")) {
                return vesselCall(r.get(1));
            }
        }
        if (first.equals("inspection-report")) {
            if (r.size() == 1 && method.equals("POST")) {
                return createReport(parseObject(body));
            }
            if (r.size() == 1 && method.equals("PUT")) {
                return updateReport(parseObject(body));
            }
            if (r.size() == 3 && r.get(1).equals("init-all-possible") && method.equals("GET")) {
                return initAllPossible(r.get(2));
            }
            if (r.size() == 3 && r.get(1).equals("all-reports") && method.equals("GET")) {
                return allReports(r.get(2));
            }
            if (r.size() == 2 && method.equals("GET")) {
                return report(r.get(1));
            }
        }
        if (first.equals("inspection-report-area-question-photo") && method.equals("POST")) {
            if (r.size() == 1) {
                return uploadPhoto(parseObject(body));
            }
            if (r.size() == 2 && r.get(1).equals("with-content")) {
                return withContent(photos, parseArray(body));
            }
        }
        if (first.equals("additional-information-attachment") && r.size() == 2
                && r.get(1).equals("with-content") && method.equals("POST")) {
            return withContent(attachments, parseArray(body));
        }
        return notFound();
    }

    // ------------------------------------------------------------------ endpoints

    private Reply signIn(Map<String, String> form) {
        String grantType = form.get("grant_type");
        if (grantType != null && !grantType.equals("password")) {
            return new Reply(400, error("unsupported_grant_type", "Only the password grant is supported."));
        }
        JsonObject user = users.get(form.get("username"));
        if (user == null || form.get("password") == null || !form.get("password").equals(str(user, "password"))) {
            return new Reply(400, error("invalid_grant", "Utilizador e/ou password inválidos."));
        }
        String token = randomToken();
        tokens.put(token, str(user, "username"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 3600);
        o.addProperty("refresh_token", randomToken());
        o.addProperty("scope", form.getOrDefault("scope", "openid"));
        return new Reply(200, o);
    }

    private String authenticatedUser(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return tokens.get(authorization.substring(7).trim());
    }

    private Reply lookup(String username, Map<String, String> query) {
        String domain = query.get("domain");
        JsonArray result = new JsonArray();
        if ("UserPorts".equals(domain)) {
            for (JsonElement id : users.get(username).getAsJsonArray("portIds")) {
                JsonObject port = ports.get(id.getAsString());
                if (port != null) {
                    result.add(port.deepCopy());
                }
            }
        } else if ("Lov".equals(domain) && "InspectionAreaQuestionAnswerType".equals(query.get("lovType"))) {
            for (JsonObject type : answerTypes.values()) {
                result.add(type.deepCopy());
            }
        } else {
            return new Reply(400, alerts("Lookup desconhecido: domain=" + domain));
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return ok(o);
    }

    private Reply vesselCallItems(JsonObject filter) {
        String portId = str(filter, "portId");
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> e : vesselCalls.entrySet()) {
            if (str(e.getValue(), "portId").equals(portId)) {
                JsonObject item = new JsonObject();
                item.add("vesselSummaryInfo", vesselSummaryInfo(e.getKey()));
                items.add(item);
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return data(page);
    }

    private Reply vesselCall(String vesselCallId) {
        requireVesselCall(vesselCallId);
        JsonArray summaries = new JsonArray();
        for (JsonObject report : reportsOf(vesselCallId)) {
            JsonObject cfg = report.getAsJsonObject("inspectionReportConfiguration");
            JsonObject s = new JsonObject();
            s.addProperty("id", str(report, "id"));
            s.addProperty("name", str(cfg, "name"));
            s.add("group", cfg.get("group"));
            s.addProperty("inspectionDate", str(report, "inspectionDate"));
            summaries.add(s);
        }
        JsonArray possible = new JsonArray();
        for (JsonObject cfg : possibleConfigurations(vesselCallId)) {
            JsonObject c = new JsonObject();
            c.addProperty("id", str(cfg, "id"));
            c.addProperty("code", str(cfg, "code"));
            c.addProperty("description", str(cfg, "name"));
            possible.add(c);
        }
        JsonObject d = new JsonObject();
        d.addProperty("vesselCallId", vesselCallId);
        d.add("vesselSummaryInfo", vesselSummaryInfo(vesselCallId));
        d.add("inspectionReports", summaries);
        d.add("possibleReportCreations", possible);
        return data(d);
    }

    private Reply initAllPossible(String vesselCallId) {
        requireVesselCall(vesselCallId);
        JsonArray list = new JsonArray();
        for (JsonObject cfg : possibleConfigurations(vesselCallId)) {
            list.add(template(cfg, vesselCallId));
        }
        return data(list);
    }

    private Reply allReports(String vesselCallId) {
        requireVesselCall(vesselCallId);
        JsonArray list = new JsonArray();
        for (JsonObject report : reportsOf(vesselCallId)) {
            list.add(report);
        }
        return data(list);
    }

    private Reply report(String id) {
        JsonObject report = reports.get(id);
        if (report == null) {
            return new Reply(404, alerts("Relatório não encontrado: " + id));
        }
        return data(report);
    }

    private Reply createReport(JsonObject doc) {
        JsonObject process = object(doc, "process");
        String vesselCallId = process == null ? null : str(process, "id");
        if (vesselCallId == null || !vesselCalls.containsKey(vesselCallId)) {
            return new Reply(400, alerts("Escala desconhecida: " + vesselCallId));
        }
        JsonObject cfgRef = object(doc, "inspectionReportConfiguration");
        JsonObject cfg = cfgRef == null ? null : configurations.get(str(cfgRef, "id"));
        if (cfg == null) {
            return new Reply(400, alerts("Configuração de relatório desconhecida."));
        }
        String id = nextId("RPT");
        doc.addProperty("id", id);
        doc.addProperty("versionNumber", 1);
        doc.addProperty("versionDate", now());
        doc.add("inspectionReportConfiguration", configurationRef(cfg));
        if (!isDate(str(doc, "inspectionDate"))) {
            doc.addProperty("inspectionDate", LocalDate.now(ZoneOffset.UTC) + "T00:00:00Z");
        }
        normaliseAreas(doc, true);
        reports.put(id, doc);
        reportVesselCall.put(id, vesselCallId);
        return data(doc);
    }

    private Reply updateReport(JsonObject doc) {
        String id = str(doc, "id");
        JsonObject stored = id == null ? null : reports.get(id);
        if (stored == null) {
            return new Reply(404, alerts("Relatório não encontrado: " + id));
        }
        int current = stored.get("versionNumber").getAsInt();
        JsonElement sent = doc.get("versionNumber");
        boolean sameVersion;
        try {
            sameVersion = sent != null && !sent.isJsonNull() && sent.getAsInt() == current;
        } catch (RuntimeException e) {
            sameVersion = false;
        }
        if (!sameVersion) {
            return new Reply(400, alerts(STALE_VERSION_MESSAGE));
        }
        doc.addProperty("versionNumber", current + 1);
        doc.addProperty("versionDate", now());
        JsonObject process = object(doc, "process");
        if (process == null || !reportVesselCall.get(id).equals(str(process, "id"))) {
            doc.add("process", stored.get("process"));
        }
        doc.add("inspectionReportConfiguration", stored.get("inspectionReportConfiguration"));
        if (!isDate(str(doc, "inspectionDate"))) {
            doc.add("inspectionDate", stored.get("inspectionDate"));
        }
        normaliseAreas(doc, false);
        reports.put(id, doc);
        return data(doc);
    }

    /**
     * Keeps the areas and questions in the order received, makes their lists and every photos
     * list arrays, and gives ids: new ones to all (create) or only to those without one (update).
     */
    private void normaliseAreas(JsonObject doc, boolean newIds) {
        JsonArray areas = array(doc, "inspectionReportAreas");
        for (JsonElement ae : areas) {
            if (!ae.isJsonObject()) {
                continue;
            }
            JsonObject area = ae.getAsJsonObject();
            if (newIds || str(area, "id") == null) {
                area.addProperty("id", nextId("RA"));
            }
            for (JsonElement qe : array(area, "inspectionReportAreaQuestions")) {
                if (!qe.isJsonObject()) {
                    continue;
                }
                JsonObject q = qe.getAsJsonObject();
                if (newIds || str(q, "id") == null) {
                    q.addProperty("id", nextId("RQ"));
                }
                array(q, "photos");
            }
        }
    }

    private Reply uploadPhoto(JsonObject attachment) {
        String content = str(attachment, "content");
        byte[] bytes;
        try {
            bytes = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return new Reply(400, alerts("Conteúdo da fotografia inválido."));
        }
        if (bytes.length == 0) {
            return new Reply(400, alerts("Fotografia sem conteúdo."));
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", nextId("PH"));
        stored.addProperty("filename", str(attachment, "filename"));
        stored.addProperty("contentType", str(attachment, "contentType"));
        stored.addProperty("versionNumber", 1);
        stored.addProperty("versionDate", now());
        stored.addProperty("content", Base64.getEncoder().encodeToString(bytes));
        photos.put(str(stored, "id"), stored);
        return data(withoutContent(stored));
    }

    private Reply withContent(Map<String, JsonObject> store, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject found = id.isJsonPrimitive() ? store.get(id.getAsString()) : null;
            if (found != null) {
                list.add(found);
            }
        }
        return data(list);
    }

    private void requireVesselCall(String vesselCallId) {
        if (!vesselCalls.containsKey(vesselCallId)) {
            throw new Refusal(404, alerts("Escala desconhecida: " + vesselCallId));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return ok(o);
    }

    private static Reply notFound() {
        return new Reply(404, error("not_found", "No such endpoint."));
    }

    private static JsonObject error(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }

    /** The error body the app parses: {"alerts":[{"message": ...}]}. */
    private static JsonObject alerts(String message) {
        JsonObject alert = new JsonObject();
        alert.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(alert);
        JsonObject o = new JsonObject();
        o.add("alerts", list);
        return o;
    }

    /** Parses one strict JSON document, or refuses the request with 400. */
    private static JsonElement parse(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(false);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("trailing data");
            }
            return e;
        } catch (IOException | RuntimeException e) {
            throw new Refusal(400, alerts("Pedido inválido: o corpo não é JSON válido."));
        }
    }

    private static JsonObject parseObject(String text) {
        JsonElement e = parse(text);
        if (!e.isJsonObject()) {
            throw new Refusal(400, alerts("Pedido inválido: é esperado um objeto JSON."));
        }
        return e.getAsJsonObject();
    }

    private static JsonArray parseArray(String text) {
        JsonElement e = parse(text);
        if (!e.isJsonArray()) {
            throw new Refusal(400, alerts("Pedido inválido: é esperada uma lista JSON."));
        }
        return e.getAsJsonArray();
    }

    /** The log bin keeps what it gets: parsed JSON, or the raw text when it is not JSON. */
    private static JsonElement parseLoosely(String text) {
        try {
            return parse(text);
        } catch (Refusal r) {
            return new JsonPrimitive(text);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, error("invalid_request", "Bad URL encoding."));
        }
    }

    /** A string member, or null when absent, null or not a primitive. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array member, replaced by an empty array when absent or not an array. */
    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray empty = new JsonArray();
            o.add(key, empty);
            return empty;
        }
        return e.getAsJsonArray();
    }

    private static boolean isDate(String s) {
        return s != null && s.length() >= 10 && s.substring(0, 10).matches("\\d{4}-\\d{2}-\\d{2}");
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Records an id of the form PREFIX-n so that new ids continue after it. */
    private void noteId(String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        if (dash > 0) {
            try {
                lastIds.merge(id.substring(0, dash), Integer.parseInt(id.substring(dash + 1)), Math::max);
            } catch (NumberFormatException ignored) {
                // not a numbered id (e.g. CFG-SEC)
            }
        }
    }

    private String nextId(String prefix) {
        int n = lastIds.merge(prefix, 1, Integer::sum);
        return prefix + "-" + n;
    }
}
