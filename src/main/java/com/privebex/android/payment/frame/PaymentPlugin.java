/*
 * Keeps the game's items and payment methods in insertion-ordered maps that initialize fills, so
 * initialize must run before any purchase or lookup. A purchase checks the item and picks the
 * requested method, or the first offered one. It then stores the handler under a new transaction
 * id and starts PriveBexActivity with the choice in extras. onTransactionFinished uses that id to
 * find the handler, marks bought items as owned and may record a paid order at the server. Owned
 * state is kept in step in three places: the owned set, the preferences and each Item's isOwned.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.privebex.android.PriveBex;
import com.privebex.android.payment.frame.bean.Item;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.privebex.lib.plugin.interfaces.PluginInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "payment" plugin: the items of products.txt, the methods of payment_config.xml (and the
 * dynamic ones registered at run time), and every payment call of PriveBex. A purchase starts
 * PriveBexActivity; its result comes back through onTransactionFinished to the handler kept for
 * the transaction.
 */
public class PaymentPlugin extends PaymentFrameAbstract {
    /**
     * Other classes reach the plugin through getInstance for post and getString, so this must be
     * the same instance that initialize ran on.
     */
    private static PaymentPlugin instance;

    private Context context;
    private ResourceManager resources;
    /**
     * post and makeToast send work here, so their runnables run on the main thread whichever
     * thread called them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by product identifier in file order. A repeated identifier in products.txt keeps the
     * later entry, but in the first entry's position.
     */
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    /**
     * Keyed by method id in payment_config.xml order. offeredMethods walks this order, so the
     * first listed method wins when no id is asked for.
     */
    private final Map<Integer, PaymentMethod> methods = new LinkedHashMap<Integer, PaymentMethod>();
    /**
     * Holds the raw attributes of each method element, all as strings; dynamically registered
     * methods get an empty map.
     */
    private final Map<Integer, Map<String, Object>> methodConfigs = new HashMap<Integer, Map<String, Object>>();
    /**
     * Holds pending purchase handlers by transaction id. It is guarded by its own lock because
     * purchases and results may arrive on different threads.
     */
    private final Map<Integer, PluginResultHandler> handlers = new HashMap<Integer, PluginResultHandler>();
    /**
     * Identifiers bought so far; it mirrors the keys of ownedPrefs.
     */
    private final Set<String> owned = new HashSet<String>();
    private SharedPreferences ownedPrefs;
    /**
     * Starts at 1 and only grows. Ids exist only in memory, so a handler stored before a process
     * restart cannot be found after it.
     */
    private int nextTransactionId = 1;
    private boolean chargeOnce;
    /**
     * Set by getGivensForProduct when its answer has act_id, and kept until the next such answer.
     */
    private String currentGivensId;

    public static synchronized PaymentPlugin getInstance() {
        if (instance == null) instance = new PaymentPlugin();
        return instance;
    }

    /** Called from the application's onCreate: the SDK's cache and config are read this early. */
    public static void onApplicationCreate(Context ctx) {
        PriveBexCache.get(ctx);
    }

    @Override
    public void initialize(Context applicationContext) {
        context = applicationContext;
        resources = new ResourceManager(applicationContext);
        // getString and the no_pay_method error message read these strings.
        resources.addStringPath("privebex/payment", "string", "values.xml");
        resources.commit();
        ownedPrefs = applicationContext.getSharedPreferences("privebex_owned", Context.MODE_PRIVATE);
        // The owned set is loaded before loadItems, which marks each Item from it.
        owned.addAll(ownedPrefs.getAll().keySet());
        try {
            // Any exception from either load, such as a bad method id or a wrong JSON shape, ends
            // initialize here.
            loadMethods(applicationContext.getAssets().open("payment_config.xml"));
            loadItems(applicationContext.getAssets().open("products.txt"));
        } catch (Exception e) {
            throw new RuntimeException("payment_config.xml or products.txt is missing or wrong", e);
        }
    }

    private void loadMethods(InputStream in) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        // Only start tags named method are read. Other elements and nesting are ignored, so method
        // elements may sit anywhere in the document.
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev != XmlPullParser.START_TAG || !"method".equals(parser.getName())) continue;
            Map<String, Object> attrs = new HashMap<String, Object>();
            for (int i = 0; i < parser.getAttributeCount(); i++) attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            PaymentMethod m = new PaymentMethod();
            // A missing or non-numeric id throws NumberFormatException and aborts initialize.
            m.id = Integer.parseInt((String) attrs.get("id"));
            m.pluginName = (String) attrs.get("pluginName");
            m.description = (String) attrs.get("description");
            m.payConfigKey = (String) attrs.get("payConfigKey");
            // enabled defaults to true, and only the literal false turns a method off. The flags
            // below default to false and need the literal true.
            m.enabled = !"false".equals(attrs.get("enabled"));
            m.needCreateOrderFromServer = "true".equals(attrs.get("needCreateOrderFromServer"));
            m.needGenerateOrder = "true".equals(attrs.get("needGenerateOrder"));
            m.needCreateOrderAfterPaid = "true".equals(attrs.get("needCreateOrderAfterPaid"));
            m.showPaidNotify = "true".equals(attrs.get("showPaidNotify"));
            m.needRelatedApk = "true".equals(attrs.get("needRelatedApk"));
            m.relatedApkPackage = (String) attrs.get("relatedApkPackage");
            // A repeated id replaces the earlier method and its attributes, but keeps the earlier
            // position.
            methods.put(m.id, m);
            methodConfigs.put(m.id, attrs);
        }
        in.close();
    }

    private void loadItems(InputStream in) throws Exception {
        // products.txt must be a JSON array of objects. Gson maps each object onto Item.Product,
        // and an object may add a payConfig object keyed by payConfigKey.
        JsonArray array = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement e : array) {
            JsonObject obj = e.getAsJsonObject();
            Item item = new Item();
            item.product = gson.fromJson(obj, Item.Product.class);
            // Without payConfig the item gets an empty map, so offeredMethods can look up keys
            // without a null check.
            item.payConfig = obj.has("payConfig") ? gson.<HashMap<String, HashMap<String, Object>>>fromJson(obj.get("payConfig"),
                    new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType()) : new HashMap<String, HashMap<String, Object>>();
            // isOwned comes from the owned set loaded from preferences in initialize.
            item.isOwned = owned.contains(item.product.identifier);
            items.put(item.product.identifier, item);
        }
        in.close();
    }

    public Item findItemByIdentifier(String identifier) {
        return identifier == null ? null : items.get(identifier);
    }

    public PaymentMethod getMethod(int methodId) {
        return methods.get(methodId);
    }

    /**
     * Replaces the method with the same id in its place, or appends a new one; methodConfigs is
     * left as it was.
     */
    public void modifyPaymentMethod(PaymentMethod method) {
        methods.put(method.id, method);
    }

    @Override
    public Map<String, Object> getPayConfig(int methodId) {
        // Returns the XML attributes, or the empty map of a dynamic method; null for an unknown
        // id.
        return methodConfigs.get(methodId);
    }

    /** The methods an item may be bought with: registered, enabled and not filtered, in config order. */
    List<PaymentMethod> offeredMethods(Item item) {
        List<PaymentMethod> list = new ArrayList<PaymentMethod>();
        PluginBridge bridge = PluginBridge.getInstance(null);
        for (PaymentMethod m : methods.values()) {
            if (!m.enabled || m.pluginName == null || !bridge.hasPlugin(m.pluginName)) continue;
            PluginInterface p = bridge.getPlugin(m.pluginName);
            if (!(p instanceof AbstractPaymentPlugin)) continue;
            AbstractPaymentPlugin plugin = (AbstractPaymentPlugin) p;
            HashMap<String, Object> payConfig = new HashMap<String, Object>();
            // The plugin is given the item's config for this method plus the product price. For
            // example, payConfig {"cm": {"code": "X"}} with payConfigKey cm yields code X and
            // product.price.
            if (m.payConfigKey != null && item.payConfig.get(m.payConfigKey) != null) payConfig.putAll(item.payConfig.get(m.payConfigKey));
            payConfig.put("product.price", item.product.price);
            // The method's own enabled flag, the plugin's isEnabled and a false shouldFilter are
            // all required.
            if (plugin.isEnabled() && !plugin.shouldFilter(payConfig)) list.add(m);
        }
        return list;
    }

    @Override
    public void purchaseProduct(Activity activity, String identifier, float price, String desc, String extraInfo,
                                String serverId, int point, PluginResultHandler handler) {
        // methodId -1 lets purchase take the first offered method, with a discount of 1.
        purchase(activity, identifier, -1, price, 1, desc, extraInfo, serverId, null, point, handler);
    }

    @Override
    public void purchaseProduct(Activity activity, String identifier, float price, String desc, String extraInfo,
                                String serverId, String roleId, int point, PluginResultHandler handler) {
        purchase(activity, identifier, -1, price, 1, desc, extraInfo, serverId, roleId, point, handler);
    }

    @Override
    public void purchaseProduct(Activity activity, String identifier, int methodId, float discount, PluginResultHandler handler) {
        // This is the method-specific form: price -1, point 2, and no description, extra info,
        // server or role.
        purchase(activity, identifier, methodId, -1, discount, null, null, null, null, 2, handler);
    }

    private void purchase(Activity activity, String identifier, int methodId, float price, float discount, String desc,
                          String extraInfo, String serverId, String roleId, int point, PluginResultHandler handler) {
        Item item = findItemByIdentifier(identifier);
        if (item == null) {
            // Every early failure reports ERROR at once, starts no screen and uses up no
            // transaction id.
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "no such product: " + identifier));
            return;
        }
        // PriveBexActivity.preparePayment refuses an owned item: refused here, before the screen starts.
        if (item.isOwned) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "already owned"));
            return;
        }
        List<PaymentMethod> offered = offeredMethods(item);
        PaymentMethod method = null;
        // methodId -1 takes the first offered method. Any other id must be among the offered
        // methods, or no method is found.
        for (PaymentMethod m : offered) {
            if (methodId == -1 || m.id == methodId) {
                method = m;
                break;
            }
        }
        if (method == null) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, resources.getString("no_pay_method")));
            return;
        }
        // An online charge shows every offered method (show_type 2, methods_count equal to the
        // offered count). Any other item shows only the chosen method (show_type 1, count 1).
        boolean charge = item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE;
        int transactionId;
        // The id is taken and the handler stored under one lock, so concurrent purchases never
        // share an id.
        synchronized (handlers) {
            transactionId = nextTransactionId++;
            handlers.put(transactionId, handler);
        }
        // Without an activity, the application context starts the screen, and a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        Context from = activity != null ? activity : context;
        Intent intent = new Intent(from, PriveBexActivity.class);
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", identifier);
        intent.putExtra("method", method.id);
        intent.putExtra("methods_count", charge ? offered.size() : 1);
        intent.putExtra("transaction_id", transactionId);
        intent.putExtra("show_type", charge ? 2 : 1);
        intent.putExtra("price", price);
        intent.putExtra("discount", discount);
        intent.putExtra("point", point);
        // Keep these extra keys as spelled, because the activity receives its inputs only under
        // these names.
        intent.putExtra("extral_info", extraInfo);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("desc_online", desc);
        from.startActivity(intent);
    }

    /** The end of a transaction of PriveBexActivity: the result goes to the purchase's handler. */
    public void onTransactionFinished(AbstractPaymentPlugin plugin, Bundle data, PluginResult result, int showType) {
        // data is the bundle the activity sends back; its transaction_id picks the handler that
        // purchase stored.
        int transactionId = data.getInt("transaction_id");
        PluginResultHandler handler;
        synchronized (handlers) {
            // A CREATED_ORDER result leaves the handler stored, so a later result for the same
            // transaction can still find it. Every other status removes the handler.
            handler = result.getStatus() == PluginResult.Status.CREATED_ORDER ? handlers.get(transactionId) : handlers.remove(transactionId);
        }
        String identifier = data.getString("identifier");
        int methodId = data.getInt("method");
        if (result.getStatus() == PluginResult.Status.OK) {
            // Only type 0 items become owned. The set, the preferences and the Item are updated
            // together, so isProductPurchased, later runs and purchase all agree.
            if (data.getInt("type") == 0) {
                owned.add(identifier);
                ownedPrefs.edit().putBoolean(identifier, true).apply();
                items.get(identifier).isOwned = true;
            }
            PaymentMethod method = getMethod(methodId);
            // For such methods, a paid order is created at the server with no callback. It carries
            // product_id plus every entry of order_details, with paid set to true.
            if (method != null && method.needCreateOrderAfterPaid) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("product_id", data.getString("product_id"));
                Bundle details = data.getBundle("order_details");
                if (details != null) {
                    for (String k : details.keySet()) params.put(k, details.get(k));
                }
                OrderManager.createOrder(methodId, data.getInt("order_type"), data.getFloat("price"), params, true, null);
            }
        }
        // A missing handler drops the result; this happens after a restart or for a second final
        // result.
        if (handler != null) handler.onHandlePluginResult(result);
    }

    @Override
    public boolean isProductPurchased(String identifier) {
        // Reads only the owned set, which also includes items bought in earlier runs, loaded from
        // preferences.
        return owned.contains(identifier);
    }

    /** JSON of the method a purchase would use: {"identifier": {"method_id", "description"}}; null for an unknown item. */
    @Override
    public String getPredictPayment(String identifier) {
        // Walks all items, or only the named one. An item with no offered method gets method_id -1
        // and an empty description.
        JsonObject all = new JsonObject();
        for (Item item : items.values()) {
            if (identifier != null && !identifier.equals(item.product.identifier)) continue;
            List<PaymentMethod> offered = offeredMethods(item);
            JsonObject m = new JsonObject();
            m.addProperty("method_id", offered.isEmpty() ? -1 : offered.get(0).id);
            m.addProperty("description", offered.isEmpty() ? "" : offered.get(0).description);
            all.add(item.product.identifier, m);
        }
        // Null when nothing matched, such as an unknown identifier or an empty products list.
        return all.size() == 0 ? null : all.toString();
    }

    @Override
    public String getPredictPayment() {
        return getPredictPayment(null);
    }

    @Override
    public void isAvailablePayment(Context ctx, int methodId, PluginResultHandler handler) {
        // Unlike offeredMethods, this ignores the item filter; the result message is the method id
        // as text.
        PaymentMethod m = getMethod(methodId);
        boolean available = false;
        if (m != null && m.enabled && PluginBridge.getInstance(null).hasPlugin(m.pluginName)) {
            PluginInterface p = PluginBridge.getInstance(null).getPlugin(m.pluginName);
            available = p instanceof AbstractPaymentPlugin && ((AbstractPaymentPlugin) p).isEnabled();
        }
        handler.onHandlePluginResult(new PluginResult(available ? PluginResult.Status.OK : PluginResult.Status.ERROR, String.valueOf(methodId)));
    }

    @Override
    public void registerPaymentPlugin(Context ctx, Class<? extends DynamicPaymentPlugin> pluginClass, PaymentMethod method) {
        try {
            DynamicPaymentPlugin plugin;
            try {
                // A public static getInstance is used when present, so a singleton plugin is
                // shared; otherwise the no-argument constructor builds one.
                plugin = (DynamicPaymentPlugin) pluginClass.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                plugin = pluginClass.getConstructor().newInstance();
            }
            // The plugin is initialized and added to the bridge before its method becomes visible
            // in methods.
            plugin.initialize(ctx.getApplicationContext());
            PluginBridge.getInstance(null).addPlugin(method.pluginName, plugin);
            // A method with an existing id is replaced. The empty config means getPayConfig
            // returns no attributes for it.
            methods.put(method.id, method);
            methodConfigs.put(method.id, new HashMap<String, Object>());
        } catch (Exception e) {
            // Any reflection or initialize failure is rethrown unchecked.
            throw new RuntimeException("cannot register " + pluginClass, e);
        }
    }

    private HashMap<String, Object> givensParams(String identifier) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", PriveBexCache.get().get("game_id"));
        params.put("channel", PriveBexCache.get().getChannelId());
        // getGivensListForProduct passes null here for the identifier.
        params.put("identifier", identifier);
        return params;
    }

    /** The givens of a product as JSON, "[]" where none. */
    @Override
    public String getGivensForProduct(String identifier) {
        // A ServerError answer gives "[]". Any other answer is parsed as a JSON object, and its
        // givens field is returned as JSON text.
        Object answer = RequestExecutor.makeBlockRequest("GET", "givens", givensParams(identifier), 0, null);
        if (answer instanceof ServerError) return "[]";
        JsonObject json = JsonParser.parseString(answer.toString()).getAsJsonObject();
        // act_id is stored only when present, so an answer without it keeps the previous id.
        if (json.has("act_id")) currentGivensId = json.get("act_id").getAsString();
        return json.get("givens").toString();
    }

    @Override
    public void getGivensListForProduct(final PluginResultHandler handler) {
        // Both outcomes reach the handler as text: OK with the answer, or ERROR with the error.
        RequestExecutor.makeRequestInBackground("GET", "givens", givensParams(null), 0, null, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, result.toString()));
            }

            @Override
            public void onFail(ServerError error) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
            }
        });
    }

    /** The activity id of the givens last fetched, reported with a paid order. */
    public String getCurrentGivensId() {
        return currentGivensId;
    }

    @Override
    public void getProductInfoByIdentifier(String identifier, PluginResultHandler handler) {
        Item item = findItemByIdentifier(identifier);
        if (item == null) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "no such product: " + identifier));
        } else {
            // The product goes out as a Gson JSON tree of its fields.
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, new Gson().toJsonTree(item.product).getAsJsonObject()));
        }
    }

    @Override
    public void showRedeemView(Activity activity, PluginResultHandler handler) {
        showRedeemView(activity, null, null, handler);
    }

    @Override
    public void showRedeemView(Activity activity, String role, String server, PluginResultHandler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", role);
        params.put("serverId", server);
        redeem(activity, params, handler);
    }

    @Override
    public void getRedeemResult(Activity activity, PluginResultHandler handler, String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("redeemcode", code);
        redeem(activity, params, handler);
    }

    private void redeem(final Activity activity, final HashMap<String, Object> params, final PluginResultHandler handler) {
        // The redeem plugin gets the activity and an empty methodid in the same params map.
        params.put("context", activity);
        params.put("methodid", "");
        final AbstractPaymentPlugin redeem = (AbstractPaymentPlugin) PluginBridge.getInstance(null).getPlugin("redeem");
        // The redeem plugin's pay runs on the main thread through post, whichever thread asked.
        post(new Runnable() {
            @Override
            public void run() {
                redeem.pay(params, handler);
            }
        });
    }

    @Override
    public void setCharegeOnce(boolean chargeOnce) {
        // Only stored here, and read back through getChargeOnce.
        this.chargeOnce = chargeOnce;
    }

    public boolean getChargeOnce() {
        return chargeOnce;
    }

    @Override
    public void setCustomVersion(String version) {
        // Kept in the shared cache under custom_version.
        PriveBexCache.get().put("custom_version", version);
    }

    /** A new account: the orders that follow are made for it. */
    @Override
    public void onUserLogin() {
        OrderManager.init();
    }

    @Override
    public void onResume(Activity activity) {
        // The cache tracks the resumed activity; onPause leaves it set.
        PriveBexCache.get().setCurrentActivity(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    public void post(Runnable runnable) {
        // Even callers already on the main thread get the runnable later, not inline.
        mainHandler.post(runnable);
    }

    public String getString(String key) {
        // Needs the resources that initialize builds.
        return resources.getString(key);
    }

    public void makeToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so a toast can show without an activity.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The package of the dex plugin that pays now; this build loads none. */
    public String getCurPackageName() {
        return null;
    }
}
