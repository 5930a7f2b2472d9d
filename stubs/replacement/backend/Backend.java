package replacement.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

import static replacement.backend.Json.obj;

/**
 * The work of the rewards/ads backend replacement (see BackendServer): members, sessions, coins and gems, offers
 * and installs, gigs, affiliates, lucky draws, web pages, the lock screen's lists. Seeded from backend-data.json;
 * every answer is built from the request and the state it has changed.
 */
final class Backend {
    static final class Req {
        String method, host, path, remote, agent, body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        String p(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    static final class Reply {
        final int status;
        final String type, body;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] bytes;   // a file's body (the self-update APK), sent as it is

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Member {
        int id;
        Integer referrer;
        String fbId, phone, email, name, inviteCode, country, lastCashout = "";
        long coins, gems, earned, joined, lastFreeGem, doubleUntil, doubleDay = -1, lockDay, lockCoins;
        final Map<String, Long> issued = new HashMap<>();
        final Set<String> doneGigs = new HashSet<>(), skippedGigs = new HashSet<>(), onceRewards = new HashSet<>();
        final List<String> wins = new ArrayList<>();
        final List<Map<String, Object>> referrals = new ArrayList<>();
    }

    static final class Install {
        String sid, udid, status = "offered";
        Map<String, Object> ad;
        Integer member;
        long installedAt, completedAt;
        final Set<Long> days = new HashSet<>();
        boolean gemClaimed, postback;
    }

    static final class Draw {
        Map<String, Object> seed;
        long endsAt;
        final Map<Integer, Integer> tickets = new LinkedHashMap<>();
        final List<String> winners = new ArrayList<>();
    }

    private static final String REWARDS = "https://app.rewards.example/";
    private final Map<String, Object> seed, rules;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>(), devices = new HashMap<>(), spinTokens = new HashMap<>();
    /** Client address and user agent of each signed-in device: the app's hosts differ, and host-only cookies don't cross them. */
    private final Map<String, Integer> clients = new HashMap<>();
    private final Map<String, Install> installs = new LinkedHashMap<>();
    private final Map<String, Set<String>> skippedAds = new HashMap<>();
    private final Map<Object, Draw> draws = new LinkedHashMap<>();
    private final Map<String, String> appKeys = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<String> log = new ArrayList<>();
    private int nextId = 1001, adCursor;

    @SuppressWarnings("unchecked")
    Backend(String data) {
        seed = (Map<String, Object>) Json.parse(data);
        rules = map(seed.get("rules"));
        for (Object d : list("draws")) {
            Draw draw = new Draw();
            draw.seed = map(d);
            draw.endsAt = now() + seconds(draw.seed.get("hours"));
            draws.put(String.valueOf(num(draw.seed.get("pid"))), draw);
        }
    }

    // ---- routing ----

    synchronized Reply handle(Req r) {
        if (r.host.equals("query.yahooapis.com")) return WeatherQuery.answer(r);   // the weather service (WeatherProvider)
        String[] seg = Arrays.stream(r.path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        String site = r.host.contains("adserver") || r.host.contains("adtest") || r.host.contains("testserver") ? "adserver"
                : r.host.startsWith("samples.") || r.host.startsWith("files.") ? "files" : "site";
        int k = 0;
        if (site.equals("site") && seg.length > 0 && Set.of("ads", "rewards", "portal", "app").contains(seg[0])) k = 1;
        String ep = seg.length > k ? seg[k] : r.p("act") != null ? r.p("act") : "root";
        Member m = who(r);
        Reply reply;
        if (site.equals("files")) {
            reply = files(r, seg.length > 0 ? seg[0] : "", m);
        } else if (site.equals("adserver")) {
            reply = adServer(r, ep);
        } else if ("verify_purchase".equals(r.p("op")) || ep.equals("iap")) {
            reply = json(obj("success", false, "message", "not paid"));   // no billing here: never paid
        } else {
            switch (ep) {
                case "register": reply = account(r, m); break;
                case "profile": reply = r.host.contains("rewards") || r.host.contains("portal") || r.path.contains("/rewards/")
                        ? rewardsProfile(r, m) : profileApi(r, m); break;
                case "get_ad": reply = json(ads(r, m)); break;
                case "click": reply = click(r, m); break;
                case "notice": reply = notice(r); break;
                case "tasks": reply = tasks(r, m); break;
                case "task": reply = task(r, m); break;
                case "affiliates": case "mooplay_affiliates": case "redirect": reply = affiliates(r, m, ep); break;
                case "update": reply = update(r, m); break;
                case "lockscreen_search": reply = search(r, m); break;
                case "redeem_draws": case "redeem_draw": reply = draws(r, m); break;
                case "cashout": reply = cashout(r, m); break;
                case "wheel": reply = wheel(r, m); break;
                default: reply = pages(r, m, ep);
            }
        }
        // a member known by id or device gets a session cookie on this host too
        if (m != null && !Integer.valueOf(m.id).equals(sessions.get(r.cookies.get("msid"))) && !reply.headers.containsKey("Set-Cookie")) {
            reply.headers.put("Set-Cookie", session(m));
        }
        return reply;
    }

    /** The member a request comes from: its session cookie, else the member id or a device id it carries. */
    private Member who(Req r) {
        Integer id = sessions.get(r.cookies.get("msid"));
        if (id == null && r.p("mid") != null && r.p("mid").matches("\\d+")) id = Integer.valueOf(r.p("mid"));
        for (String key : new String[]{"udid", "did", "imei"}) {
            if (id == null && r.p(key) != null) id = devices.get(r.p(key));
        }
        if (id == null) id = clients.get(r.remote + " " + r.agent);
        return id == null ? null : members.get(id);
    }

    private String session(Member m) {
        String token = token(24);
        sessions.put(token, m.id);
        return "msid=" + token + "; Path=/";
    }

    // ---- members: login, registration, invite codes, logout ----

    private Reply account(Req r, Member current) {
        String op = String.valueOf(r.p("op"));
        if (op.equals("civ")) {
            Member inviter = byInvite(r.p("ivc"));
            if (inviter == null) return json(obj("success", false, "message", "Invite code not found"));
            return json(obj("success", true, "message", inviter.name + " invited you: " + num(rules.get("invite_coin"))
                    + " coins after sign-up", "fullname", inviter.name, "avatar", avatar(inviter), "coin", num(rules.get("invite_coin"))));
        }
        if (op.equals("cig")) {
            boolean top = list("top_tier").contains(String.valueOf(r.p("cc")).toUpperCase());
            return json(obj("success", top, "message", top ? "Top tier country" : "Standard country"));
        }
        if (op.equals("lo")) {
            Integer id = current == null ? null : current.id;
            sessions.values().removeIf(v -> v.equals(id));
            devices.values().removeIf(v -> v.equals(id));
            clients.values().removeIf(v -> v.equals(id));
            return reply(json(obj("success", true, "message", "Logged out")), "msid=; Path=/; Max-Age=0");
        }
        boolean phone = "accountkit".equals(r.p("sty")) || "ak".equals(r.p("rt"));
        String sid = r.p("sid");
        if (list("banned").contains(phone ? r.p("phn") : sid)) {   // accounts the seed data lists as banned
            return json(obj("success", false, "id", 0, "banned", true, "message", "Banned", "reason", obj("em", "This account is banned")));
        }
        Member m = null;
        for (Member x : members.values()) {
            if (phone ? r.p("phn") != null && r.p("phn").equals(x.phone) : sid != null && sid.equals(x.fbId)) m = x;
        }
        if (op.equals("cr")) {
            if (m == null) return json(obj("success", false, "id", 0, "banned", false, "message", "Not registered"));
        } else if (op.equals("reg")) {
            if (m == null) {
                if (sid == null && !phone) return json(failure("Missing account id"));
                if (r.p("em") != null && !r.p("em").contains("@")) return json(failure("Email is not valid"));
                Member inviter = r.p("ivc") == null ? null : byInvite(r.p("ivc"));
                if (r.p("ivc") != null && inviter == null) return json(failure("Invite code is not valid"));
                m = new Member();
                m.id = nextId++;
                m.fbId = phone ? null : sid;
                m.phone = phone ? r.p("phn") : null;
                m.name = r.p("nm") != null ? r.p("nm") : phone ? "Member " + m.id : "Member";
                m.joined = now();
                m.inviteCode = newInviteCode();
                credit(m, num(rules.get("signup_coin")), false);
                if (inviter != null) {
                    m.referrer = inviter.id;
                    credit(m, num(rules.get("invite_coin")), false);
                    credit(inviter, num(rules.get("referrer_coin")), false);
                    inviter.referrals.add(obj("r_name", m.name, "r_coin", fmt(num(rules.get("referrer_coin"))),
                            "r_date", m.joined, "timestamp", m.joined));
                }
                members.put(m.id, m);
            }
        } else {
            return json(obj("success", false, "message", "Unknown op " + op));
        }
        if (r.p("em") != null && r.p("em").contains("@") && (m.email == null || m.email.endsWith("@facebook.com"))) m.email = r.p("em");
        for (String key : new String[]{"imei", "udid"}) if (r.p(key) != null) devices.put(r.p(key), m.id);
        clients.put(r.remote + " " + r.agent, m.id);
        boolean promptEmail = m.email == null || m.email.endsWith("@facebook.com");
        return reply(json(obj("success", true, "id", m.id, "prompt_email", promptEmail, "banned", false, "message", "")), session(m));
    }

    private static Map<String, Object> failure(String why) {
        return obj("success", false, "id", 0, "banned", false, "message", why, "reason", obj("em", why));
    }

    private Member byInvite(String code) {
        for (Member x : members.values()) if (x.inviteCode.equalsIgnoreCase(String.valueOf(code))) return x;
        return null;
    }

    private String newInviteCode() {
        String code;
        do code = token(6).toUpperCase(); while (byInvite(code) != null);
        return code;
    }

    // ---- profile API (ads host): profile, coin updates, installs, install steps, email ----

    private Reply profileApi(Req r, Member m) {
        String op = String.valueOf(r.p("op"));
        switch (op) {
            case "gsl": return json(obj("success", true, "list", seed.get("install_steps")));
            case "post_new_install_data": case "open_ad": case "skip_ad": case "delete_installed_ad": return installEvent(r, m, op);
        }
        if (m == null) return json(obj("success", false, "message", "Please log in"));
        switch (op) {
            case "gui":
                if (r.p("ct") != null) m.country = r.p("ct");
                return json(obj("success", true, "message", "", "profile", profile(m)));
            case "uem":
                if (r.p("em") == null || !r.p("em").contains("@")) return json(obj("success", false, "message", "Email is not valid"));
                m.email = r.p("em");
                return json(obj("success", true, "message", "Email saved"));
            case "clo": {
                long left = lockLeft(m);
                return json(obj("success", left > 0, "message", left > 0 ? left + " lock screen coins left today" : "Daily limit reached"));
            }
            case "ude": {
                long asked = parse(r.p("ulc")), given = Math.min(Math.max(asked, 0), lockLeft(m));
                if (given <= 0) return json(obj("success", false, "message", "Daily limit reached"));
                m.lockCoins += given;
                credit(m, given, false);
                return json(obj("success", true, "message", given + " coins added", "coin", fmt(m.coins)));
            }
            case "update_member_app_list":
                return json(obj("success", true, "message", "App list saved"));
            default:
                return json(obj("success", false, "message", "Unknown op " + op));
        }
    }

    private long lockLeft(Member m) {
        if (m.lockDay != day()) {
            m.lockDay = day();
            m.lockCoins = 0;
        }
        return num(rules.get("lockscreen_daily_coin")) - m.lockCoins;
    }

    private Map<String, Object> profile(Member m) {
        long wait = Math.max(0, m.lastFreeGem + num(rules.get("gem_reset_duration")) - now());
        long installs = this.installs.values().stream().filter(i -> Integer.valueOf(m.id).equals(i.member) && i.installedAt > 0).count();
        long clicks = this.installs.values().stream().filter(i -> Integer.valueOf(m.id).equals(i.member) && !i.status.equals("offered")).count();
        long shown = this.installs.values().stream().filter(i -> Integer.valueOf(m.id).equals(i.member)).count();
        return obj("uid", m.id, "sid", m.fbId, "u_name", m.name, "u_mail", m.email, "coin", fmt(m.coins), "gems", fmt(m.gems),
                "coin_image", REWARDS + "img/coin.png", "coin_add_image", REWARDS + "img/coin_add.png",
                "u_currency", rules.get("currency"), "last_cashout", m.lastCashout,
                "lifetime_earned", rules.get("currency") + money(m.earned), "invite_code", m.inviteCode,
                "invite_url", REWARDS + "moocode/?ivc=" + m.inviteCode, "referral_gem", 1, "referral_gem_steps", 5,
                "default_referrer_coin", num(rules.get("referrer_coin")), "enable_referral_sdk", 0,
                "synevik", false, "intercom", false, "upgrade_reward", !m.onceRewards.contains("click:upgrade"),
                "is_vip", false, "is_staff", false, "gig_clutter", false, "charge_credits", 0,
                "current_vpn_click", "0", "max_vpn_click", "0", "next_vpn_click_reset", 0,
                "geo", m.country, "joined", m.joined,
                "last_free_gem", String.valueOf(m.lastFreeGem), "gem_reset_duration", wait,
                "claim_gem", REWARDS + "update/?op=claim&view=json", "videos_gem", 0, "videos_watched", m.doneGigs.size(),
                "stats", obj("installs", installs, "click", clicks, "impression", shown),
                "double_bonus_dialog", obj("countdown", Math.max(0, m.doubleUntil - now()),
                        "max_coin", num(rules.get("double_bonus_max_coin")), "available", m.doubleDay != day(),
                        "start_link", REWARDS + "update/?op=double_coin&view=json"));
    }

    // ---- offers and installs ----

    private Map<String, Object> ads(Req r, Member m) {
        Set<String> have = new HashSet<>();
        if (r.p("fkw") != null) {
            try {
                have.addAll(Arrays.asList(new String(Base64.getDecoder().decode(r.p("fkw").trim()), StandardCharsets.UTF_8).split(",")));
            } catch (IllegalArgumentException notBase64) {
                // the lock screen sends its package list in another encoding; it is left unread
            }
        }
        Set<String> skipped = skippedAds.getOrDefault(key(r, m), Set.of());
        int max = r.p("ads") == null ? 24 : (int) parse(r.p("ads"));
        List<Object> out = new ArrayList<>();
        for (Object o : list("offers")) {
            Map<String, Object> ad = map(o);
            String aid = (String) ad.get("ad_id");
            if (out.size() >= max || have.contains((String) ad.get("app_id")) || skipped.contains(aid)) continue;
            Install in = installOf(r, m, aid);
            if (in != null && !in.status.equals("offered") && !in.status.equals("clicked")) continue;
            if (in == null) {
                in = new Install();
                in.sid = token(12);
                in.ad = ad;
                in.member = m == null ? null : m.id;
                in.udid = r.p("udid");
                installs.put(in.sid, in);
            }
            out.add(adJson(in, m != null && m.doubleUntil > now() || "1".equals(r.p("dbc"))));
        }
        return obj("success", true, "message", out.isEmpty() ? "No offers right now" : "", "reason", out.isEmpty() ? "no_offer" : "", "ads", out);
    }

    private String key(Req r, Member m) {
        return m != null ? "m" + m.id : "d" + (r.p("udid") != null ? r.p("udid") : r.p("did"));
    }

    private Install installOf(Req r, Member m, String aid) {
        String udid = r.p("udid") != null ? r.p("udid") : r.p("did");
        for (Install i : installs.values()) {
            if (i.ad.get("ad_id").equals(aid) && (m != null ? Integer.valueOf(m.id).equals(i.member) : udid != null && udid.equals(i.udid))) return i;
        }
        return null;
    }

    private Map<String, Object> adJson(Install in, boolean doubled) {
        Map<String, Object> ad = in.ad;
        long days = num(ad.get("retention_days")), coin = num(ad.get("coin")) * (doubled ? 2 : 1);
        Map<String, Object> j = obj("ad_id", ad.get("ad_id"), "app_id", ad.get("app_id"), "pid", in.sid, "uniqid", ad.get("app_id"),
                "title", ad.get("title"), "icon", ad.get("icon"), "coin", fmt(coin), "campaign_name", ad.get("campaign_name"),
                "tracking_link", "https://www.ads.example/click/?aid=" + ad.get("ad_id") + "&sid=" + in.sid,
                "double_bonus", doubled, "low_performance", false, "opened", !in.days.isEmpty(),
                "timestamp", in.installedAt, "retention", days > 1, "retention_active", in.status.equals("completed") && in.days.size() < days,
                "retention_coin", num(ad.get("retention_coin")), "day_total", days, "day_left", Math.max(0, days - in.days.size()),
                "status", in.status);
        if (in.status.equals("completed") && !in.gemClaimed && num(ad.get("gem")) > 0) {
            j.put("gem_url", REWARDS + "update/?op=gem&pid=" + in.sid + "&view=json");
        }
        return j;
    }

    /** The tracking link: records the click and sends the device to the store page. */
    private Reply click(Req r, Member m) {
        Install in = installs.get(String.valueOf(r.p("sid")));
        if (in == null) return new Reply(404, "text/plain", "Unknown click");
        if (in.member == null && m != null) in.member = m.id;
        if (in.status.equals("offered")) in.status = "clicked";
        return reply(new Reply(302, "text/plain", ""), null, "Location", "market://details?id=" + in.ad.get("app_id"));
    }

    private Reply installEvent(Req r, Member m, String op) {
        Install in = installs.get(String.valueOf(r.p("sid")));
        if (in == null && r.p("aid") != null) in = installOf(r, m, r.p("aid"));
        if (op.equals("skip_ad")) {
            skippedAds.computeIfAbsent(key(r, m), x -> new HashSet<>()).add(String.valueOf(r.p("aid")));
            return json(obj("success", true, "message", "Offer hidden"));
        }
        if (in == null) return json(obj("success", false, "message", "Unknown offer"));
        if (in.member == null && m != null) in.member = m.id;
        Member owner = in.member == null ? null : members.get(in.member);
        switch (op) {
            case "post_new_install_data":
                if (in.status.equals("installed") || in.status.equals("completed")) return json(obj("success", false, "message", "Install already recorded"));
                in.status = "installed";
                in.installedAt = now();
                return json(obj("success", true, "message", "Install recorded: open the app to earn " + in.ad.get("coin") + " coins"));
            case "delete_installed_ad":
                if (!in.status.equals("installed")) return json(obj("success", false, "message", "Nothing to remove"));
                in.status = "uninstalled";
                return json(obj("success", true, "message", "Install removed"));
            default: {   // open_ad
                if (!in.status.equals("installed") && !in.status.equals("completed")) return json(obj("success", false, "message", "Install the app first"));
                if (owner == null) return json(obj("success", false, "message", "Please log in"));
                long earned = 0;
                if (in.status.equals("installed")) {
                    in.status = "completed";
                    in.completedAt = now();
                    earned = num(in.ad.get("coin"));
                } else if (!in.days.contains(day()) && in.days.size() < num(in.ad.get("retention_days"))) {
                    earned = num(in.ad.get("retention_coin"));
                }
                in.days.add(day());
                if (earned > 0) earned = credit(owner, earned, true);
                String msg = earned > 0 ? "You earned " + fmt(earned) + " coins" : "Already rewarded today";
                return json(obj("success", true, "message", "1".equals(r.p("rtn")) || earned > 0 ? msg : "", "coin", fmt(earned)));
            }
        }
    }

    /** Adds coins (doubled while the member's double bonus runs, up to its cap) and returns what was added. */
    private long credit(Member m, long coins, boolean bonus) {
        if (bonus && m.doubleUntil > now()) coins += Math.min(coins, num(rules.get("double_bonus_max_coin")));
        m.coins += coins;
        m.earned += coins;
        return coins;
    }

    // ---- rewards host: history, postbacks, pages ----

    private Reply rewardsProfile(Req r, Member m) {
        if ("update_postback_status".equals(r.p("op"))) {
            Install in = installs.get(String.valueOf(r.p("pid")));
            if (in == null || m == null || !Integer.valueOf(m.id).equals(in.member)) return json(obj("success", false, "message", "Unknown install"));
            in.postback = true;
            return json(obj("success", true, "message", "We will check this install again"));
        }
        if (r.p("ty") != null || !"json".equals(r.p("view"))) return pages(r, m, "profile");
        if (m == null) return json(obj("success", false, "message", "Please log in", "pending", List.of(), "completed", List.of()));
        return json(history(m, r.p("htype")));
    }

    private Map<String, Object> history(Member m, String type) {
        List<Object> pending = new ArrayList<>(), completed = new ArrayList<>();
        for (Install i : installs.values()) {
            if (Objects.equals(m == null ? null : m.id, i.member)) {
                // a completed install whose gem waits to be claimed (its gem_url) or whose retention days run stays pending
                boolean claimable = adJson(i, false).containsKey("gem_url") || Boolean.TRUE.equals(adJson(i, false).get("retention_active"));
                if (i.status.equals("installed") || claimable) pending.add(adJson(i, false));
                if (i.status.equals("completed") && !claimable) completed.add(adJson(i, false));
            }
        }
        if (m != null) completed.addAll(m.referrals);
        if ("pending".equals(type)) completed.clear();
        if ("completed".equals(type)) pending.clear();
        return obj("success", true, "message", "", "pending", pending, "completed", completed);
    }

    // ---- gems: daily claim, install gems, update rewards, double bonus ----

    private Reply update(Req r, Member m) {
        if (m == null) return json(obj("success", false, "message", "Please log in"));
        String op = String.valueOf(r.p("op")), ty = String.valueOf(r.p("ty"));
        switch (op) {
            case "claim": {
                long wait = m.lastFreeGem + num(rules.get("gem_reset_duration")) - now();
                if (wait > 0) return json(obj("success", false, "message", "Next gem in " + (wait + 59) / 60 + " minutes"));
                m.lastFreeGem = now();
                m.gems += num(rules.get("daily_gem"));
                return json(obj("success", true, "message", "Daily gem claimed", "gems", fmt(m.gems)));
            }
            case "gem": {
                Install in = installs.get(String.valueOf(r.p("pid")));
                if (in == null || !Integer.valueOf(m.id).equals(in.member) || !in.status.equals("completed") || in.gemClaimed) {
                    return json(obj("success", false, "message", "No gem to claim"));
                }
                in.gemClaimed = true;
                m.gems += num(in.ad.get("gem"));
                return json(obj("success", true, "message", num(in.ad.get("gem")) + " gems claimed", "gems", fmt(m.gems)));
            }
            case "double_coin":
                if (m.doubleDay == day()) return json(obj("success", false, "message", "Double coins already used today"));
                m.doubleDay = day();
                m.doubleUntil = now() + num(rules.get("double_bonus_seconds"));
                return json(obj("success", true, "message", "Double coins started"));
            case "click": case "install": {
                if (!m.onceRewards.add(op + ":" + ty)) return json(obj("success", false, "message", "Reward already given"));
                long gems = num(rules.get(op.equals("click") ? "upgrade_gem" : "install_gem"));
                m.gems += gems;
                return json(obj("success", true, "message", gems + " gems added", "gems", fmt(m.gems)));
            }
            default:
                return json(obj("success", false, "message", "Unknown op " + op));
        }
    }

    // ---- gigs and tasks ----

    private Reply tasks(Req r, Member m) {
        String op = String.valueOf(r.p("op"));
        if (op.equals("list_featured")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : openTasks(r, m, null)) {
                if (Boolean.TRUE.equals(t.get("featured"))) out.add(gigJson(t));
            }
            return json(out);
        }
        if (op.equals("lockscreen_gig")) {
            List<String> skipG = Arrays.asList(String.valueOf(r.p("skip_gid")).split(",")), skipC = Arrays.asList(String.valueOf(r.p("skip_cid")).split(","));
            for (Map<String, Object> t : openTasks(r, m, null)) {
                if (!skipG.contains(t.get("gid")) && !skipC.contains(String.valueOf(num(t.get("cid"))))) {
                    Map<String, Object> j = gigJson(t);
                    j.put("success", true);
                    return json(j);
                }
            }
            return json(obj("success", false, "message", "No gigs right now"));
        }
        if (!"json".equals(r.p("view"))) return pages(r, m, "tasks");   // the gigs tabs' page (ty) and a category's (view=web)
        List<Object> out = new ArrayList<>();
        for (Object o : list("categories")) {
            Map<String, Object> c = map(o);
            long max = 0, count = 0;
            for (Map<String, Object> t : openTasks(r, m, null)) {
                if (num(t.get("cid")) == num(c.get("cid"))) {
                    max = Math.max(max, num(t.get("coin")));
                    count++;
                }
            }
            out.add(obj("cid", c.get("cid"), "label", c.get("label"), "title", c.get("title"), "icon", c.get("icon"), "open", c.get("open"),
                    "max_coin", max, "count", count, "url", REWARDS + "tasks/?view=web&cid=" + c.get("cid")));
        }
        if (!"1".equals(r.p("jv"))) return json(out);
        // jv=1: the categories in labelled groups {key, label, category[]}
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        groups.put("Install", obj("key", "install", "label", "Install", "category", new ArrayList<>()));   // the offers' row
        for (Object o : out) {
            String label = String.valueOf(map(o).get("label"));
            groups.computeIfAbsent(label, l -> obj("key", l.toLowerCase(Locale.ROOT), "label", l, "category", new ArrayList<>()));
            ((List<Object>) groups.get(label).get("category")).add(o);
        }
        return json(new ArrayList<>(groups.values()));
    }

    private static Map<String, Object> gigJson(Map<String, Object> t) {
        return obj("gid", t.get("gid"), "cid", t.get("cid"), "title", t.get("title"), "max_coin", num(t.get("coin")), "coin", num(t.get("coin")),
                "open", t.get("type"), "url", REWARDS + "task/?tid=" + t.get("gid"));
    }

    /** Tasks the member has neither done nor skipped, minus exclude_gid[i], in category cid, featured only with ft=1. */
    private List<Map<String, Object>> openTasks(Req r, Member m, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list("tasks")) {
            Map<String, Object> t = map(o);
            String gid = (String) t.get("gid");
            if (type != null && !type.equals(t.get("type"))) continue;
            if (m != null && (m.doneGigs.contains(gid) || m.skippedGigs.contains(gid))) continue;
            if (r.params.entrySet().stream().anyMatch(e -> e.getKey().startsWith("exclude_gid") && e.getValue().equals(gid))) continue;
            if (r.p("cid") != null && !r.p("cid").equals(String.valueOf(num(t.get("cid"))))) continue;
            if ("1".equals(r.p("ft")) && !Boolean.TRUE.equals(t.get("featured"))) continue;
            out.add(t);
        }
        return out;
    }

    private Reply task(Req r, Member m) {
        String op = String.valueOf(r.p("op"));
        if (op.equals("get_video") || op.equals("get_page")) return json(nextTask(r, m, op.equals("get_video") ? "video" : "page", null));
        Map<String, Object> t = null;
        for (Object o : list("tasks")) if (map(o).get("gid").equals(r.p("tid"))) t = map(o);
        if (op.equals("null")) return pages(r, m, "task");
        if (t == null) return json(obj("success", false, "message", "Unknown task"));
        String type = (String) t.get("type"), gid = (String) t.get("gid");
        if (m == null) return json(obj("success", false, "message", "Please log in"));
        switch (op) {
            case "watched": {
                Long issued = m.issued.get(gid);
                if (issued == null) return json(obj("success", false, "message", "This task was not started"));
                long min = num(t.get("min_watch_time"));
                if (now() - issued < min) return json(obj("success", false, "message", "Watch at least " + min + " seconds"));
                m.issued.remove(gid);
                m.doneGigs.add(gid);
                long coins = credit(m, num(t.get("coin")), true);
                return json(nextTask(r, m, type, "You earned " + coins + " coins"));
            }
            case "skip":
                m.skippedGigs.add(gid);
                m.issued.remove(gid);
                return json(nextTask(r, m, type, "Skipped"));
            case "report_prob":
                log.add("report " + gid + " " + r.p("sid") + " by " + m.id);
                m.skippedGigs.add(gid);
                return json(nextTask(r, m, type, "Thank you for the report"));
            default:
                return json(obj("success", false, "message", "Unknown op " + op));
        }
    }

    private Map<String, Object> nextTask(Req r, Member m, String type, String message) {
        List<Map<String, Object>> open = openTasks(r, m, type);
        if (open.isEmpty()) return obj("success", false, "message", message == null ? "No more tasks" : message + ". No more tasks");
        Map<String, Object> t = open.get(0);
        long ts = now();
        if (m != null) m.issued.put((String) t.get("gid"), ts);
        Map<String, Object> info = obj("id", t.containsKey("video_id") ? t.get("video_id") : t.get("gid"), "url", t.get("url"),
                "ourl", t.containsKey("ourl") ? t.get("ourl") : t.get("url"), "min_watch_time", num(t.get("min_watch_time")), "max_error_time", 20);
        return obj("success", true, "message", message == null ? "" : message, "gid", t.get("gid"), "ts", ts, "coin", num(t.get("coin")),
                "continuous", false, "enable_touch", false, "video_type", type.equals("video") ? "mp4" : "page", "video_html", "",
                type.equals("video") ? "video_info" : "page_info", info);
    }

    // ---- affiliates ----

    private Reply affiliates(Req r, Member m, String ep) {
        String sub = m == null ? "0" : String.valueOf(m.id);
        if (ep.equals("redirect") || "click".equals(r.p("op"))) {
            Map<String, Object> a = affiliate(r.p("id"));
            if (a == null) return new Reply(404, "text/plain", "Unknown partner");
            log.add("affiliate click " + a.get("id") + " by " + sub);
            String target = a.get("url") + "?subid=" + sub;
            // redirect: the link itself is the answer (the app opens it); op=click: an HTTP redirect to it
            return ep.equals("redirect") ? new Reply(200, "text/plain", target) : reply(new Reply(302, "text/plain", ""), null, "Location", target);
        }
        if (ep.equals("mooplay_affiliates") || "web".equals(r.p("view"))) return pages(r, m, "mooplay_affiliates");
        if (r.p("url") != null) {
            for (Object o : list("affiliates")) {
                Map<String, Object> a = map(o);
                if (r.p("url").equals(a.get("url")) || r.p("url").equals(clickUrl(a))) {
                    return json(obj("success", true, "title", a.get("title"), "disclaimer", a.get("disclaimer"), "logo", a.get("image"),
                            "benefits", a.get("benefits"), "url", clickUrl(a)));
                }
            }
            return json(obj("success", false, "message", "Unknown partner"));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : list("affiliates")) {
            Map<String, Object> a = map(o);
            out.add(obj("id", a.get("id"), "name", a.get("name"), "image", a.get("image"), "click_url", clickUrl(a), "instructions", a.get("instructions")));
        }
        return json(obj("success", true, "affiliates", out));
    }

    private Map<String, Object> affiliate(String id) {
        for (Object o : list("affiliates")) if (map(o).get("id").equals(id)) return map(o);
        return null;
    }

    private static String clickUrl(Map<String, Object> a) {
        return REWARDS + "affiliates/?op=click&id=" + a.get("id");
    }

    // ---- notice ----

    private Reply notice(Req r) {
        String app = r.p("rpi") != null ? r.p("rpi") : String.valueOf(r.p("app"));
        Map<String, Object> n = new LinkedHashMap<>(map(seed.get("notice")));
        Map<String, Object> release = map(map(seed.get("apps")).get(app));
        n.put("app", app);
        n.put("version", release != null ? release.get("version") : r.p("ver"));
        n.put("update", release != null ? release.get("update") : "");
        n.put("upgrade", release != null ? release.get("upgrade") : null);
        n.put("app_key", appKeys.computeIfAbsent(app, x -> token(16)));
        n.put("user_ip", r.remote);
        n.put("in_store", "1".equals(r.p("app_in_store")));
        n.put("success", true);
        return json(n);
    }

    // ---- lock screen: search list, search log and search pages ----

    private Reply search(Req r, Member m) {
        if ("get_search_list".equals(r.p("op"))) {
            List<Object> out = new ArrayList<>();
            for (Object o : list("offers")) {
                Map<String, Object> a = map(o);
                out.add(obj("type", "offer", "title", a.get("title"), "app_id", a.get("app_id"), "icon", a.get("icon"), "coin", fmt(num(a.get("coin")))));
            }
            for (Object o : list("cashback")) {
                Map<String, Object> c = map(o);
                out.add(obj("type", "cashback", "title", c.get("title"), "app_id", c.get("app_id"), "icon", c.get("icon"), "url", c.get("url")));
            }
            return json(out);
        }
        String ty = String.valueOf(r.p("ty")), q = r.p("q") == null ? "" : r.p("q");
        log.add("search " + ty + " " + q + " " + r.p("title"));
        if (r.method.equals("POST")) return json(obj("success", true, "message", "Logged"));
        if (ty.equals("cashback")) {
            for (Object o : list("cashback")) {
                if (q.equals(map(o).get("app_id"))) return reply(new Reply(302, "text/plain", ""), null, "Location", map(o).get("url") + "?mid=" + r.p("mid"));
            }
        }
        if (ty.equals("offer")) {
            for (Object o : list("offers")) {
                if (q.equals(map(o).get("app_id"))) return reply(new Reply(302, "text/plain", ""), null, "Location", "market://details?id=" + q);
            }
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (String l : new String[]{"offers", "cashback", "tasks"}) {
            for (Object o : list(l)) {
                String title = String.valueOf(map(o).get("title"));
                if (title.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) b.append("<li>").append(esc(title)).append("</li>");
            }
        }
        return html("Search: " + q, b.append("</ul>").toString(), null);
    }

    // ---- lucky draws ----

    private Reply draws(Req r, Member m) {
        for (Draw d : draws.values()) settle(d);
        Draw d = r.p("pid") == null ? null : draws.get(r.p("pid"));
        if ("redirect".equals(r.p("op"))) {
            if (d == null) return new Reply(404, "text/plain", "Unknown draw");
            return reply(new Reply(302, "text/plain", ""), null, "Location", REWARDS + "redeem_draws/?pid=" + r.p("pid"));
        }
        if ("buy".equals(r.p("op"))) {
            if (m == null) return json(obj("success", false, "message", "Please log in"));
            if (d == null) return json(obj("success", false, "message", "Unknown draw"));
            long n = parse(r.p("tk")), cost = n * num(d.seed.get("ticket_coin"));
            if (n <= 0) return json(obj("success", false, "message", "Choose at least one ticket"));
            if (cost > m.coins) return json(obj("success", false, "message", "Not enough coins"));
            m.coins -= cost;
            d.tickets.merge(m.id, (int) n, Integer::sum);
            return json(obj("success", true, "message", n + " tickets added", "tickets", d.tickets.get(m.id), "coin", fmt(m.coins)));
        }
        StringBuilder b = new StringBuilder("<ul>");
        String vw = String.valueOf(r.p("vw"));
        for (Map.Entry<Object, Draw> e : draws.entrySet()) {
            Draw x = e.getValue();
            if (d != null && x != d) continue;
            int mine = m == null ? 0 : x.tickets.getOrDefault(m.id, 0);
            if (vw.equals("mmbr") && mine == 0) continue;
            b.append("<li>").append(esc(x.seed.get("title") + ": " + x.seed.get("prize"))).append(vw.equals("win") ? "" : " - "
                    + num(x.seed.get("ticket_coin")) + " coins a ticket, your tickets: " + mine + ", ends in " + (x.endsAt - now()) / 60
                    + " min <a href=\"?op=buy&pid=" + e.getKey() + "&tk=1\">buy</a>");
            for (String w : vw.equals("win") ? x.winners : List.<String>of()) b.append("<br>").append(esc(w));
            b.append("</li>");
        }
        Object result = "\"\"";
        if (m != null && !m.wins.isEmpty()) {
            int total = draws.values().stream().mapToInt(x -> x.tickets.getOrDefault(m.id, 0)).sum();
            result = Json.write(Json.write(obj("content", m.wins.remove(0), "link", REWARDS + "redeem_draws/?vw=win", "totalTicket", total,
                    "provablyFairLink", REWARDS + "redeem_draws/?vw=win", "enablePayment", false)));
        }
        return html("Lucky draws", b.append("</ul>").toString(), "var lucky_draw_result = " + result + ";");
    }

    /** Ends a round whose time is up: a ticket drawn at random wins; the next round starts empty. */
    private void settle(Draw d) {
        if (d.endsAt > now()) return;
        int total = d.tickets.values().stream().mapToInt(Integer::intValue).sum();
        if (total > 0) {
            int pick = random.nextInt(total);
            for (Map.Entry<Integer, Integer> e : d.tickets.entrySet()) {
                pick -= e.getValue();
                if (pick < 0) {
                    Member w = members.get(e.getKey());
                    if (num(d.seed.get("prize_coin")) > 0) credit(w, num(d.seed.get("prize_coin")), false);
                    w.wins.add("You won " + d.seed.get("prize") + " in " + d.seed.get("title"));
                    d.winners.add(0, w.name + " won " + d.seed.get("prize") + " with " + e.getValue() + " of " + total + " tickets");
                    break;
                }
            }
        }
        d.tickets.clear();
        d.endsAt = now() + seconds(d.seed.get("hours"));
    }

    // ---- cashout and the spin wheel ----

    private Reply cashout(Req r, Member m) {
        String state = "{\"redeem\":false}", note = "";
        if ("redeem".equals(r.p("op"))) {
            Map<String, Object> option = null;
            for (Object o : list("cashout")) if (map(o).get("oid").equals(r.p("oid"))) option = map(o);
            if (m == null) note = "Please log in";
            else if (option == null) note = "Unknown option";
            else if (num(option.get("coin")) > m.coins) note = "Not enough coins";
            else {
                m.coins -= num(option.get("coin"));
                m.lastCashout = money(num(option.get("coin")));
                note = "Redeemed " + option.get("name");
                state = "{\"redeem\":true}";
            }
        }
        StringBuilder b = new StringBuilder("<p>" + esc(note) + "</p><ul>");
        for (Object o : list("cashout")) {
            Map<String, Object> c = map(o);
            b.append("<li><a href=\"?op=redeem&oid=").append(c.get("oid")).append("\">").append(esc(c.get("name") + " - " + fmt(num(c.get("coin"))) + " coins")).append("</a></li>");
        }
        return html("Cash out", balance(m) + b + "</ul>", "var moolocker = " + Json.write(state) + ";");
    }

    private Reply wheel(Req r, Member m) {
        if ("encrypt".equals(r.p("op"))) {
            if (r.p("code") == null || !usedCodes.add(r.p("code"))) return json(obj("success", false, "message", "Code missing or already used"));
            if (m == null) return json(obj("success", false, "message", "Please log in"));
            String t = token(16);
            spinTokens.put(t, m.id);
            return json(obj("success", true, "callback", "startSpin('" + t + "')"));
        }
        if ("spin".equals(r.p("op"))) {
            Integer id = spinTokens.remove(String.valueOf(r.p("token")));
            if (id == null) return json(obj("success", false, "message", "Spin token not valid"));
            Member owner = members.get(id);
            if (owner.gems < 1) return json(obj("success", false, "message", "A spin costs 1 gem"));
            owner.gems--;
            List<Object> prizes = list("wheel");
            long won = num(prizes.get(random.nextInt(prizes.size())));
            credit(owner, won, false);
            return json(obj("success", true, "message", "You won " + won + " coins", "coin", fmt(owner.coins), "gems", fmt(owner.gems)));
        }
        return html("Spin the wheel", balance(m) + "<p>One spin costs 1 gem.</p>",
                "function spin(){play.encrypt('" + REWARDS + "wheel/?op=encrypt','" + (m == null ? "" : m.id) + "');}");
    }

    // ---- other web pages, ad server, sample files ----

    private Reply pages(Req r, Member m, String ep) {
        StringBuilder b = new StringBuilder(balance(m));
        String script = null;
        switch (ep) {
            case "tasks": case "manage_task":
                List<Map<String, Object>> shown = openTasks(r, m, null);
                if ("3".equals(r.p("ty"))) {   // the Submitted tab: the tasks the member has done
                    shown = new ArrayList<>();
                    for (Object o : list("tasks")) if (m != null && m.doneGigs.contains(map(o).get("gid"))) shown.add(map(o));
                }
                for (Map<String, Object> t : shown) {
                    b.append("<p><a href=\"").append(REWARDS).append("task/?tid=").append(t.get("gid")).append("\">")
                            .append(esc(t.get("title") + " - " + num(t.get("coin")) + " coins")).append("</a></p>");
                }
                break;
            case "task": {
                Map<String, Object> t = null;
                for (Object o : list("tasks")) if (map(o).get("gid").equals(r.p("tid"))) t = map(o);
                if (t == null) return new Reply(404, "text/html", "<p>Unknown task</p>");
                b.append("<p>").append(esc(String.valueOf(t.get("title")))).append("</p>");
                script = "var gigs_result = " + Json.write(Json.write(obj("title", t.get("title"), "task_id", parse((String) t.get("gid")),
                        "coin", 0, "current_coin", m == null ? 0 : m.coins, "submitted_id", "", "automated", false))) + ";";
                break;
            }
            case "cashback":
            case "mooplay":
            case "mooplay_affiliates": {
                String kw = r.p("kw") == null ? "" : r.p("kw").toLowerCase(Locale.ROOT);
                for (Object o : list(ep.equals("cashback") ? "cashback" : "affiliates")) {
                    Map<String, Object> a = map(o);
                    String title = String.valueOf(a.containsKey("title") && ep.equals("cashback") ? a.get("title") : a.get("name"));
                    if (!title.toLowerCase(Locale.ROOT).contains(kw)) continue;
                    String link = ep.equals("cashback") ? a.get("url") + "?mid=" + (m == null ? 0 : m.id) : clickUrl(a);
                    b.append("<p><a href=\"").append(link).append("\">").append(esc(title)).append("</a></p>");
                }
                break;
            }
            case "moocode":
                b.append(m == null ? "" : "<p>Your invite code: " + m.inviteCode + "</p><p>Friends you invited: " + m.referrals.size() + "</p>");
                break;
            case "profile":
                if (m != null) {
                    for (Object o : (List<?>) history(m, r.p("htype")).get("completed")) {
                        Map<?, ?> h = (Map<?, ?>) o;
                        b.append("<p>").append(esc(h.containsKey("title") ? h.get("title") + ": " + h.get("coin") + " coins" : h.get("r_name") + ": " + h.get("r_coin") + " coins")).append("</p>");
                    }
                }
                break;
            default:
                if (!Set.of("moofame_tags", "root").contains(ep)) return new Reply(404, "text/plain", "Not found: " + r.path);
        }
        return html(ep, b.toString(), script);
    }

    private Reply adServer(Req r, String ep) {
        if (r.p("act") != null) ep = r.p("act");   // the test hosts name the call in act: /ads/?act=get_ad
        if (ep.equals("track_install")) {
            log.add("track_install " + r.body);
            return new Reply(200, "text/plain", "installs tracked: " + log.stream().filter(s -> s.startsWith("track_install")).count());
        }
        if (!ep.equals("get_ad") || list("offers").isEmpty()) return new Reply(404, "text/plain", "Not found");
        Map<String, Object> a = map(list("offers").get(adCursor++ % list("offers").size()));
        String link = "https://www.ads.example/click/?aid=" + a.get("ad_id") + "&sid=" + r.p("sid");
        return json(obj("status", 1, "message", "", "ads", "<a href=\"" + link + "\"><img src=\"" + a.get("icon") + "\">" + esc((String) a.get("title")) + "</a>",
                "tracker_link", link, "icon", a.get("icon")));
    }

    private Reply files(Req r, String name, Member m) {
        switch (name) {
            case "sample_ads.json": return json(ads(r, m));
            case "sample_history_json.json": return json(history(m, null));
            case "youtube_view.json": return json(nextTask(r, m, "video", null));
            case "auto_redirect_page.json": return json(nextTask(r, m, "page", null));
            case "youtube_task.txt": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : openTasks(r, null, "video")) {
                    out.add(obj("success", true, "gid", t.get("gid"), "ts", now(), "coin", 0, "continuous", false, "enable_touch", false, "video_type", "mp4",
                            "video_info", obj("id", t.get("video_id"), "url", t.get("url"), "ourl", t.get("ourl"), "min_watch_time", num(t.get("min_watch_time")), "max_error_time", 20)));
                }
                return json(out);
            }
            case "apk": {   // the app's self-update download: the package this build links (target/resources.ap_)
                Path apk = Paths.get("target", "resources.ap_");
                if (!r.path.equals("/apk/athena.apk") || !Files.exists(apk)) return new Reply(404, "text/plain", "Not found: " + r.path);
                Reply reply = new Reply(200, "application/vnd.android.package-archive", "");
                try {
                    reply.bytes = Files.readAllBytes(apk);
                } catch (IOException e) {
                    return new Reply(500, "text/plain", e.toString());
                }
                return reply;
            }
            case "icons": {   // the seed's icons: a plain placeholder, one solid square each, its colour from its name
                BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = icon.createGraphics();
                g.setColor(Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
                g.fillRect(0, 0, 48, 48);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(icon, "png", png);
                } catch (IOException e) {
                    return new Reply(500, "text/plain", e.toString());
                }
                Reply reply = new Reply(200, "image/png", "");
                reply.bytes = png.toByteArray();
                return reply;
            }
            case "pages": case "partners": case "shop":
                return html(r.path.substring(r.path.lastIndexOf('/') + 1), "<p>Sample page " + esc(r.path) + "</p>", null);
            default: return new Reply(404, "text/plain", "Not found: " + r.path);
        }
    }

    // ---- helpers ----

    private String balance(Member m) {
        return m == null ? "<p>Please log in.</p>" : "<p>" + esc(m.name) + ": " + fmt(m.coins) + " coins, " + fmt(m.gems) + " gems</p>";
    }

    private static Reply html(String title, String body, String script) {
        return new Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + (script == null ? "" : "<script>" + script + "</script>") + "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json", Json.write(o));
    }

    private static Reply reply(Reply r, String cookie, String... header) {
        if (cookie != null) r.headers.put("Set-Cookie", cookie);
        for (int i = 0; i + 1 < header.length; i += 2) r.headers.put(header[i], header[i + 1]);
        return r;
    }

    private String avatar(Member m) {
        return REWARDS + "img/avatar/" + m.id + ".png";
    }

    private String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) {
        Object v = seed.get(key);
        return v == null ? List.of() : (List<Object>) v;
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    /** Hours (whole or fractional) as seconds. */
    private static long seconds(Object hours) {
        return hours instanceof Number ? (long) (((Number) hours).doubleValue() * 3600) : 0;
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fmt(long n) {
        return NumberFormat.getNumberInstance(Locale.US).format(n);
    }

    private String money(long coins) {
        return String.format(Locale.US, "%.2f", coins / (double) Math.max(1, num(rules.get("coin_per_currency_unit"))));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Seconds the tests have let pass (BackendServer.passTime) on top of the real clock. */
    static volatile long passed;

    private static long now() {
        return System.currentTimeMillis() / 1000 + passed;
    }

    private static long day() {
        return now() / 86400;
    }
}
