/* Logins, registration, password and phone resets, captcha images and the SMS gateway of the stand-in backend. */
package tjej.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import static tjej.backend.StandInServer.Access.OPTIONAL;
import static tjej.backend.StandInServer.Access.PUBLIC;
import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class AuthApi {
    private static final int DAILY_FAILURES = 11;
    private static final long SMS_VALID_SECONDS = 600;
    static final String USERNAME_RULE = "^(?![\\d]+$)(?![_]+$)[a-zA-Z][a-zA-Z0-9_]{5,19}$";

    private AuthApi() {
    }

    static void register(StandInServer s) {
        s.route("api/captcha", PUBLIC, r -> captcha(r.store));
        s.route("api/user/reset/sms", OPTIONAL, r -> {
            JsonObject user = userByPhone(r.store, r.need("phone"));
            checkCaptcha(r);
            if (user == null) throw new Fail(400, "该手机号未注册");
            if (r.session != null && r.session.userId != num(user, "id")) throw new Fail(400, "手机号与当前账号不一致");
            return sendSms(r.store, "reset", r.s("phone"));
        });
        s.route("api/user/certify/sms", TOKEN, r -> {
            checkCaptcha(r);
            if (userByPhone(r.store, r.need("phone")) != null) throw new Fail(400, "该手机号已被使用");
            return sendSms(r.store, "certify", r.s("phone"));
        });
        s.route("api/login/send/sms", PUBLIC, r -> {
            checkCaptcha(r);
            if (userByPhone(r.store, r.need("phone")) == null) throw new Fail(400, "该手机号未注册");
            return sendSms(r.store, "login", r.s("phone"));
        });
        s.route("api/register/sms", PUBLIC, r -> {
            checkCaptcha(r);
            if (userByPhone(r.store, r.need("phone")) != null) throw new Fail(400, "该手机号已注册，请直接登录");
            return sendSms(r.store, "register", r.s("phone"));
        });
        s.route("api/register", PUBLIC, r -> {
            String phone = r.need("phone");
            if (userByPhone(r.store, phone) != null) throw new Fail(400, "该手机号已注册，请直接登录");
            if (!checkSms(r.store, "register", phone, r.need("code"))) throw new Fail(400, "验证码错误或已过期");
            JsonObject user = r.store.add("users", obj("phone", phone, "username", "", "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                    "password", r.need("password"), "first_login", false, "avatar", ""));
            return num(user, "id");
        });
        s.route("api/login/phone", PUBLIC, r -> {
            JsonObject user = userByPhone(r.store, r.need("phone"));
            return login(r, user, user != null && str(user, "password").equalsIgnoreCase(r.need("password")), "账号或密码错误");
        });
        s.route("api/login/username", PUBLIC, r -> {
            JsonObject user = r.store.first("users", u -> str(u, "username").equals(r.s("username")) && !r.s("username").isEmpty());
            return login(r, user, user != null && str(user, "password").equalsIgnoreCase(r.need("password")), "账号或密码错误");
        });
        s.route("api/login/sms", PUBLIC, r -> {
            JsonObject user = userByPhone(r.store, r.need("phone"));
            return login(r, user, user != null && checkSms(r.store, "login", r.s("phone"), r.need("code")), "验证码错误");
        });
        s.route("api/user/reset/token", OPTIONAL, r -> {
            JsonObject user;
            if (r.has("password")) {
                user = r.user();
                if (!str(user, "password").equalsIgnoreCase(r.s("password"))) throw new Fail(400, "密码错误");
            } else {
                String phone = r.has("phone") ? r.s("phone") : str(r.user(), "phone");
                user = userByPhone(r.store, phone);
                if (user == null || !checkSms(r.store, "reset", phone, r.need("code"))) throw new Fail(400, "验证码错误或已过期");
            }
            String token = Store.random(32);
            r.store.add("reset_token", obj("token", token, "user_id", num(user, "id"), "expires", Store.epoch() + SMS_VALID_SECONDS));
            return token;
        });
        s.route("api/user/reset/password", OPTIONAL, r -> {
            JsonObject user = useResetToken(r);
            user.addProperty("password", r.need("password"));
            r.store.logout(num(user, "id"));
            return num(user, "id");
        });
        s.route("api/user/reset/phone", TOKEN, r -> {
            String phone = r.need("phone");
            if (userByPhone(r.store, phone) != null) throw new Fail(400, "该手机号已被使用");
            if (!checkSms(r.store, "certify", phone, r.need("code"))) throw new Fail(400, "验证码错误或已过期");
            JsonObject user = useResetToken(r);
            user.addProperty("phone", phone);
            r.store.logout(num(user, "id"));
            return num(user, "id");
        });
        s.route("api/user/first", TOKEN, r -> {
            JsonObject user = r.user();
            String username = r.need("username");
            if (!username.matches(USERNAME_RULE)) throw new Fail(400, "用户名须以字母开头，6-20位字母、数字或下划线");
            if (r.store.first("users", u -> str(u, "username").equals(username) && u != user) != null) throw new Fail(400, "用户名已存在");
            user.addProperty("username", username);
            user.addProperty("password", r.need("password"));
            user.addProperty("first_login", false);
            return num(user, "id");
        });
        s.route("api/login/scan", TOKEN, r -> r.store.add("scan", obj("code", r.need("code"), "user_id", r.user().get("id"),
                "status", "scanned", "scanned_at", Store.now())).get("id"));
        s.route("api/login/confirm", TOKEN, r -> {
            JsonObject scan = r.store.where("scan", "user_id", r.session.userId).filter(x -> str(x, "status").equals("scanned"))
                    .reduce((a, b) -> b).orElseThrow(() -> new Fail(400, "请先扫描登录二维码"));
            scan.addProperty("status", "confirmed");
            scan.addProperty("confirmed_at", Store.now());
            return num(scan, "id");
        });
        s.route("api/user/logout", TOKEN, r -> {
            r.store.sessions.remove(r.session.token);
            return true;
        });
    }

    static JsonObject userByPhone(Store store, String phone) {
        return store.first("users", u -> str(u, "phone").equals(phone));
    }

    /** A login that counts failures per account and day; at the limit even right secrets are refused. */
    private static JsonObject login(Req r, JsonObject user, boolean ok, String wrong) {
        if (user == null) throw new Fail(400, "账号不存在，请先注册");
        String key = num(user, "id") + ":" + Store.today();
        int failed = r.store.failures.getOrDefault(key, 0);
        if (failed >= DAILY_FAILURES) throw new Fail(403, "今日错误次数已达上限，请明天再试", new JsonPrimitive(failed));
        if (!ok) {
            r.store.failures.put(key, ++failed);
            // A wrong secret is refused with 400; from three tries left on, 403 with today's count.
            throw new Fail(failed >= DAILY_FAILURES - 3 ? 403 : 400, wrong, new JsonPrimitive(failed));
        }
        Store.Session session = r.store.login(user);
        return obj("token_type", "Bearer", "access_token", session.token, "message_token", str(user, "message_token"),
                "expires_in", 7 * 24 * 3600, "scope", r.s("scope"));
    }

    private static JsonObject useResetToken(Req r) {
        JsonObject t = r.store.first("reset_token", x -> str(x, "token").equals(r.s("token")) && num(x, "expires") >= Store.epoch());
        if (t == null) throw new Fail(400, "验证已过期，请重新验证");
        if (r.session != null && r.session.userId != num(t, "user_id")) throw new Fail(400, "验证与当前账号不一致");
        r.store.remove("reset_token", x -> x == t);
        return r.store.byId("users", num(t, "user_id"));
    }

    /** The captcha check of the SMS senders: single use; a wrong answer is refused with 412 and a fresh captcha. */
    private static void checkCaptcha(Req r) {
        String expected = r.store.captchas.remove(r.s("captcha_key"));
        if (expected == null || !expected.equalsIgnoreCase(r.s("captcha"))) throw new Fail(412, "图形验证码错误", captcha(r.store));
    }

    private static JsonObject sendSms(Store store, String purpose, String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        String code = Store.digits(6);
        store.smsCodes.put(purpose + ":" + phone, code + ":" + (Store.epoch() + SMS_VALID_SECONDS));
        store.lastSms.put(phone, code);
        System.out.println("[SMS] " + phone + " <- 验证码 " + code + " (" + purpose + ")");
        return obj("phone", phone, "expires_in", SMS_VALID_SECONDS);
    }

    /** Checks a code sent for the purpose; a right code is used up. */
    private static boolean checkSms(Store store, String purpose, String phone, String code) {
        String[] sent = store.smsCodes.getOrDefault(purpose + ":" + phone, ":0").split(":");
        if (!sent[0].equals(code) || Long.parseLong(sent[1]) < Store.epoch()) return false;
        store.smsCodes.remove(purpose + ":" + phone);
        return true;
    }

    static JsonObject captcha(Store store) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random random = new Random();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(chars.charAt(random.nextInt(chars.length())));
        String key = Store.random(16);
        store.captchas.put(key, text.toString());
        return obj("key", key, "img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(text.toString(), random)));
    }

    private static byte[] png(String text, Random random) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, 120, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(160)));
            g.drawString(String.valueOf(text.charAt(i)), 10 + i * 27, 30 + random.nextInt(6) - 3);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
