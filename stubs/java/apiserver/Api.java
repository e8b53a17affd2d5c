package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server: the calls behind POST /app_api/common/complex, one handler per
 * "unique", over an in-memory store seeded from seed.json (tables of rows whose id column is the
 * table name + "id"). It checks md5 passwords and SMS codes (one use each, printed to System.out in
 * place of the phone), pages and filters lists, and keeps what is added, changed or deleted. A call
 * that has no agentid acts for the agent of the login user named by the "rid" header.
 */
final class Api {
    interface Call { Object run(Req r) throws Exception; }

    /** The calls made before a login, which need no valid session. */
    static final java.util.Set<String> PUBLIC = new java.util.HashSet<>(java.util.Arrays.asList("agent_login",
            "agent_employee_sms_login", "agent_valid_code", "agent_register_code", "agent_register", "agent_reset_pwd",
            "project_config_select"));

    static final class Refused extends Exception {
        final int state;
        Refused(String msg) { this(msg, 0); }
        Refused(String msg, int state) { super(msg); this.state = state; }
    }

    /** One call of the batch: its params, the rid header, and the row count for "total". */
    static final class Req {
        final JSONObject p;
        final String rid;
        int total = -1;

        Req(JSONObject p, String rid) { this.p = p == null ? new JSONObject() : p; this.rid = rid == null ? "" : rid; }

        String s(String k) { return p.isNull(k) ? "" : p.optString(k, "").trim(); }

        String need(String k) throws Refused {
            String v = s(k);
            if (v.isEmpty()) throw new Refused("缺少参数: " + k);
            return v;
        }
    }

    static final String MOBILE = "^1(3|4|5|7|8)\\d{9}$";
    static final String MD5 = "[0-9a-fA-F]{32}";
    static final long CODE_TTL = 10 * 60 * 1000;

    final JSONObject seed;
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** kind:mobile -> {code, expiry millis}. Kinds: valid, register, bank. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Call> calls = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    long nextId = 10001;

    Api(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONObject t = seed.getJSONObject("tables");
        for (Iterator<String> it = t.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray a = t.getJSONArray(name);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) rows.add(new JSONObject(a.getJSONObject(i).toString()));
            tables.put(name, rows);
        }
        register();
    }

    /** Runs one batch: one reply child per call, in order. */
    synchronized JSONArray complex(JSONArray batch, String rid, String configTime) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject config = seed.getJSONObject("config");
        // A client whose config is older than the server's gets state 500 with the new config.
        boolean stale = configTime != null && !configTime.isEmpty() && !configTime.equals(config.optString("90000"));
        for (int i = 0; i < batch.length(); i++) {
            JSONObject call = batch.getJSONObject(i);
            String unique = call.optString("unique");
            JSONObject child = new JSONObject().put("stamp", call.opt("stamp")).put("action", call.optString("action", "post"));
            if (stale) {
                out.put(child.put("state", 500).put("data", new JSONArray().put(config)).put("msg", "").put("show", false));
                continue;
            }
            try {
                Call c = calls.get(unique);
                if (c == null) throw new Refused("未知接口: " + unique);
                Req r = new Req(call.optJSONObject("param"), rid);
                // A login id that names nobody is a session that is no longer valid: state 100.
                if (!r.rid.isEmpty() && !PUBLIC.contains(unique) && row("agent", r.rid) == null && row("employee", r.rid) == null)
                    throw new Refused("登录已失效，请重新登录", 100);
                Object data = c.run(r);
                int total = r.total >= 0 ? r.total : data instanceof JSONArray ? ((JSONArray) data).length() : 1;
                child.put("state", 1).put("data", data).put("msg", "").put("show", false).put("total", total);
            } catch (Refused e) {
                child.put("state", e.state).put("data", new JSONArray()).put("msg", e.getMessage()).put("show", true).put("total", 0);
            } catch (Exception e) {
                e.printStackTrace();
                child.put("state", 0).put("data", new JSONArray()).put("msg", "服务器错误: " + e).put("show", true).put("total", 0);
            }
            out.put(child);
        }
        return out;
    }

    private void register() {
        // mobile, pwd (md5 hex)
        calls.put("agent_login", r -> {
            JSONObject a = one("agent", "mobile", r.need("mobile"));
            if (a == null || !a.optString("pwd").equalsIgnoreCase(r.need("pwd"))) throw new Refused("手机号或密码错误");
            return arr(loginRow(a, null));
        });
        // mobile, code (from agent_valid_code)
        calls.put("agent_employee_sms_login", r -> {
            JSONObject e = one("employee", "mobile", r.need("mobile"));
            if (e == null) throw new Refused("该手机号不是员工账号");
            if (e.optInt("state") == 90) throw new Refused("账号已冻结");
            useCode("valid", e.optString("mobile"), r.need("code"));
            return arr(loginRow(row("agent", e.optString("agentid")), e));
        });
        // mobile, logintype, test: for a registered agent or employee (login, reset, pay password)
        calls.put("agent_valid_code", r -> {
            String m = r.need("mobile");
            if (one("agent", "mobile", m) == null && one("employee", "mobile", m) == null) throw new Refused("该手机号未注册");
            return sendCode("valid", m);
        });
        // mobile, logintype, test: only for a mobile that is not yet an agent
        calls.put("agent_register_code", r -> {
            if (one("agent", "mobile", r.need("mobile")) != null) throw new Refused("该手机号已注册");
            return sendCode("register", r.s("mobile"));
        });
        // mobile, logintype, test: the card's reserved mobile, any number
        calls.put("agent_bank_code", r -> sendCode("bank", r.need("mobile")));
        // mobile, pwd (md5 hex), code (from agent_register_code), name (optional)
        calls.put("agent_register", r -> {
            String m = mobile(r);
            if (one("agent", "mobile", m) != null) throw new Refused("该手机号已注册");
            String pwd = md5(r, "pwd");
            useCode("register", m, r.need("code"));
            JSONObject a = insert("agent", new JSONObject().put("mobile", m).put("pwd", pwd).put("name", r.s("name"))
                    .put("avatar", "").put("gendar", "").put("idcard", "").put("idcard_front", "").put("idcard_back", "")
                    .put("state", 0).put("create_time", now()));
            insert("wallet", new JSONObject().put("agentid", a.getString("agentid")).put("available", "0.00")
                    .put("frozen", "0.00").put("total_income", "0.00").put("pay_pwd", ""));
            return arr(pub(a));
        });
        // mobile, pwd (new, md5 hex), code (from agent_valid_code)
        calls.put("agent_reset_pwd", r -> {
            JSONObject a = one("agent", "mobile", r.need("mobile"));
            if (a == null) throw new Refused("该手机号未注册");
            String pwd = md5(r, "pwd");
            useCode("valid", a.getString("mobile"), r.need("code"));
            a.put("pwd", pwd);
            return new JSONArray();
        });
        // agentid -> the agent row (state 0 new, 10 info submitted, 100 approved)
        calls.put("agent_info", r -> arr(pub(agent(r))));
        // agentid, name, idcard, gendar, avatar, idcard_front, idcard_back, state ("10" = submit for review)
        calls.put("agent_update", r -> {
            JSONObject a = agent(r);
            for (String k : new String[]{"name", "idcard", "gendar", "avatar", "idcard_front", "idcard_back"})
                if (r.p.has(k)) a.put(k, r.s(k));
            if ("10".equals(r.s("state"))) a.put("state", 10);
            return arr(pub(a));
        });
        // agentid -> the wallet (walletid, available, frozen, total_income, hasPwd) with the agent's counts
        calls.put("wallet_info", r -> {
            JSONObject a = agent(r), w = one("wallet", "agentid", a.getString("agentid"));
            if (w == null) throw new Refused("钱包不存在");
            String id = a.getString("agentid");
            return arr(pub(w).put("employee_count", where("employee", "agentid", id).size())
                    .put("shop_count", where("shop", "agentid", id).size()).put("consumer_count", where("consumer", "agentid", id).size()));
        });
        // walletid, mobile, code (from agent_valid_code), pwd (md5 hex): sets the pay password
        calls.put("wallet_update", r -> {
            JSONObject w = wallet(r, r.need("walletid"));
            String pwd = md5(r, "pwd");
            useCode("valid", r.need("mobile"), r.need("code"));
            w.put("pay_pwd", pwd);
            return arr(pub(w));
        });
        // walletid, p, ps -> rows bankid, walletid, bank_code, bank, no, city, card_type, owner, account_type, mobile, create_time
        calls.put("account_bank_list", r -> page(r, where("bank", "walletid", wallet(r, r.need("walletid")).getString("walletid"))));
        // walletid, bank_code, bank, no, city, card_type, owner, account_type, mobile, code (from agent_bank_code)
        calls.put("account_bank_add", r -> {
            JSONObject w = wallet(r, r.need("walletid"));
            String no = r.need("no");
            if (!no.matches("\\d{12,19}") || !luhn(no)) throw new Refused("银行卡号无效");
            for (JSONObject b : where("bank", "walletid", w.getString("walletid")))
                if (b.optString("no").equals(no)) throw new Refused("该银行卡已添加");
            String m = mobile(r);
            useCode("bank", m, r.need("code"));
            JSONObject b = new JSONObject().put("walletid", w.getString("walletid")).put("no", no).put("mobile", m).put("create_time", now());
            for (String k : new String[]{"bank_code", "bank", "city", "card_type", "owner", "account_type"}) b.put(k, r.s(k));
            return arr(insert("bank", b));
        });
        // bankid
        calls.put("account_bank_delete", r -> {
            JSONObject b = row("bank", r.need("bankid"));
            if (b == null) throw new Refused("银行卡不存在");
            wallet(r, b.getString("walletid"));
            tables.get("bank").remove(b);
            return new JSONArray();
        });
        // agentid, bankid, pwd (pay password, md5 hex), amount -> the withdraw row (withdrawid, out_trade_no, amount, state 0, ...)
        calls.put("c_withdraw_add", r -> {
            JSONObject a = agent(r), w = one("wallet", "agentid", a.getString("agentid"));
            if (w == null) throw new Refused("钱包不存在");
            if (w.optString("pay_pwd").isEmpty()) throw new Refused("请先设置支付密码");
            if (!w.optString("pay_pwd").equalsIgnoreCase(r.need("pwd"))) throw new Refused("支付密码错误");
            JSONObject b = row("bank", r.need("bankid"));
            if (b == null || !b.optString("walletid").equals(w.getString("walletid"))) throw new Refused("请选择银行卡");
            BigDecimal amount, available = new BigDecimal(w.getString("available"));
            try { amount = new BigDecimal(r.need("amount")).setScale(2, RoundingMode.DOWN); } catch (NumberFormatException e) { throw new Refused("提现金额无效"); }
            if (amount.signum() <= 0) throw new Refused("提现金额无效");
            if (amount.compareTo(available) > 0) throw new Refused("可提现余额不足");
            w.put("available", available.subtract(amount).toPlainString());
            w.put("frozen", new BigDecimal(w.getString("frozen")).add(amount).toPlainString());
            String no = "W" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId;
            return arr(new JSONObject(insert("withdraw", new JSONObject().put("out_trade_no", no).put("agentid", a.getString("agentid"))
                    .put("walletid", w.getString("walletid")).put("bankid", b.getString("bankid")).put("no", b.getString("no"))
                    .put("amount", amount.toPlainString()).put("state", 0).put("create_time", now())).toString()).put("available", w.getString("available")));
        });
        // no (out_trade_no), state (optional, default 1 = submitted)
        calls.put("c_withdraw_state_update", r -> {
            JSONObject wd = one("withdraw", "out_trade_no", r.need("no"));
            if (wd == null || !wd.optString("agentid").equals(session(r).getString("agentid"))) throw new Refused("提现记录不存在");
            wd.put("state", r.p.optInt("state", 1));
            return arr(wd);
        });
        // agentid, p, ps -> rows employeeid, agentid, name, mobile, state (90 frozen, 100 active), create_time
        calls.put("agent_employee_list", r -> page(r, where("employee", "agentid", agent(r).getString("agentid"))));
        // agentid, name, mobile
        calls.put("agent_employee_add", r -> {
            String id = agent(r).getString("agentid"), name = r.need("name"), m = mobile(r);
            if (one("employee", "mobile", m) != null) throw new Refused("该手机号已是员工");
            return arr(insert("employee", new JSONObject().put("agentid", id).put("name", name).put("mobile", m)
                    .put("state", 100).put("create_time", now())));
        });
        // employeeid, name, mobile, state (90 freeze / 100 unfreeze); each optional but employeeid
        calls.put("agent_employee_update", r -> {
            JSONObject e = employee(r);
            if (r.p.has("state")) {
                if (!r.s("state").equals("90") && !r.s("state").equals("100")) throw new Refused("状态无效");
                e.put("state", Integer.parseInt(r.s("state")));
            }
            if (!r.s("name").isEmpty()) e.put("name", r.s("name"));
            if (!r.s("mobile").isEmpty() && !r.s("mobile").equals(e.optString("mobile"))) {
                String m = mobile(r);
                if (one("employee", "mobile", m) != null) throw new Refused("该手机号已是员工");
                e.put("mobile", m);
            }
            return arr(e);
        });
        // employeeid
        calls.put("agent_employee_delete", r -> {
            tables.get("employee").remove(employee(r));
            return new JSONArray();
        });
        // employeeid (empty: all of the rid's agent), start, end (yyyy-MM-dd, inclusive), p, ps -> rows shopid, agentid,
        // employeeid, name, mobile, pay_level, total_income, create_time, remark, remarkid, invite_name
        calls.put("st_agent_shop_list", r -> invites(r, "shop"));
        // same params -> rows consumerid, agentid, employeeid, name, mobile, total_expenditure, create_time, remark, remarkid, invite_name
        calls.put("st_agent_consumer_list", r -> invites(r, "consumer"));
        // agentid, shopid or consumerid, remark -> the remark row (a second add for the same target replaces its text)
        calls.put("agent_remark_add", r -> {
            String id = agent(r).getString("agentid"), col = r.s("shopid").isEmpty() ? "consumerid" : "shopid";
            String table = col.substring(0, col.length() - 2), target = r.need(col), text = r.need("remark");
            JSONObject t = row(table, target);
            if (t == null || !t.optString("agentid").equals(id)) throw new Refused("对象不存在");
            JSONObject rm = remarkOf(id, col, target);
            if (rm != null) return arr(rm.put("remark", text));
            return arr(insert("remark", new JSONObject().put("agentid", id).put("shopid", "").put("consumerid", "")
                    .put(col, target).put("remark", text).put("create_time", now())));
        });
        // remarkid, remark
        calls.put("agent_remark_update", r -> {
            JSONObject rm = row("remark", r.need("remarkid"));
            if (rm == null || !rm.optString("agentid").equals(session(r).getString("agentid"))) throw new Refused("备注不存在");
            return arr(rm.put("remark", r.s("remark")));
        });
        // roleid, state (0 or none: every state), p, ps -> rows orderid, roleid, name, mobile, amount, state (10 unpaid,
        // 40 to ship, 50 shipped, 15 cancelled, 90 closed, 100 finished), create_time
        calls.put("complex_order_list", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : where("order", "roleid", r.need("roleid")))
                if (r.p.optInt("state") == 0 || o.optInt("state") == r.p.optInt("state")) rows.add(o);
            return page(r, rows);
        });
        // roleid, orderid -> the order
        calls.put("complex_order_detail", r -> arr(order(r, 0)));
        // roleid, orderid: an order waiting to ship is cancelled
        calls.put("complex_order_cancel", r -> arr(order(r, 40).put("state", 15)));
        // roleid, orderid: a shipped order is finished
        calls.put("complex_order_finish", r -> arr(order(r, 50).put("state", 100)));
        // no params -> rows bank_code, bank: the bank names, as options
        calls.put("bank_name_list", r -> {
            JSONArray out = new JSONArray();
            JSONObject names = seed.getJSONObject("bankNames");
            for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                String code = it.next();
                out.put(new JSONObject().put("bank_code", code).put("bank", names.getString(code)));
            }
            return keyed(out, "bank_code");
        });
        // no params -> rows bannerid, title, img (an image this server serves)
        calls.put("banner_list", r -> keyed(page(r, tables.get("banner")), "bannerid"));
        // p, ps -> rows noticeid, name, create_time
        calls.put("notice_list", r -> keyed(page(r, tables.get("notice")), "noticeid"));
        // no params -> data is a JSON object of config strings
        calls.put("project_config_select", r -> new JSONObject(seed.getJSONObject("config").toString()));
        // no params -> accessKeyId, accessKeySecret, securityToken, endpoint (an OSS region host without scheme, which
        // reaches this server: see ApiServer), bucket, expiration (yyyy-MM-dd HH:mm:ss)
        calls.put("extra_oss_get_token", r -> arr(new JSONObject().put("accessKeyId", "STS." + hex(8))
                .put("accessKeySecret", hex(16)).put("securityToken", hex(32)).put("endpoint", "oss-cn-hangzhou.aliyuncs.com")
                .put("bucket", seed.getJSONObject("oss").getString("bucket"))
                .put("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000)))));
    }

    // ---- store ----

    List<JSONObject> where(String table, String col, String val) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : tables.computeIfAbsent(table, k -> new ArrayList<>()))
            if (o.optString(col).equals(val)) out.add(o);
        return out;
    }

    JSONObject one(String table, String col, String val) {
        List<JSONObject> l = where(table, col, val);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject row(String table, String id) { return one(table, table + "id", id); }

    JSONObject insert(String table, JSONObject o) throws JSONException {
        o.put(table + "id", String.valueOf(nextId++));
        tables.computeIfAbsent(table, k -> new ArrayList<>()).add(o);
        return o;
    }

    // ---- helpers ----

    /** The login row: cached by the app under "pk"; userid is what the app sends back as rid. */
    JSONObject loginRow(JSONObject a, JSONObject e) throws JSONException {
        String agentid = a.getString("agentid"), empid = e == null ? "" : e.getString("employeeid");
        return new JSONObject().put("pk", "userid").put("userid", e == null ? agentid : empid)
                .put("role", e == null ? "agent" : "employee").put("agentid", agentid).put("employeeid", empid)
                .put("mobile", (e == null ? a : e).getString("mobile")).put("name", (e == null ? a : e).optString("name"))
                .put("avatar", e == null ? a.optString("avatar") : "").put("agent_state", a.optInt("state"))
                .put("invite_link", "https://api.service.example/app_api/invite?agentid=" + agentid + "&employeeid=" + empid);
    }

    /** The agent named by agentid, else the rid's agent. */
    JSONObject agent(Req r) throws Refused {
        if (r.s("agentid").isEmpty()) return session(r);
        JSONObject a = row("agent", r.s("agentid"));
        if (a == null) throw new Refused("代理商不存在");
        return a;
    }

    /** The agent of the login user (an agent, or an employee's agent) named by the rid header. */
    JSONObject session(Req r) throws Refused {
        JSONObject a = row("agent", r.rid), e = a == null ? row("employee", r.rid) : null;
        if (e != null) a = row("agent", e.optString("agentid"));
        if (a == null) throw new Refused("请先登录");
        return a;
    }

    JSONObject wallet(Req r, String walletid) throws Refused {
        JSONObject w = row("wallet", walletid);
        if (w == null || !w.optString("agentid").equals(session(r).optString("agentid"))) throw new Refused("钱包不存在");
        return w;
    }

    JSONObject employee(Req r) throws Refused {
        JSONObject e = row("employee", r.need("employeeid"));
        if (e == null || !e.optString("agentid").equals(session(r).optString("agentid"))) throw new Refused("员工不存在");
        return e;
    }

    /** The role's order named by orderid; a state other than 0 is the one it must be in. */
    JSONObject order(Req r, int state) throws Refused {
        JSONObject o = row("order", r.need("orderid"));
        if (o == null || !o.optString("roleid").equals(r.need("roleid"))) throw new Refused("订单不存在");
        if (state != 0 && o.optInt("state") != state) throw new Refused("订单状态已变更");
        return o;
    }

    JSONObject remarkOf(String agentid, String col, String id) {
        for (JSONObject rm : where("remark", col, id)) if (rm.optString("agentid").equals(agentid)) return rm;
        return null;
    }

    JSONArray invites(Req r, String table) throws Exception {
        String agentid = session(r).getString("agentid"), emp = r.s("employeeid"), start = r.s("start"), end = r.s("end");
        for (String d : new String[]{start, end})
            if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refused("日期格式错误");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : where(table, "agentid", agentid)) {
            String day = o.optString("create_time").substring(0, 10);
            if ((!emp.isEmpty() && !o.optString("employeeid").equals(emp)) || (!start.isEmpty() && day.compareTo(start) < 0)
                    || (!end.isEmpty() && day.compareTo(end) > 0)) continue;
            JSONObject c = new JSONObject(o.toString()), rm = remarkOf(agentid, table + "id", o.getString(table + "id"));
            JSONObject inviter = o.optString("employeeid").isEmpty() ? row("agent", agentid) : row("employee", o.optString("employeeid"));
            rows.add(c.put("remark", rm == null ? "" : rm.optString("remark")).put("remarkid", rm == null ? "" : rm.getString("remarkid"))
                    .put("invite_name", inviter == null ? "" : inviter.optString("name")));
        }
        rows.sort((x, y) -> y.optString("create_time").compareTo(x.optString("create_time")));
        return page(r, rows);
    }

    /** Pages with p (from 1) and ps; without ps every row is returned. total = rows before paging. */
    static JSONArray page(Req r, List<JSONObject> rows) {
        r.total = rows.size();
        int p = Math.max(1, r.p.optInt("p", 1)), ps = r.p.optInt("ps", 0);
        int from = ps > 0 ? (p - 1) * ps : 0, to = ps > 0 ? Math.min(rows.size(), from + ps) : rows.size();
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) out.put(rows.get(i));
        return out;
    }

    /** Copies of the rows naming their id column as "pk", which the app's object cache keys them by. */
    static JSONArray keyed(JSONArray rows, String pk) throws JSONException {
        for (int i = 0; i < rows.length(); i++) rows.put(i, new JSONObject(rows.getJSONObject(i).toString()).put("pk", pk));
        return rows;
    }

    /** A copy without the secret columns, with hasPwd for a wallet. */
    static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject c = new JSONObject(o.toString());
        c.remove("pwd");
        if (c.has("pay_pwd")) c.put("hasPwd", c.remove("pay_pwd").toString().isEmpty() ? 0 : 1);
        return c;
    }

    JSONArray sendCode(String kind, String mobile) throws Refused {
        if (!mobile.matches(MOBILE)) throw new Refused("手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(kind + ":" + mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        System.out.println("[apiserver] SMS code for " + mobile + ": " + code);
        return new JSONArray();
    }

    /** Checks and spends the code last sent to this mobile for this kind; a wrong code leaves it in place. */
    void useCode(String kind, String mobile, String code) throws Refused {
        String[] c = codes.get(kind + ":" + mobile);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code)) throw new Refused("验证码错误或已过期");
        codes.remove(kind + ":" + mobile);
    }

    synchronized String code(String mobile) {
        for (String kind : new String[]{"valid", "register", "bank"})
            if (codes.containsKey(kind + ":" + mobile)) return codes.get(kind + ":" + mobile)[0];
        return null;
    }

    static String mobile(Req r) throws Refused {
        String m = r.need("mobile");
        if (!m.matches(MOBILE)) throw new Refused("手机号格式错误");
        return m;
    }

    static String md5(Req r, String k) throws Refused {
        String v = r.need(k);
        if (!v.matches(MD5)) throw new Refused("密码格式错误");
        return v.toLowerCase();
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static JSONArray arr(JSONObject o) { return new JSONArray().put(o); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
