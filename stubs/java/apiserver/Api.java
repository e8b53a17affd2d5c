package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    interface Call {
        Object run(Req request) throws Exception;
    }

    /** The calls made before a login, which need no valid session. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("agent_login", "agent_employee_sms_login",
            "agent_valid_code", "agent_register_code", "agent_register", "agent_reset_pwd", "project_config_select"));

    static final class Refused extends Exception {
        final int state;

        Refused(String msg) {
            this(msg, 0);
        }

        Refused(String msg, int state) {
            super(msg);
            this.state = state;
        }
    }

    /** One call of the batch: its params, the rid header, and the row count for "total". */
    static final class Req {
        final JSONObject p;
        final String rid;
        int total = -1;

        Req(JSONObject p, String rid) {
            this.p = p == null ? new JSONObject() : p;
            this.rid = rid == null ? "" : rid;
        }

        String s(String key) {
            return p.isNull(key) ? "" : p.optString(key, "").trim();
        }

        String need(String key) throws Refused {
            String value = s(key);
            if (value.isEmpty()) {
                throw new Refused("缺少参数: " + key);
            }
            return value;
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
        JSONObject seedTables = seed.getJSONObject("tables");
        for (Iterator<String> it = seedTables.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray seedRows = seedTables.getJSONArray(name);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < seedRows.length(); i++) {
                rows.add(new JSONObject(seedRows.getJSONObject(i).toString()));
            }
            tables.put(name, rows);
        }
        register();
    }

    /** Runs one batch: one reply child per call, in order. */
    synchronized JSONArray complex(JSONArray batch, String rid, String configTime) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject config = seed.getJSONObject("config");
        // A client whose config is older than the server's gets state 500 with the new config.
        boolean stale = configTime != null && !configTime.isEmpty()
                && !configTime.equals(config.optString("90000"));
        for (int i = 0; i < batch.length(); i++) {
            JSONObject call = batch.getJSONObject(i);
            String unique = call.optString("unique");
            JSONObject child = new JSONObject().put("stamp", call.opt("stamp"))
                    .put("action", call.optString("action", "post"));
            if (stale) {
                out.put(child.put("state", 500).put("data", new JSONArray().put(config)).put("msg", "")
                        .put("show", false));
                continue;
            }
            try {
                Call handler = calls.get(unique);
                if (handler == null) {
                    throw new Refused("未知接口: " + unique);
                }
                Req request = new Req(call.optJSONObject("param"), rid);
                // A login id that names nobody is a session that is no longer valid: state 100.
                if (!request.rid.isEmpty() && !PUBLIC.contains(unique) && row("agent", request.rid) == null
                        && row("employee", request.rid) == null) {
                    throw new Refused("登录已失效，请重新登录", 100);
                }
                Object data = handler.run(request);
                int total = request.total >= 0 ? request.total
                        : data instanceof JSONArray ? ((JSONArray) data).length() : 1;
                child.put("state", 1).put("data", data).put("msg", "").put("show", false).put("total", total);
            } catch (Refused refused) {
                child.put("state", refused.state).put("data", new JSONArray()).put("msg", refused.getMessage())
                        .put("show", true).put("total", 0);
            } catch (Exception error) {
                error.printStackTrace();
                child.put("state", 0).put("data", new JSONArray()).put("msg", "服务器错误: " + error)
                        .put("show", true).put("total", 0);
            }
            out.put(child);
        }
        return out;
    }

    private void register() {
        // mobile, pwd (md5 hex)
        calls.put("agent_login", request -> {
            JSONObject agent = one("agent", "mobile", request.need("mobile"));
            if (agent == null || !agent.optString("pwd").equalsIgnoreCase(request.need("pwd"))) {
                throw new Refused("手机号或密码错误");
            }
            return arr(loginRow(agent, null));
        });
        // mobile, code (from agent_valid_code)
        calls.put("agent_employee_sms_login", request -> {
            JSONObject employee = one("employee", "mobile", request.need("mobile"));
            if (employee == null) {
                throw new Refused("该手机号不是员工账号");
            }
            if (employee.optInt("state") == 90) {
                throw new Refused("账号已冻结");
            }
            useCode("valid", employee.optString("mobile"), request.need("code"));
            return arr(loginRow(row("agent", employee.optString("agentid")), employee));
        });
        // mobile, logintype, test: for a registered agent or employee (login, reset, pay password)
        calls.put("agent_valid_code", request -> {
            String mobile = request.need("mobile");
            if (one("agent", "mobile", mobile) == null && one("employee", "mobile", mobile) == null) {
                throw new Refused("该手机号未注册");
            }
            return sendCode("valid", mobile);
        });
        // mobile, logintype, test: only for a mobile that is not yet an agent
        calls.put("agent_register_code", request -> {
            if (one("agent", "mobile", request.need("mobile")) != null) {
                throw new Refused("该手机号已注册");
            }
            return sendCode("register", request.s("mobile"));
        });
        // mobile, logintype, test: the card's reserved mobile, any number
        calls.put("agent_bank_code", request -> sendCode("bank", request.need("mobile")));
        // mobile, pwd (md5 hex), code (from agent_register_code), name (optional)
        calls.put("agent_register", request -> {
            String mobile = mobile(request);
            if (one("agent", "mobile", mobile) != null) {
                throw new Refused("该手机号已注册");
            }
            String pwd = md5(request, "pwd");
            useCode("register", mobile, request.need("code"));
            JSONObject agent = insert("agent", new JSONObject().put("mobile", mobile).put("pwd", pwd)
                    .put("name", request.s("name")).put("avatar", "").put("gendar", "").put("idcard", "")
                    .put("idcard_front", "").put("idcard_back", "").put("state", 0).put("create_time", now()));
            insert("wallet", new JSONObject().put("agentid", agent.getString("agentid")).put("available", "0.00")
                    .put("frozen", "0.00").put("total_income", "0.00").put("pay_pwd", ""));
            return arr(pub(agent));
        });
        // mobile, pwd (new, md5 hex), code (from agent_valid_code)
        calls.put("agent_reset_pwd", request -> {
            JSONObject agent = one("agent", "mobile", request.need("mobile"));
            if (agent == null) {
                throw new Refused("该手机号未注册");
            }
            String pwd = md5(request, "pwd");
            useCode("valid", agent.getString("mobile"), request.need("code"));
            agent.put("pwd", pwd);
            return new JSONArray();
        });
        // agentid -> the agent row (state 0 new, 10 info submitted, 100 approved)
        calls.put("agent_info", request -> arr(pub(agent(request))));
        // agentid, name, idcard, gendar, avatar, idcard_front, idcard_back, state ("10" = submit for review)
        calls.put("agent_update", request -> {
            JSONObject agent = agent(request);
            for (String key : new String[]{"name", "idcard", "gendar", "avatar", "idcard_front", "idcard_back"}) {
                if (request.p.has(key)) {
                    agent.put(key, request.s(key));
                }
            }
            if ("10".equals(request.s("state"))) {
                agent.put("state", 10);
            }
            return arr(pub(agent));
        });
        // agentid -> the wallet (walletid, available, frozen, total_income, hasPwd) with the agent's counts
        calls.put("wallet_info", request -> {
            JSONObject agent = agent(request);
            JSONObject wallet = one("wallet", "agentid", agent.getString("agentid"));
            if (wallet == null) {
                throw new Refused("钱包不存在");
            }
            String id = agent.getString("agentid");
            return arr(pub(wallet).put("employee_count", where("employee", "agentid", id).size())
                    .put("shop_count", where("shop", "agentid", id).size())
                    .put("consumer_count", where("consumer", "agentid", id).size()));
        });
        // walletid, mobile, code (from agent_valid_code), pwd (md5 hex): sets the pay password
        calls.put("wallet_update", request -> {
            JSONObject wallet = wallet(request, request.need("walletid"));
            String pwd = md5(request, "pwd");
            useCode("valid", request.need("mobile"), request.need("code"));
            wallet.put("pay_pwd", pwd);
            return arr(pub(wallet));
        });
        // walletid, p, ps -> rows bankid, walletid, bank_code, bank, no, city, card_type, owner, account_type,
        // mobile, create_time
        calls.put("account_bank_list", request -> page(request,
                where("bank", "walletid", wallet(request, request.need("walletid")).getString("walletid"))));
        // walletid, bank_code, bank, no, city, card_type, owner, account_type, mobile, code (from agent_bank_code)
        calls.put("account_bank_add", request -> {
            JSONObject wallet = wallet(request, request.need("walletid"));
            String no = request.need("no");
            if (!no.matches("\\d{12,19}") || !luhn(no)) {
                throw new Refused("银行卡号无效");
            }
            for (JSONObject existing : where("bank", "walletid", wallet.getString("walletid"))) {
                if (existing.optString("no").equals(no)) {
                    throw new Refused("该银行卡已添加");
                }
            }
            String mobile = mobile(request);
            useCode("bank", mobile, request.need("code"));
            JSONObject bank = new JSONObject().put("walletid", wallet.getString("walletid")).put("no", no)
                    .put("mobile", mobile).put("create_time", now());
            for (String key : new String[]{"bank_code", "bank", "city", "card_type", "owner", "account_type"}) {
                bank.put(key, request.s(key));
            }
            return arr(insert("bank", bank));
        });
        // bankid
        calls.put("account_bank_delete", request -> {
            JSONObject bank = row("bank", request.need("bankid"));
            if (bank == null) {
                throw new Refused("银行卡不存在");
            }
            wallet(request, bank.getString("walletid"));
            tables.get("bank").remove(bank);
            return new JSONArray();
        });
        // agentid, bankid, pwd (pay password, md5 hex), amount -> the withdraw row (withdrawid, out_trade_no,
        // amount, state 0, ...)
        calls.put("c_withdraw_add", request -> {
            JSONObject agent = agent(request);
            JSONObject wallet = one("wallet", "agentid", agent.getString("agentid"));
            if (wallet == null) {
                throw new Refused("钱包不存在");
            }
            if (wallet.optString("pay_pwd").isEmpty()) {
                throw new Refused("请先设置支付密码");
            }
            if (!wallet.optString("pay_pwd").equalsIgnoreCase(request.need("pwd"))) {
                throw new Refused("支付密码错误");
            }
            JSONObject bank = row("bank", request.need("bankid"));
            if (bank == null || !bank.optString("walletid").equals(wallet.getString("walletid"))) {
                throw new Refused("请选择银行卡");
            }
            BigDecimal amount;
            BigDecimal available = new BigDecimal(wallet.getString("available"));
            try {
                amount = new BigDecimal(request.need("amount")).setScale(2, RoundingMode.DOWN);
            } catch (NumberFormatException error) {
                throw new Refused("提现金额无效");
            }
            if (amount.signum() <= 0) {
                throw new Refused("提现金额无效");
            }
            if (amount.compareTo(available) > 0) {
                throw new Refused("可提现余额不足");
            }
            wallet.put("available", available.subtract(amount).toPlainString());
            wallet.put("frozen", new BigDecimal(wallet.getString("frozen")).add(amount).toPlainString());
            String no = "W" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId;
            return arr(new JSONObject(insert("withdraw", new JSONObject().put("out_trade_no", no)
                    .put("agentid", agent.getString("agentid")).put("walletid", wallet.getString("walletid"))
                    .put("bankid", bank.getString("bankid")).put("no", bank.getString("no"))
                    .put("amount", amount.toPlainString()).put("state", 0).put("create_time", now())).toString())
                    .put("available", wallet.getString("available")));
        });
        // no (out_trade_no), state (optional, default 1 = submitted)
        calls.put("c_withdraw_state_update", request -> {
            JSONObject withdraw = one("withdraw", "out_trade_no", request.need("no"));
            if (withdraw == null || !withdraw.optString("agentid").equals(session(request).getString("agentid"))) {
                throw new Refused("提现记录不存在");
            }
            withdraw.put("state", request.p.optInt("state", 1));
            return arr(withdraw);
        });
        // agentid, p, ps -> rows employeeid, agentid, name, mobile, state (90 frozen, 100 active), create_time
        calls.put("agent_employee_list",
                request -> page(request, where("employee", "agentid", agent(request).getString("agentid"))));
        // agentid, name, mobile
        calls.put("agent_employee_add", request -> {
            String id = agent(request).getString("agentid");
            String name = request.need("name");
            String mobile = mobile(request);
            if (one("employee", "mobile", mobile) != null) {
                throw new Refused("该手机号已是员工");
            }
            return arr(insert("employee", new JSONObject().put("agentid", id).put("name", name).put("mobile", mobile)
                    .put("state", 100).put("create_time", now())));
        });
        // employeeid, name, mobile, state (90 freeze / 100 unfreeze); each optional but employeeid
        calls.put("agent_employee_update", request -> {
            JSONObject employee = employee(request);
            if (request.p.has("state")) {
                if (!request.s("state").equals("90") && !request.s("state").equals("100")) {
                    throw new Refused("状态无效");
                }
                employee.put("state", Integer.parseInt(request.s("state")));
            }
            if (!request.s("name").isEmpty()) {
                employee.put("name", request.s("name"));
            }
            if (!request.s("mobile").isEmpty() && !request.s("mobile").equals(employee.optString("mobile"))) {
                String mobile = mobile(request);
                if (one("employee", "mobile", mobile) != null) {
                    throw new Refused("该手机号已是员工");
                }
                employee.put("mobile", mobile);
            }
            return arr(employee);
        });
        // employeeid
        calls.put("agent_employee_delete", request -> {
            tables.get("employee").remove(employee(request));
            return new JSONArray();
        });
        // employeeid (empty: all of the rid's agent), start, end (yyyy-MM-dd, inclusive), p, ps -> rows shopid,
        // agentid, employeeid, name, mobile, pay_level, total_income, create_time, remark, remarkid, invite_name
        calls.put("st_agent_shop_list", request -> invites(request, "shop"));
        // same params -> rows consumerid, agentid, employeeid, name, mobile, total_expenditure, create_time, remark,
        // remarkid, invite_name
        calls.put("st_agent_consumer_list", request -> invites(request, "consumer"));
        // agentid, shopid or consumerid, remark -> the remark row (a second add for the same target replaces its text)
        calls.put("agent_remark_add", request -> {
            String id = agent(request).getString("agentid");
            String col = request.s("shopid").isEmpty() ? "consumerid" : "shopid";
            String table = col.substring(0, col.length() - 2);
            String target = request.need(col);
            String text = request.need("remark");
            JSONObject targetRow = row(table, target);
            if (targetRow == null || !targetRow.optString("agentid").equals(id)) {
                throw new Refused("对象不存在");
            }
            JSONObject remark = remarkOf(id, col, target);
            if (remark != null) {
                return arr(remark.put("remark", text));
            }
            return arr(insert("remark", new JSONObject().put("agentid", id).put("shopid", "").put("consumerid", "")
                    .put(col, target).put("remark", text).put("create_time", now())));
        });
        // remarkid, remark
        calls.put("agent_remark_update", request -> {
            JSONObject remark = row("remark", request.need("remarkid"));
            if (remark == null || !remark.optString("agentid").equals(session(request).getString("agentid"))) {
                throw new Refused("备注不存在");
            }
            return arr(remark.put("remark", request.s("remark")));
        });
        // roleid, state (0 or none: every state), p, ps -> rows orderid, roleid, name, mobile, amount, state (10
        // unpaid, 40 to ship, 50 shipped, 15 cancelled, 90 closed, 100 finished), create_time
        calls.put("complex_order_list", request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : where("order", "roleid", request.need("roleid"))) {
                if (request.p.optInt("state") == 0 || order.optInt("state") == request.p.optInt("state")) {
                    rows.add(order);
                }
            }
            return page(request, rows);
        });
        // roleid, orderid -> the order
        calls.put("complex_order_detail", request -> arr(order(request, 0)));
        // roleid, orderid: an order waiting to ship is cancelled
        calls.put("complex_order_cancel", request -> arr(order(request, 40).put("state", 15)));
        // roleid, orderid: a shipped order is finished
        calls.put("complex_order_finish", request -> arr(order(request, 50).put("state", 100)));
        // no params -> rows bank_code, bank: the bank names, as options
        calls.put("bank_name_list", request -> {
            JSONArray out = new JSONArray();
            JSONObject names = seed.getJSONObject("bankNames");
            for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                String code = it.next();
                out.put(new JSONObject().put("bank_code", code).put("bank", names.getString(code)));
            }
            return keyed(out, "bank_code");
        });
        // no params -> rows bannerid, title, img (an image this server serves)
        calls.put("banner_list", request -> keyed(page(request, tables.get("banner")), "bannerid"));
        // p, ps -> rows noticeid, name, create_time
        calls.put("notice_list", request -> keyed(page(request, tables.get("notice")), "noticeid"));
        // no params -> data is a JSON object of config strings
        calls.put("project_config_select", request -> new JSONObject(seed.getJSONObject("config").toString()));
        // no params -> accessKeyId, accessKeySecret, securityToken, endpoint (an OSS region host without scheme, which
        // reaches this server: see ApiServer), bucket, expiration (yyyy-MM-dd HH:mm:ss)
        calls.put("extra_oss_get_token", request -> arr(new JSONObject().put("accessKeyId", "STS." + hex(8))
                .put("accessKeySecret", hex(16)).put("securityToken", hex(32))
                .put("endpoint", "oss-cn-hangzhou.aliyuncs.com")
                .put("bucket", seed.getJSONObject("oss").getString("bucket"))
                .put("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + 3600_000)))));
    }

    // ---- store ----

    List<JSONObject> where(String table, String col, String val) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : tables.computeIfAbsent(table, name -> new ArrayList<>())) {
            if (row.optString(col).equals(val)) {
                out.add(row);
            }
        }
        return out;
    }

    JSONObject one(String table, String col, String val) {
        List<JSONObject> matches = where(table, col, val);
        return matches.isEmpty() ? null : matches.get(0);
    }

    JSONObject row(String table, String id) {
        return one(table, table + "id", id);
    }

    JSONObject insert(String table, JSONObject row) throws JSONException {
        row.put(table + "id", String.valueOf(nextId++));
        tables.computeIfAbsent(table, name -> new ArrayList<>()).add(row);
        return row;
    }

    // ---- helpers ----

    /** The login row: cached by the app under "pk"; userid is what the app sends back as rid. */
    JSONObject loginRow(JSONObject agent, JSONObject employee) throws JSONException {
        String agentid = agent.getString("agentid");
        String empid = employee == null ? "" : employee.getString("employeeid");
        return new JSONObject().put("pk", "userid").put("userid", employee == null ? agentid : empid)
                .put("role", employee == null ? "agent" : "employee").put("agentid", agentid)
                .put("employeeid", empid).put("mobile", (employee == null ? agent : employee).getString("mobile"))
                .put("name", (employee == null ? agent : employee).optString("name"))
                .put("avatar", employee == null ? agent.optString("avatar") : "")
                .put("agent_state", agent.optInt("state"))
                .put("invite_link", "https://api.service.example/app_api/invite?agentid=" + agentid
                        + "&employeeid=" + empid);
    }

    /** The agent named by agentid, else the rid's agent. */
    JSONObject agent(Req request) throws Refused {
        if (request.s("agentid").isEmpty()) {
            return session(request);
        }
        JSONObject agent = row("agent", request.s("agentid"));
        if (agent == null) {
            throw new Refused("代理商不存在");
        }
        return agent;
    }

    /** The agent of the login user (an agent, or an employee's agent) named by the rid header. */
    JSONObject session(Req request) throws Refused {
        JSONObject agent = row("agent", request.rid);
        JSONObject employee = agent == null ? row("employee", request.rid) : null;
        if (employee != null) {
            agent = row("agent", employee.optString("agentid"));
        }
        if (agent == null) {
            throw new Refused("请先登录");
        }
        return agent;
    }

    JSONObject wallet(Req request, String walletid) throws Refused {
        JSONObject wallet = row("wallet", walletid);
        if (wallet == null || !wallet.optString("agentid").equals(session(request).optString("agentid"))) {
            throw new Refused("钱包不存在");
        }
        return wallet;
    }

    JSONObject employee(Req request) throws Refused {
        JSONObject employee = row("employee", request.need("employeeid"));
        if (employee == null || !employee.optString("agentid").equals(session(request).optString("agentid"))) {
            throw new Refused("员工不存在");
        }
        return employee;
    }

    /** The role's order named by orderid; a state other than 0 is the one it must be in. */
    JSONObject order(Req request, int state) throws Refused {
        JSONObject order = row("order", request.need("orderid"));
        if (order == null || !order.optString("roleid").equals(request.need("roleid"))) {
            throw new Refused("订单不存在");
        }
        if (state != 0 && order.optInt("state") != state) {
            throw new Refused("订单状态已变更");
        }
        return order;
    }

    JSONObject remarkOf(String agentid, String col, String id) {
        for (JSONObject remark : where("remark", col, id)) {
            if (remark.optString("agentid").equals(agentid)) {
                return remark;
            }
        }
        return null;
    }

    JSONArray invites(Req request, String table) throws Exception {
        String agentid = session(request).getString("agentid");
        String employeeid = request.s("employeeid");
        String start = request.s("start");
        String end = request.s("end");
        for (String date : new String[]{start, end}) {
            if (!date.isEmpty() && !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Refused("日期格式错误");
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject invitee : where(table, "agentid", agentid)) {
            String day = invitee.optString("create_time").substring(0, 10);
            if ((!employeeid.isEmpty() && !invitee.optString("employeeid").equals(employeeid))
                    || (!start.isEmpty() && day.compareTo(start) < 0)
                    || (!end.isEmpty() && day.compareTo(end) > 0)) {
                continue;
            }
            JSONObject copy = new JSONObject(invitee.toString());
            JSONObject remark = remarkOf(agentid, table + "id", invitee.getString(table + "id"));
            JSONObject inviter = invitee.optString("employeeid").isEmpty() ? row("agent", agentid)
                    : row("employee", invitee.optString("employeeid"));
            rows.add(copy.put("remark", remark == null ? "" : remark.optString("remark"))
                    .put("remarkid", remark == null ? "" : remark.getString("remarkid"))
                    .put("invite_name", inviter == null ? "" : inviter.optString("name")));
        }
        rows.sort((first, second) -> second.optString("create_time").compareTo(first.optString("create_time")));
        return page(request, rows);
    }

    /** Pages with p (from 1) and ps; without ps every row is returned. total = rows before paging. */
    static JSONArray page(Req request, List<JSONObject> rows) {
        request.total = rows.size();
        int pageNumber = Math.max(1, request.p.optInt("p", 1));
        int pageSize = request.p.optInt("ps", 0);
        int from = pageSize > 0 ? (pageNumber - 1) * pageSize : 0;
        int to = pageSize > 0 ? Math.min(rows.size(), from + pageSize) : rows.size();
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    /** Copies of the rows naming their id column as "pk", which the app's object cache keys them by. */
    static JSONArray keyed(JSONArray rows, String pk) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            rows.put(i, new JSONObject(rows.getJSONObject(i).toString()).put("pk", pk));
        }
        return rows;
    }

    /** A copy without the secret columns, with hasPwd for a wallet. */
    static JSONObject pub(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        copy.remove("pwd");
        if (copy.has("pay_pwd")) {
            copy.put("hasPwd", copy.remove("pay_pwd").toString().isEmpty() ? 0 : 1);
        }
        return copy;
    }

    JSONArray sendCode(String kind, String mobile) throws Refused {
        if (!mobile.matches(MOBILE)) {
            throw new Refused("手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(kind + ":" + mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        System.out.println("[apiserver] SMS code for " + mobile + ": " + code);
        return new JSONArray();
    }

    /** Checks and spends the code last sent to this mobile for this kind; a wrong code leaves it in place. */
    void useCode(String kind, String mobile, String code) throws Refused {
        String[] sent = codes.get(kind + ":" + mobile);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis() || !sent[0].equals(code)) {
            throw new Refused("验证码错误或已过期");
        }
        codes.remove(kind + ":" + mobile);
    }

    synchronized String code(String mobile) {
        for (String kind : new String[]{"valid", "register", "bank"}) {
            if (codes.containsKey(kind + ":" + mobile)) {
                return codes.get(kind + ":" + mobile)[0];
            }
        }
        return null;
    }

    static String mobile(Req request) throws Refused {
        String mobile = request.need("mobile");
        if (!mobile.matches(MOBILE)) {
            throw new Refused("手机号格式错误");
        }
        return mobile;
    }

    static String md5(Req request, String key) throws Refused {
        String value = request.need(key);
        if (!value.matches(MD5)) {
            throw new Refused("密码格式错误");
        }
        return value.toLowerCase();
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int digit = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1 && (digit *= 2) > 9) {
                digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static JSONArray arr(JSONObject row) {
        return new JSONArray().put(row);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String hex(int bytes) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            digits.append(String.format("%02x", random.nextInt(256)));
        }
        return digits.toString();
    }
}
