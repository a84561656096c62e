// Stand-in for the app's backend (api.example / rewards.example): a loopback HTTP server answering every
// endpoint the app posts to, with data from stubserver/*.json and one user's balance kept in memory.
package stubserver;

import com.appbox.baseutils.AesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Answers with the envelope {"code":1,"message":..,"data":{..}}; code -1 for missing or undecryptable
 * business_data, 0 for a refused operation, -404 from game/get_question once every question is solved.
 * Media URLs are made absolute with the request's Host, so they point back at this server.
 */
public class StubServer {
    static final int COIN_RATE = 10000;
    static final int TARGET_COUNT = 5;

    private final JsonArray videos = load("videos.json").getAsJsonArray();
    private final JsonArray questions = load("questions.json").getAsJsonArray();
    private final JsonObject config = load("config.json").getAsJsonObject();
    private final Random random = new Random();
    private HttpServer server;

    // the one user's state
    private long coins;
    private long cashFen;
    private int streak;
    private int answered;
    private int rightSinceWithdraw;
    private int luckCount;
    private final Set<String> solved = new HashSet<>();
    private final Set<String> questionnaires = new HashSet<>();
    private String token = "";
    private int videoCursor;
    private int questionCursor;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: StubServer PORT */
    public static void main(String[] args) throws IOException {
        new StubServer().start(Integer.parseInt(args[0]));
    }

    private static JsonElement load(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(ex.getRequestBody());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonObject reply;
        int status = 200;
        try {
            reply = dispatch(ex.getRequestURI().getPath(), form, base);
        } catch (BadRequest e) {
            reply = envelope(-1, e.getMessage(), null);
        }
        if (reply == null) {
            status = 404;
            reply = envelope(-1, "not found", null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject dispatch(String path, Map<String, String> form, String base) throws BadRequest {
        switch (path) {
            case "/config": return ok(obj("first_task", config.get("first_task"),
                    "guide_news_img", config.get("guide_news_img"), "config_data", config.get("config_data")));
            case "/behaviors/config": {
                JsonObject data = config.getAsJsonObject("behaviors").deepCopy();
                // The end text appears once every question has been solved.
                data.addProperty("end_text", allSolved() ? "恭喜你，已答完全部题目！" : "");
                return ok(data);
            }
            case "/agreement_force": return ok(new JsonObject());
            case "/pass_rup": return ok(obj("activate", answered > 0));
            case "/game/get_video_source": return videoSource(base);
            case "/game/get_question": return question(businessData(form), base);
            case "/game/submit_answer": return submitAnswer(businessData(form));
            case "/reward/lucky_day_info": return luckyDayInfo();
            case "/behaviors/answer_summit": return answerSummit(businessData(form));
            case "/behaviors/gold_coin_exchange": return coinExchange(form.get("amount"));
            case "/reward/lucky_draw_info": return ok(obj("info", config.get("lottery")));
            case "/reward/lucky_draw": return luckyDraw(businessData(form));
            case "/tasks/ad_reward": return adReward(businessData(form));
            case "/user/info": return userInfo();
            case "/user/wx_login": return wxLogin(businessData(form));
            case "/user/withdraw": return withdraw(businessData(form));
            default: return null;
        }
    }

    /** The next three videos of the list, round robin, each carrying its question's answers. */
    private JsonObject videoSource(String base) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject v = videos.get(videoCursor++ % videos.size()).getAsJsonObject();
            JsonObject q = findQuestion(v.get("question_id").getAsString());
            JsonObject item = obj("vid", v.get("vid").getAsString(), "play_url", base + v.get("play_url").getAsString(),
                    "question", q.get("question").getAsString(), "subject_name", name(q, "right"));
            item.add("error_answer", errorAnswers(q));
            list.add(item);
        }
        return ok(obj("video_list", list));
    }

    /** is_relive "1" asks the given question again; a vid asks its video's question; else the next unsolved one. */
    private JsonObject question(JsonObject bd, String base) {
        if (allSolved()) {
            return envelope(-404, "题目已全部答完", null);
        }
        JsonObject q = null;
        if ("1".equals(str(bd, "is_relive"))) {
            q = findQuestion(str(bd, "question_id"));
        }
        JsonObject video = q == null ? null : videoOf(q);
        for (JsonElement v : videos) {
            if (q == null && v.getAsJsonObject().get("vid").getAsString().equals(str(bd, "vid"))) {
                video = v.getAsJsonObject();
                q = findQuestion(video.get("question_id").getAsString());
            }
        }
        while (q == null) {
            JsonObject c = questions.get(questionCursor++ % questions.size()).getAsJsonObject();
            if (!solved.contains(c.get("question_id").getAsString())) {
                q = c;
                video = videoOf(c);
            }
        }
        int index = videos.asList().indexOf(video);
        String qid = q.get("question_id").getAsString();
        JsonObject subject = obj("_id", q.getAsJsonObject("right").get("id").getAsString(),
                "question", q.get("question").getAsString(), "subject_name", name(q, "right"),
                "play_url", base + video.get("play_url").getAsString());
        subject.add("error_answer", errorAnswers(q));
        JsonObject data = obj("question_id", qid, "music_id", q.get("music_id").getAsString(),
                "game_level", solved.size() + 1, "total_game_count", answered, "continuous_win", "" + streak,
                "can_luck", canLuck(), "show_novice_extract", answered == 0 ? 1 : 0,
                "force_video", q.get("force_video").getAsInt(), "force_toast_msg", "看完视频即可继续答题",
                "gamer", yuan(q.get("reward_fen").getAsLong() * 2),
                "cover_url", base + video.get("cover_url").getAsString(),
                "next_url", base + videos.get((index + 1) % videos.size()).getAsJsonObject().get("play_url").getAsString());
        data.add("day_icon", dayIcon());
        data.add("bzsp_icon", obj("bzsp", q.get("bzsp").getAsInt(), "title", "宝藏视频"));
        data.add("scroll_msg_list", config.get("barrage"));
        data.add("force_video_scroll_msg", config.getAsJsonArray("barrage").get(0));
        data.add("subject_info", subject);
        return ok(data);
    }

    /** Checks answer_id against the question's right answer; a right one pays the question's reward. */
    private JsonObject submitAnswer(JsonObject bd) throws BadRequest {
        JsonObject q = findQuestion(str(bd, "question_id"));
        String answerId = str(bd, "answer_id");
        if (q == null || answerId == null) {
            throw new BadRequest("题目不存在");
        }
        String qid = q.get("question_id").getAsString();
        boolean right = answerId.equals(q.getAsJsonObject("right").get("id").getAsString());
        answered++;
        long rewardFen = 0;
        int dialogType = 1;
        if (right) {
            streak++;
            solved.add(qid);
            rightSinceWithdraw++;
            rewardFen = q.get("reward_fen").getAsLong();
            cashFen += rewardFen;
            if (rightSinceWithdraw == TARGET_COUNT) {
                dialogType = 3;
            } else if (streak == 3 && !questionnaires.contains("config")) {
                dialogType = 4;
            }
        } else {
            streak = 0;
        }
        String rewardText = "+" + yuan(rewardFen) + "元";
        JsonObject data = obj("is_right", right ? 1 : 0, "game_level", solved.size() + 1, "question_id", qid,
                "music_id", q.get("music_id").getAsString(), "reward", yuan(rewardFen), "continuous_win", "" + streak,
                "next_extract", "" + Math.max(0, TARGET_COUNT - rightSinceWithdraw),
                "desc", right ? "答对奖励" : "答错了", "force_toast_msg", "看视频可复活");
        data.add("dialog_info", obj("dialogType", dialogType, "strTitleInfo", rewardText, "strMessageInfo", rewardText,
                "reward_type", "cash", "force_video", 0, "is_chapter", solved.size() % 5 == 0 && right ? 1 : 0));
        data.getAsJsonObject("dialog_info").add("pBtnsInfo", obj("descs", right ? "领取奖励" : "下一题"));
        data.add("level_info", obj("current_level", solved.size() + 1,
                "current_advance", "" + (solved.size() % 5) * 20, "level_desc", "每答对5题升一级"));
        data.add("submit_tips", obj("tips", "再答对" + Math.max(0, TARGET_COUNT - rightSinceWithdraw) + "题可提现",
                "advance", Math.min(100.0, rightSinceWithdraw * 100.0 / TARGET_COUNT), "desc", "提现进度"));
        data.add("ad_reward_info", obj("ad_type", right ? "answer_double" : "answer_relive", "task_order_num", "" + answered,
                "task_level", "" + (solved.size() + 1), "question_id", qid));
        data.add("day_icon", dayIcon());
        return ok(data);
    }

    private JsonObject luckyDayInfo() {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            days.add(obj("day", "第" + day + "天", "desc", "答对" + day * 3 + "题", "status", solved.size() >= day * 3 ? 1 : 0));
        }
        return ok(obj("top_desc", "已答对<font color='#FFD800'>" + solved.size() + "</font>题", "day_list", days));
    }

    /** A questionnaire is taken once per source; the task one pays 500 coins. */
    private JsonObject answerSummit(JsonObject bd) throws BadRequest {
        String source = str(bd, "source");
        String answers = str(bd, "answer_list");
        if (source == null || answers == null || JsonParser.parseString(answers).getAsJsonArray().isEmpty()) {
            throw new BadRequest("问卷不完整");
        }
        if (!questionnaires.add(source)) {
            return envelope(0, "问卷已提交", null);
        }
        if ("task".equals(source)) {
            coins += 500;
            return ok(obj("reward", "500", "reward_type", "gold"));
        }
        return ok(new JsonObject());
    }

    private JsonObject coinExchange(String amountText) {
        long amount = amountText == null || !amountText.matches("\\d+") ? 0 : Long.parseLong(amountText);
        if (amount <= 0 || amount > coins) {
            return envelope(0, "金币不足", null);
        }
        coins -= amount;
        cashFen += amount * 100 / COIN_RATE;
        return ok(obj("coin", coins, "cash", cashFen / 100.0));
    }

    /** Draws one of the slots (rotary_index counts from 1) and pays it. */
    private JsonObject luckyDraw(JsonObject bd) throws BadRequest {
        String level = str(bd, "level");
        if (level == null || !level.matches("\\d+")) {
            throw new BadRequest("抽奖参数错误");
        }
        if (canLuck() == 0) {
            return envelope(0, "答对3题即可抽奖", null);
        }
        JsonArray slots = config.getAsJsonArray("lottery");
        int index = random.nextInt(slots.size());
        JsonObject slot = slots.get(index).getAsJsonObject();
        String type = slot.get("type").getAsString();
        String reward = slot.get("reward").getAsString();
        if (type.equals("gold")) {
            coins += Long.parseLong(reward);
        } else if (!type.equals("thanks")) {
            cashFen += Math.round(Double.parseDouble(reward) * 100);
        }
        luckCount++;
        return ok(obj("rotary_index", index + 1, "next_level", Integer.parseInt(level) + 1, "tx_type", type, "reward", reward));
    }

    /** Pays 0.10 yuan plus cpm/10 fen for a watched reward video. */
    private JsonObject adReward(JsonObject bd) throws BadRequest {
        String adType = str(bd, "ad_type");
        String cpm = str(bd, "cpm");
        if (adType == null || cpm == null || !cpm.matches("\\d+")) {
            throw new BadRequest("奖励参数错误");
        }
        long fen = 10 + Long.parseLong(cpm) / 10;
        cashFen += fen;
        String text = "+" + yuan(fen) + "元";
        JsonObject data = obj("ad_reward", yuan(fen), "reward", yuan(fen), "desc", "看视频奖励", "question_id", str(bd, "question_id"));
        data.add("dialog_info", obj("dialogType", 1, "strTitleInfo", text, "strMessageInfo", text, "reward_type", "cash"));
        return ok(data);
    }

    private JsonObject userInfo() {
        boolean logged = !token.isEmpty();
        return ok(obj("status", logged ? 1 : 0, "token", token, "user_id", logged ? "10001" : "", "gender", "",
                "head_url", "", "level", solved.size() / 5 + 1, "cash", cashFen / 100.0, "coin", coins, "coin_rate", COIN_RATE,
                "tip_text", "", "can_luck", canLuck(), "luck_state", 0, "target_count", TARGET_COUNT,
                "current_count", Math.min(rightSinceWithdraw, TARGET_COUNT), "luck_count", luckCount, "cash_amount", 0.3));
    }

    private JsonObject wxLogin(JsonObject bd) throws BadRequest {
        String code = str(bd, "code");
        if (code == null || code.isEmpty()) {
            throw new BadRequest("登录失败");
        }
        token = UUID.randomUUID().toString();
        return ok(obj("token", token));
    }

    private JsonObject withdraw(JsonObject bd) throws BadRequest {
        String amount = str(bd, "amount");
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?")) {
            throw new BadRequest("提现金额错误");
        }
        long fen = Math.round(Double.parseDouble(amount) * 100);
        if (fen <= 0 || fen > cashFen) {
            return envelope(0, "余额不足", null);
        }
        cashFen -= fen;
        rightSinceWithdraw = 0;
        int next = solved.size() + 1 + TARGET_COUNT;
        return ok(obj("cash_num", fen / 100.0, "title", "成功提现" + yuan(fen) + "元",
                "content", "答到第" + next + "关可再次提现", "next_level", next));
    }

    // ---- helpers

    private boolean allSolved() {
        return solved.size() == questions.size();
    }

    private int canLuck() {
        return solved.size() >= 3 ? 1 : 0;
    }

    private JsonObject dayIcon() {
        return obj("bottom_desc", canLuck() == 1 ? "去抽奖" : "答对3题抽奖", "icon_status", canLuck());
    }

    private JsonObject findQuestion(String id) {
        for (JsonElement q : questions) {
            if (q.getAsJsonObject().get("question_id").getAsString().equals(id)) {
                return q.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject videoOf(JsonObject q) {
        for (JsonElement v : videos) {
            if (v.getAsJsonObject().get("question_id").equals(q.get("question_id"))) {
                return v.getAsJsonObject();
            }
        }
        return videos.get(0).getAsJsonObject();
    }

    private static String name(JsonObject q, String which) {
        return q.getAsJsonObject(which).get("name").getAsString();
    }

    private static JsonArray errorAnswers(JsonObject q) {
        JsonArray list = new JsonArray();
        list.add(obj("answer_id", q.getAsJsonObject("wrong").get("id").getAsString(), "answer_name", name(q, "wrong"), "wrong_mask", 0));
        return list;
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** business_data as a JSON object: AES text, or plain JSON when the app runs unencrypted. */
    private static JsonObject businessData(Map<String, String> form) throws BadRequest {
        String raw = form.get("business_data");
        try {
            String json = raw.trim().startsWith("{") ? raw : AesUtils.decrypt(raw);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            throw new BadRequest("参数错误");
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        return envelope(1, "success", data);
    }

    private static JsonObject envelope(int code, String message, JsonObject data) {
        JsonObject o = obj("code", code, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static class BadRequest extends Exception {
        BadRequest(String message) { super(message); }
    }
}
