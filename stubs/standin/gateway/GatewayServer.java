// Stand-in for the payment gateway: an HTTPS server with one merchant's checkout settings, the REST calls the SDK makes, bank pages and status enquiry. It answers "not paid" for every transaction until a test calls markPaid.
package standin.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import standin.MerchantAccount;

/**
 * Holds the merchant's settings and its transactions in memory and serves them over HTTPS:
 * merchant init returns a fixed list of paymode and bank mappings with fee slabs, the REST
 * handlers check VPAs, BINs, amounts and AES-encrypted card fields, and a payment request records
 * a Txn and answers with a bank page URL. Txns are kept in two maps, by client id and by gateway
 * id. A new attempt for an unpaid client id replaces the older one, so the older gateway id stops
 * resolving. A bank page redirects a paid Txn to the callback URL with its values; otherwise it
 * renders a QR, collect or challan page. Each routed request's method and path is logged for
 * requests().
 */
public final class GatewayServer {
  /** Where the SDK reaches the gateway (hosts file maps it to this server). */
  public static final String BASE_URL = "https://securepay.sabpaisa.in";
  /** The SDK's callback URL: bank pages return here with the transaction values as query parameters. */
  public static final String CALLBACK_URL = BASE_URL + "/SabPaisa/sdkResponse";
  public static final int CLIENT_ID = 1042;
  public static final String CLIENT_NAME = "StandIn Store";
  public static final String MERCHANT_VPA = "standin01@okaxis";
  static final String MERCHANT_MCC = "5399";
  static final String UPI_PARAM9 = "UPICOLLECT01";
  /** The fixed login the SDK's mapping-list screen sends for merchant init; it reads this merchant's settings. */
  static final String LIST_MERCHANT_ID = "9000000001";
  static final String LIST_SECRET_KEY = "123456";

  private static final Set<Integer> CARD_PAYMODES = Set.of(1, 2, 12, 14);
  private static final Set<Integer> CHALLAN_PAYMODES = Set.of(4, 5, 10, 13);
  private static final Pattern VPA = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9._-]{1,255}@([A-Za-z][A-Za-z0-9]{1,63})$");
  private static final Set<String> UPI_HANDLES = Set.of("ybl", "ibl", "axl", "okaxis", "okhdfcbank", "okicici",
      "oksbi", "paytm", "ptyes", "ptaxis", "pthdfc", "ptsbi", "upi", "apl", "yapl", "axisbank", "icici", "sbi",
      "hdfcbank", "kotak", "idfcbank", "fbl", "airtel", "freecharge", "ikwik", "postbank", "barodampay",
      "unionbank", "pnb", "cnrb", "indus", "federal", "rbl", "yesbank", "aubank", "dbs");
  /** Card type of the BINs the gateway knows; other BINs are looked up as unknown. */
  private static final Map<String, String> BIN_TYPES = Map.ofEntries(
      Map.entry("411111", "CC"), Map.entry("424242", "CC"), Map.entry("401288", "CC"),
      Map.entry("400018", "DC"), Map.entry("438628", "DC"), Map.entry("455951", "DC"),
      Map.entry("555555", "CC"), Map.entry("510510", "CC"), Map.entry("520082", "DC"), Map.entry("545454", "DC"),
      Map.entry("607384", "DC"), Map.entry("608001", "DC"), Map.entry("652150", "CC"), Map.entry("817290", "CC"));
  private static final DateTimeFormatter TRANS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private final HttpsServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Gson gson = new Gson();
  private final List<Mapping> mappings = merchantMappings();
  private final Map<String, Txn> byClientTxnId = new ConcurrentHashMap<>();
  private final Map<String, String> clientTxnIdBySpTxnId = new ConcurrentHashMap<>();
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final AtomicLong sequence = new AtomicLong(100000);

  private GatewayServer(InetAddress address, int port, SSLContext ssl) throws IOException {
    server = HttpsServer.create(new InetSocketAddress(address, port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.setExecutor(executor);
    route("/", "GET", e -> reply(e, 404, error("Not found")));
    route("/SabPaisa/sabPaisaInit", "POST", this::merchantInit);
    route("/SabPaisa/REST/upi/validateVpa", "POST", this::validateVpa);
    route("/SabPaisa/REST/upi/intent", "POST", this::intent);
    for (String path : List.of("card/pay", "card/sale", "transaction/process", "card/order", "card/charge", "card/auth")) {
      route("/SabPaisa/REST/" + path, "POST", this::pay);
    }
    route("/SabPaisa/REST/card/brands", "GET", this::cardBrands);
    route("/SabPaisa/REST/card/binInfo", "POST", this::binInfo);
    route("/SabPaisa/REST/encrypt", "POST", this::encrypt);
    route("/SabPaisa/REST/transaction/enquiry", "GET", this::enquiry);
    route("/SabPaisa/bank/", "GET", this::bankPage);
    route("/SabPaisa/sdkResponse", "GET",
        e -> replyHtml(e, 200, "<html><body><p>Payment finished. Returning to the app.</p></body></html>"));
    route("/SabPaisa/images/", "GET", this::logo);
  }

  /** Listens on address:port (runs use port 443 of the loopback address securepay.sabpaisa.in maps to). */
  public static GatewayServer start(InetAddress address, int port, SSLContext ssl) throws IOException {
    GatewayServer gateway = new GatewayServer(address, port, ssl);
    gateway.server.start();
    return gateway;
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** Tests only: records the payer's payment of the transaction. False when the gateway has no such transaction. */
  public boolean markPaid(String clientTxnId) {
    Txn txn = clientTxnId == null ? null : byClientTxnId.get(clientTxnId);
    if (txn == null) {
      return false;
    }
    synchronized (txn) {
      txn.paid = true;
      txn.bankTxnId = "BK" + sequence.incrementAndGet();
    }
    return true;
  }

  /** The transaction's values (TransactionResponsesModel names plus paymodeId, bankId, cardNumber masked), or null. */
  public Map<String, String> transaction(String clientTxnId) {
    Txn txn = clientTxnId == null ? null : byClientTxnId.get(clientTxnId);
    return txn == null ? null : txn.record();
  }

  /** Every transaction's values, in no particular order. */
  public List<Map<String, String>> transactions() {
    List<Map<String, String>> list = new ArrayList<>();
    for (Txn txn : byClientTxnId.values()) {
      list.add(txn.record());
    }
    return list;
  }

  /** "METHOD path" of every request received, in order. */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<>(requests);
    }
  }

  // ---------------------------------------------------------------- merchant settings

  private static final class Mapping {
    final int id;
    final int paymodeId;
    final String paymodeName;
    final String displayName;
    final boolean performanceFlag;
    final int bankId;
    final String bankName;
    final String logo;
    final String feeForward;
    final double[][] fees;
    final String param9;

    Mapping(int id, int paymodeId, String paymodeName, String displayName, boolean performanceFlag, int bankId,
        String bankName, String logo, String feeForward, double[][] fees, String param9) {
      this.id = id;
      this.paymodeId = paymodeId;
      this.paymodeName = paymodeName;
      this.displayName = displayName;
      this.performanceFlag = performanceFlag;
      this.bankId = bankId;
      this.bankName = bankName;
      this.logo = logo;
      this.feeForward = feeForward;
      this.fees = fees;
      this.param9 = param9;
    }

    /** The last slab {floor, ceiling, fixedFee, percentFee} whose inclusive bounds hold the amount. */
    double[] slab(double amount) {
      double[] found = null;
      for (double[] slab : fees) {
        if (amount >= slab[0] && amount <= slab[1]) {
          found = slab;
        }
      }
      return found;
    }

    boolean forwardsFee() {
      return "Yes".equalsIgnoreCase(feeForward);
    }
  }

  private static List<Mapping> merchantMappings() {
    double[][] debit = {{1, 200000, 0, 0.4}};
    double[][] credit = {{1, 200000, 0, 1.8}};
    double[][] rupayDebit = {{1, 200000, 0, 0}};
    double[][] rupayCredit = {{1, 200000, 0, 1.5}};
    double[][] netBanking = {{1, 1000, 5, 0}, {1000.01, 200000, 10, 0}};
    double[][] upi = {{0, 2000, 0, 0}, {2000, 100000, 0, 0.5}};
    double[][] wallet = {{1, 10000, 0, 1.0}};
    double[][] cash = {{1, 50000, 20, 0}};
    double[][] neft = {{1, 1000000, 5, 0}};
    double[][] rtgs = {{200000, 1000000, 25, 0}};
    double[][] imps = {{1, 500000, 5, 0}};
    List<Mapping> list = new ArrayList<>();
    list.add(new Mapping(101, 1, "Debit Card", "Debit Card", false, 11, "HDFC Bank", "hdfc", "No", debit, null));
    list.add(new Mapping(102, 2, "Credit Card", "Credit Card", false, 11, "HDFC Bank", "hdfc", "Yes", credit, null));
    list.add(new Mapping(103, 12, "RuPay Debit Card", "RuPay Debit Card", false, 12, "NPCI RuPay", "rupay", "No", rupayDebit, null));
    list.add(new Mapping(104, 14, "RuPay Credit Card", "RuPay Credit Card", false, 12, "NPCI RuPay", "rupay", "Yes", rupayCredit, null));
    list.add(new Mapping(105, 3, "Net Banking", "Net Banking", false, 21, "State Bank of India", "sbi", "Yes", netBanking, null));
    list.add(new Mapping(106, 3, "Net Banking", "Net Banking", false, 22, "HDFC Bank", "hdfc", "Yes", netBanking, null));
    list.add(new Mapping(107, 3, "Net Banking", "Net Banking", false, 23, "ICICI Bank", "icici", "Yes", netBanking, null));
    list.add(new Mapping(108, 3, "Net Banking", "Net Banking", false, 24, "Axis Bank", "axis", "Yes", netBanking, null));
    list.add(new Mapping(109, 3, "Net Banking", "Net Banking", false, 25, "Kotak Mahindra Bank", "kotak", "Yes", netBanking, null));
    list.add(new Mapping(110, 6, "UPI", "UPI", false, 61, "UPI Collect", "upi", "No", upi, UPI_PARAM9));
    list.add(new Mapping(111, 15, "UPI Intent", "UPI Intent", false, 62, "UPI Intent", "upi", "Yes", upi, null));
    list.add(new Mapping(112, 8, "UPI QR", "UPI QR", false, 63, "UPI QR", "upi", "No", upi, null));
    list.add(new Mapping(113, 7, "Paytm", "Wallet", false, 71, "Paytm", "paytm", "Yes", wallet, null));
    list.add(new Mapping(114, 7, "PhonePe", "Wallet", false, 72, "PhonePe", "phonepe", "Yes", wallet, null));
    list.add(new Mapping(115, 7, "Mobikwik", "Wallet", false, 73, "Mobikwik", "mobikwik", "Yes", wallet, null));
    list.add(new Mapping(116, 7, "Amazon Pay", "Wallet", false, 74, "Amazon Pay", "amazonpay", "Yes", wallet, null));
    list.add(new Mapping(117, 4, "Cash", "Cash", false, 41, "State Bank of India", "sbi", "Yes", cash, null));
    list.add(new Mapping(118, 4, "Cash", "Cash", false, 42, "Bank of Baroda", "bob", "Yes", cash, null));
    list.add(new Mapping(119, 5, "NEFT", "E-NEFT", false, 51, "State Bank of India", "sbi", "Yes", neft, null));
    list.add(new Mapping(120, 5, "NEFT", "E-NEFT", false, 52, "HDFC Bank", "hdfc", "Yes", neft, null));
    list.add(new Mapping(121, 13, "RTGS", "E-RTGS", false, 131, "State Bank of India", "sbi", "Yes", rtgs, null));
    list.add(new Mapping(122, 13, "RTGS", "E-RTGS", false, 132, "HDFC Bank", "hdfc", "Yes", rtgs, null));
    list.add(new Mapping(123, 10, "IMPS", "E-IMPS", false, 101, "ICICI Bank", "icici", "Yes", imps, null));
    list.add(new Mapping(124, 10, "IMPS", "E-IMPS", true, 102, "Punjab National Bank", "pnb", "Yes", imps, null));
    return list;
  }

  private JsonObject mappingJson(Mapping m, int priority) {
    JsonObject paymode = new JsonObject();
    paymode.addProperty("paymodeId", m.paymodeId);
    paymode.addProperty("paymodeName", m.paymodeName);
    paymode.addProperty("displayName", m.displayName);
    paymode.addProperty("performanceFlag", m.performanceFlag);
    paymode.addProperty("active", true);
    JsonObject endpoint = new JsonObject();
    endpoint.addProperty("bankId", m.bankId);
    endpoint.addProperty("bankName", m.bankName);
    endpoint.addProperty("bankLogoUrl", logoUrl(m.logo));
    JsonArray fees = new JsonArray();
    for (double[] slab : m.fees) {
      JsonObject fee = new JsonObject();
      fee.addProperty("slabFloor", slab[0]);
      fee.addProperty("slabCeiling", slab[1]);
      fee.addProperty("fixedFee", slab[2]);
      fee.addProperty("percentFee", slab[3]);
      fees.add(fee);
    }
    JsonObject json = new JsonObject();
    json.addProperty("id", m.id);
    json.addProperty("clientCode", MerchantAccount.CLIENT_CODE);
    json.addProperty("param9", m.param9);
    json.addProperty("clientId", CLIENT_ID);
    json.addProperty("priority", priority);
    json.addProperty("active", true);
    json.add("paymode", paymode);
    json.add("endpoint", endpoint);
    json.add("feeList", fees);
    json.addProperty("feeForward", m.feeForward);
    return json;
  }

  private static String logoUrl(String name) {
    return BASE_URL + "/SabPaisa/images/" + name + ".png";
  }

  /** The active mapping with the request's paymode and endpoint, or null. */
  private Mapping findMapping(JsonObject payMode, JsonObject endPoint) {
    Integer paymodeId = intOf(payMode, "paymodeId");
    Integer bankId = intOf(endPoint, "bankId");
    for (Mapping m : mappings) {
      if (paymodeId != null && bankId != null && m.paymodeId == paymodeId && m.bankId == bankId) {
        return m;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- transactions

  private final class Txn {
    final String sabpaisaTxnId;
    final String clientTxnId;
    final Mapping mapping;
    final BigDecimal amount;
    final String payerName;
    final String payerEmail;
    final String payerMobile;
    final String amountType;
    final String transDate;
    final String udf1;
    final String challanNumber;
    final String cardNumberMasked;
    boolean paid;
    String bankTxnId;

    Txn(String clientTxnId, Mapping mapping, BigDecimal amount, String payerName, String payerEmail,
        String payerMobile, String amountType, String udf1, String cardNumberMasked) {
      this.sabpaisaTxnId = "SP" + sequence.incrementAndGet();
      this.clientTxnId = clientTxnId;
      this.mapping = mapping;
      this.amount = amount;
      this.payerName = payerName;
      this.payerEmail = payerEmail;
      this.payerMobile = payerMobile;
      this.amountType = amountType == null ? "INR" : amountType;
      this.transDate = LocalDateTime.now().format(TRANS_DATE);
      this.udf1 = udf1;
      this.challanNumber = CHALLAN_PAYMODES.contains(mapping.paymodeId) ? "CH" + sequence.incrementAndGet() : null;
      this.cardNumberMasked = cardNumberMasked;
    }

    /** The transaction as the gateway reports it (TransactionResponsesModel names). */
    synchronized Map<String, String> values() {
      Map<String, String> v = new LinkedHashMap<>();
      v.put("payerName", payerName);
      v.put("payerEmail", payerEmail);
      v.put("payerMobile", payerMobile);
      v.put("sabpaisaTxnId", sabpaisaTxnId);
      v.put("clientTxnId", clientTxnId);
      v.put("clientCode", MerchantAccount.CLIENT_CODE);
      v.put("amount", amount.toPlainString());
      v.put("paidAmount", paid ? amount.toPlainString() : "0.00");
      v.put("amountType", amountType);
      v.put("paymentMode", mapping.displayName);
      v.put("status", paid ? "SUCCESS" : "FAILED");
      v.put("statusCode", paid ? "0000" : "0300");
      v.put("sabpaisaMessage", paid ? "Transaction successful" : "Transaction not paid");
      v.put("sabpaisaErrorCode", paid ? "0000" : "0300");
      v.put("bankName", mapping.bankName);
      v.put("bankMessage", paid ? "Paid" : "Not paid");
      v.put("bankErrorCode", paid ? "0000" : "0300");
      v.put("challanNumber", challanNumber);
      v.put("bankTxnId", bankTxnId);
      v.put("transDate", transDate);
      v.put("udf1", udf1);
      v.entrySet().removeIf(entry -> entry.getValue() == null);
      return v;
    }

    Map<String, String> record() {
      Map<String, String> r = values();
      r.put("paymodeId", String.valueOf(mapping.paymodeId));
      r.put("bankId", String.valueOf(mapping.bankId));
      if (cardNumberMasked != null) {
        r.put("cardNumber", cardNumberMasked);
      }
      return r;
    }

    String bankUrl() {
      return BASE_URL + "/SabPaisa/bank/" + sabpaisaTxnId;
    }
  }

  /** Records a new attempt for the client's transaction id; refused when that id is already paid. */
  private Txn record(Txn txn) {
    Txn previous = byClientTxnId.get(txn.clientTxnId);
    if (previous != null && previous.paid) {
      return null;
    }
    byClientTxnId.put(txn.clientTxnId, txn);
    clientTxnIdBySpTxnId.put(txn.sabpaisaTxnId, txn.clientTxnId);
    return txn;
  }

  private Txn bySabpaisaTxnId(String sabpaisaTxnId) {
    String clientTxnId = sabpaisaTxnId == null ? null : clientTxnIdBySpTxnId.get(sabpaisaTxnId);
    Txn txn = clientTxnId == null ? null : byClientTxnId.get(clientTxnId);
    return txn != null && txn.sabpaisaTxnId.equals(sabpaisaTxnId) ? txn : null;
  }

  // ---------------------------------------------------------------- handlers

  private interface Handler {
    void handle(HttpExchange exchange) throws Exception;
  }

  private void route(String path, String method, Handler handler) {
    HttpHandler h = exchange -> {
      try {
        String requestPath = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + requestPath);
        boolean folder = path.endsWith("/");
        if (!folder && !requestPath.equals(path) || folder && path.equals("/") && !requestPath.equals("/")) {
          reply(exchange, 404, error("Not found"));
        } else if (!method.equals(exchange.getRequestMethod())) {
          reply(exchange, 405, error(method + " only"));
        } else {
          handler.handle(exchange);
        }
      } catch (Exception e) {
        reply(exchange, 500, error("Gateway error: " + e.getMessage()));
      } finally {
        exchange.close();
      }
    };
    server.createContext(path, h);
  }

  private void merchantInit(HttpExchange exchange) throws IOException {
    Map<String, String> parts = multipart(exchange);
    boolean merchantLogin = MerchantAccount.CLIENT_CODE.equals(parts.get("merchantId"))
        && MerchantAccount.TRANS_USER_PASSWORD.equals(parts.get("secretKey"));
    boolean listLogin = LIST_MERCHANT_ID.equals(parts.get("merchantId")) && LIST_SECRET_KEY.equals(parts.get("secretKey"));
    if (!merchantLogin && !listLogin) {
      reply(exchange, 401, error("Invalid merchant credentials"));
      return;
    }
    JsonObject json = new JsonObject();
    json.addProperty("clientId", CLIENT_ID);
    json.addProperty("clientCode", MerchantAccount.CLIENT_CODE);
    json.addProperty("clientName", CLIENT_NAME);
    json.addProperty("amountType", "INR");
    json.addProperty("chkoutCancelBtn", true);
    json.addProperty("isVpaVerify", true);
    json.addProperty("donationFlag", true);
    JsonArray donations = new JsonArray();
    donations.add(donation(1, "Donate to Green Earth", 10.0));
    donations.add(donation(2, "Donate to Child Education", 25.0));
    json.add("donationList", donations);
    JsonArray active = new JsonArray();
    for (int i = 0; i < mappings.size(); i++) {
      active.add(mappingJson(mappings.get(i), i + 1));
    }
    json.add("activeMapping", active);
    reply(exchange, 200, json.toString());
  }

  private static JsonObject donation(int id, String name, double amount) {
    JsonObject d = new JsonObject();
    d.addProperty("donationDetailsId", id);
    d.addProperty("donationName", name);
    d.addProperty("donationAmount", amount);
    return d;
  }

  private void validateVpa(HttpExchange exchange) throws IOException {
    JsonObject body = jsonBody(exchange);
    String param9 = str(body, "param9");
    boolean knownMapping = mappings.stream().anyMatch(m -> m.paymodeId == 6 && m.param9 != null && m.param9.equals(param9));
    if (!knownMapping) {
      reply(exchange, 400, error("Unknown UPI mapping"));
      return;
    }
    JsonObject json = new JsonObject();
    json.addProperty("valid", isValidVpa(str(body, "vpa")));
    reply(exchange, 200, json.toString());
  }

  static boolean isValidVpa(String vpa) {
    if (vpa == null) {
      return false;
    }
    Matcher matcher = VPA.matcher(vpa.trim());
    return matcher.matches() && UPI_HANDLES.contains(matcher.group(1).toLowerCase());
  }

  private void intent(HttpExchange exchange) throws IOException {
    JsonObject body = jsonBody(exchange);
    String clientCode = str(body, "clientCode");
    if (clientCode != null && !MerchantAccount.CLIENT_CODE.equals(clientCode)) {
      reply(exchange, 403, error("Unknown merchant " + clientCode));
      return;
    }
    String clientTxnId = str(body, "clientTxnId");
    if (isBlank(clientTxnId)) {
      reply(exchange, 400, error("clientTxnId is required"));
      return;
    }
    BigDecimal amount = decimal(str(body, "amount"));
    if (amount == null || amount.signum() <= 0) {
      reply(exchange, 400, error("Invalid amount"));
      return;
    }
    Mapping mapping;
    JsonObject payMode = obj(body, "payMode");
    if (payMode != null) {
      mapping = findMapping(payMode, obj(body, "endPoint"));
    } else {
      mapping = mappings.stream().filter(m -> m.paymodeId == 15).findFirst().orElse(null);
    }
    if (mapping == null || mapping.paymodeId != 15) {
      reply(exchange, 400, error("UPI intent is not enabled for this merchant"));
      return;
    }
    if (mapping.performanceFlag) {
      reply(exchange, 400, error(mapping.displayName + " is temporarily unavailable"));
      return;
    }
    Double donation = dbl(body, "donationAmount");
    BigDecimal total = amount.add(BigDecimal.valueOf(donation == null ? 0 : donation)).setScale(2, RoundingMode.HALF_UP);
    Txn txn = record(new Txn(clientTxnId, mapping, total, str(body, "payerName"), str(body, "payerEmail"),
        str(body, "payerMobile"), "INR", null, null));
    if (txn == null) {
      reply(exchange, 409, error("Transaction " + clientTxnId + " is already paid"));
      return;
    }
    String pa = "pa=" + MERCHANT_VPA;
    String pn = "pn=" + enc(CLIENT_NAME);
    String tr = "tr=" + txn.sabpaisaTxnId;
    String am = "am=" + total.toPlainString();
    String tn = "tn=" + enc("Payment for " + clientTxnId);
    String mc = "mc=" + MERCHANT_MCC;
    // Apps launched from the link as it is: payee, name, reference and amount first.
    String link = upiLink(pa, pn, tr, am, "cu=INR", mc, "tid=" + txn.sabpaisaTxnId, "mode=04", tn);
    // Apps the SDK builds its request for: merchant code, reference, amount and currency at their places.
    String appLink = upiLink(pa, pn, mc, tr, tn, am, "cu=INR", "mode=04", "tid=" + txn.sabpaisaTxnId);
    JsonObject json = new JsonObject();
    json.addProperty("gpay", link);
    json.addProperty("phonepe", link);
    json.addProperty("paytm", appLink);
    json.addProperty("bhim", appLink);
    json.addProperty("default", link);
    reply(exchange, 200, json.toString());
  }

  private static String upiLink(String... params) {
    return "upi://pay?" + String.join("&", params);
  }

  private static String qrLink(Txn txn) {
    return upiLink("pa=" + MERCHANT_VPA, "pn=" + enc(CLIENT_NAME), "tr=" + txn.sabpaisaTxnId,
        "am=" + txn.amount.toPlainString(), "cu=INR", "mc=" + MERCHANT_MCC, "tn=" + enc("Payment for " + txn.clientTxnId));
  }

  private void pay(HttpExchange exchange) throws IOException {
    JsonObject body = jsonBody(exchange);
    String clientCode = str(body, "clientCode");
    Integer clientId = intOf(body, "clientId");
    if (!MerchantAccount.CLIENT_CODE.equals(clientCode) || clientId != null && clientId != CLIENT_ID) {
      reply(exchange, 403, error("Unknown merchant " + clientCode));
      return;
    }
    String clientTxnId = str(body, "clientTxnId");
    if (isBlank(clientTxnId)) {
      reply(exchange, 400, error("clientTxnId is required"));
      return;
    }
    Mapping mapping = findMapping(obj(body, "payMode"), obj(body, "endPoint"));
    if (mapping == null) {
      reply(exchange, 400, error("This payment mode is not enabled for the merchant"));
      return;
    }
    if (mapping.performanceFlag) {
      reply(exchange, 400, error(mapping.displayName + " through " + mapping.bankName + " is temporarily unavailable"));
      return;
    }
    Double amountOrig = dbl(body, "amountOrig");
    if (amountOrig == null || amountOrig <= 0) {
      reply(exchange, 400, error("Invalid amount"));
      return;
    }
    double[] slab = mapping.slab(amountOrig);
    if (slab == null) {
      reply(exchange, 400, error("Amount " + amountOrig + " is not allowed for " + mapping.displayName));
      return;
    }
    BigDecimal orig = BigDecimal.valueOf(amountOrig);
    BigDecimal fee = mapping.forwardsFee()
        ? BigDecimal.valueOf(slab[2]).add(orig.multiply(BigDecimal.valueOf(slab[3])).divide(BigDecimal.valueOf(100)))
        : BigDecimal.ZERO;
    Double volunteer = dbl(body, "volunteerAmount");
    BigDecimal total = orig.add(fee).setScale(2, RoundingMode.HALF_UP)
        .add(BigDecimal.valueOf(volunteer == null ? 0 : volunteer)).setScale(2, RoundingMode.HALF_UP);
    Double amount = dbl(body, "amount");
    if (amount != null && amount > 0 && BigDecimal.valueOf(amount).subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0) {
      reply(exchange, 400, error("Amount " + amount + " does not match the payable amount " + total.toPlainString()));
      return;
    }
    String udf1 = str(body, "udf1");
    if (mapping.paymodeId == 6 && !isValidVpa(udf1)) {
      reply(exchange, 400, error("Invalid UPI ID " + (udf1 == null ? "" : udf1)));
      return;
    }
    String cardNumberMasked = null;
    String payerName = null;
    if (CARD_PAYMODES.contains(mapping.paymodeId)) {
      String[] card = new String[2];
      String cardError = checkCard(obj(body, "cardBean"), mapping, Boolean.TRUE.equals(bool(body, "binUpdateFlag")), card);
      if (cardError != null) {
        reply(exchange, 400, error(cardError));
        return;
      }
      cardNumberMasked = card[0];
      payerName = card[1];
    }
    Txn txn = record(new Txn(clientTxnId, mapping, total, payerName, str(body, "emailId"), str(body, "mobileNo"),
        str(body, "amountType"), udf1, cardNumberMasked));
    if (txn == null) {
      reply(exchange, 409, error("Transaction " + clientTxnId + " is already paid"));
      return;
    }
    JsonObject json = new JsonObject();
    json.addProperty("bankUrl", txn.bankUrl());
    reply(exchange, 200, json.toString());
  }

  /**
   * Decrypts and checks the card fields; null when the card can be charged, else the reason.
   * out[0] gets the masked number, out[1] the holder name.
   */
  private static String checkCard(JsonObject cardBean, Mapping mapping, boolean typeChosenByPayer, String[] out) {
    if (cardBean == null) {
      return "Card details are missing";
    }
    String number;
    String holder;
    String cvv;
    String month;
    String year;
    try {
      number = decrypt(str(cardBean, "cardNumber"));
      holder = decrypt(str(cardBean, "cardHolderName"));
      cvv = decrypt(str(cardBean, "cvv"));
      month = decrypt(str(cardBean, "expMonth"));
      year = decrypt(str(cardBean, "expYY"));
    } catch (Exception e) {
      return "Card details could not be read";
    }
    if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
      return "Invalid card number";
    }
    if (isBlank(holder)) {
      return "Card holder name is required";
    }
    String brand = brandCode(number);
    if (cvv == null || !cvv.matches("AMEX".equals(brand) ? "\\d{4}" : "\\d{3}")) {
      return "Invalid CVV";
    }
    if (month == null || !month.matches("\\d{1,2}") || year == null || !year.matches("\\d{2}|\\d{4}")) {
      return "Invalid expiry date";
    }
    int mm = Integer.parseInt(month);
    int yyyy = year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
    if (mm < 1 || mm > 12) {
      return "Invalid expiry date";
    }
    if (YearMonth.of(yyyy, mm).isBefore(YearMonth.now())) {
      return "Card has expired";
    }
    String type = cardType(number);
    if (!typeChosenByPayer && type != null) {
      boolean rupay = "RuPay".equals(brand);
      int expected = "CC".equals(type) ? (rupay ? 14 : 2) : (rupay ? 12 : 1);
      if (expected != mapping.paymodeId) {
        return "The card does not match the selected payment mode";
      }
    }
    out[0] = "*".repeat(number.length() - 4) + number.substring(number.length() - 4);
    out[1] = holder.trim();
    return null;
  }

  static boolean luhn(String digits) {
    int sum = 0;
    boolean twice = false;
    for (int i = digits.length() - 1; i >= 0; i--) {
      int d = digits.charAt(i) - '0';
      if (twice) {
        d *= 2;
        if (d > 9) {
          d -= 9;
        }
      }
      sum += d;
      twice = !twice;
    }
    return sum % 10 == 0;
  }

  /** Brand code from the number's prefix ("VISA", "MASTERCARD", "RuPay", "AMEX"), or null. */
  static String brandCode(String number) {
    if (number.startsWith("4")) {
      return "VISA";
    }
    if (number.length() >= 2) {
      int two = Integer.parseInt(number.substring(0, 2));
      if (two >= 51 && two <= 55) {
        return "MASTERCARD";
      }
      if (two == 60 || two == 65 || two == 81 || two == 82) {
        return "RuPay";
      }
      if (two == 34 || two == 37) {
        return "AMEX";
      }
    }
    return null;
  }

  /** "CC" or "DC" for a known BIN (AMEX is always credit), else null. */
  static String cardType(String number) {
    String brand = brandCode(number);
    if (brand == null || number.length() < 6) {
      return null;
    }
    return "AMEX".equals(brand) ? "CC" : BIN_TYPES.get(number.substring(0, 6));
  }

  private void cardBrands(HttpExchange exchange) throws IOException {
    JsonArray brands = new JsonArray();
    for (String code : List.of("VISA", "MASTERCARD", "RuPay", "AMEX")) {
      JsonObject brand = new JsonObject();
      brand.addProperty("card_brand_code", code);
      brand.addProperty("logo_url", logoUrl(code.toLowerCase()));
      brands.add(brand);
    }
    JsonObject json = new JsonObject();
    json.add("cardBrands", brands);
    reply(exchange, 200, json.toString());
  }

  private void binInfo(HttpExchange exchange) throws IOException {
    String number = str(jsonBody(exchange), "cardNumber");
    number = number == null ? "" : number.replace(" ", "");
    if (!number.matches("\\d{6,19}")) {
      JsonObject json = new JsonObject();
      json.addProperty("detail", "Invalid card number.");
      reply(exchange, 400, json.toString());
      return;
    }
    String brand = brandCode(number);
    String type = cardType(number);
    JsonObject json = new JsonObject();
    if (brand == null || type == null) {
      json.add("paymentType", null);
      json.add("cardType", null);
      json.addProperty("detail", "Not found.");
    } else {
      json.addProperty("paymentType", type);
      json.addProperty("cardType", brand);
      json.addProperty("card_Brand", brand.toUpperCase());
      json.addProperty("card_Brand_Code", brand);
      json.addProperty("card_Type_Code", type);
      json.addProperty("detail", brand.toUpperCase() + " " + ("CC".equals(type) ? "CREDIT" : "DEBIT"));
    }
    reply(exchange, 200, gson.toJson(json));
  }

  private void encrypt(HttpExchange exchange) throws Exception {
    JsonObject body = jsonBody(exchange);
    String returnValue = str(body, "payerAddress");
    if (returnValue != null) {
      readReturnValue(exchange, returnValue, str(body, "pgId"));
      return;
    }
    String key = str(body, "aesApiKey");
    String iv = str(body, "aesApiIv");
    int keyLength = key == null ? 0 : key.getBytes(StandardCharsets.UTF_8).length;
    if ((keyLength != 16 && keyLength != 24 && keyLength != 32) || iv == null || iv.getBytes(StandardCharsets.UTF_8).length != 16) {
      reply(exchange, 400, error("A 16, 24 or 32 byte key and a 16 byte IV are required"));
      return;
    }
    JsonObject json = new JsonObject();
    for (String field : List.of("cardNumber", "cardHolderName", "cvv", "expMonth", "expYY")) {
      String value = str(body, field);
      if (value != null) {
        json.addProperty(field, aes(Cipher.ENCRYPT_MODE, key, iv, value));
      }
    }
    reply(exchange, 200, json.toString());
  }

  /** A bank page's return value ("key=value&..." or its encResponse) read back as the gateway's record of that transaction. */
  private void readReturnValue(HttpExchange exchange, String returnValue, String pgId) throws IOException {
    Map<String, String> values = parseQuery(returnValue);
    Txn txn = values.containsKey("clientTxnId") ? byClientTxnId.get(values.get("clientTxnId")) : null;
    if (txn == null) {
      txn = bySabpaisaTxnId(values.get("sabpaisaTxnId"));
    }
    if (txn == null) {
      reply(exchange, 404, error("No transaction for this return value"));
      return;
    }
    if (!MerchantAccount.CLIENT_CODE.equals(pgId)) {
      reply(exchange, 403, error("The return value belongs to another merchant"));
      return;
    }
    JsonObject json = new JsonObject();
    json.addProperty("value", query(txn.values()));
    reply(exchange, 200, json.toString());
  }

  private void enquiry(HttpExchange exchange) throws IOException {
    Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
    String clientCode = q.get("clientCode");
    Txn txn = q.get("clientTxnId") == null ? null : byClientTxnId.get(q.get("clientTxnId"));
    if (!MerchantAccount.CLIENT_CODE.equals(clientCode) || txn == null) {
      JsonObject json = new JsonObject();
      json.addProperty("clientCode", clientCode);
      json.addProperty("clientTxnId", q.get("clientTxnId"));
      json.addProperty("status", "NOT FOUND");
      json.addProperty("statusCode", "0404");
      json.addProperty("sabpaisaMessage", "No such transaction");
      reply(exchange, 404, json.toString());
      return;
    }
    reply(exchange, 200, gson.toJson(txn.values()));
  }

  private void bankPage(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    Txn txn = bySabpaisaTxnId(path.substring("/SabPaisa/bank/".length()));
    if (txn == null) {
      replyHtml(exchange, 404, "<html><body><p>Unknown transaction.</p></body></html>");
      return;
    }
    Map<String, String> values = txn.values();
    String returnUrl = CALLBACK_URL + "?" + query(values);
    if ("SUCCESS".equals(values.get("status"))) {
      exchange.getResponseHeaders().set("Location", returnUrl);
      exchange.sendResponseHeaders(302, -1);
      return;
    }
    int paymode = txn.mapping.paymodeId;
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
        .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
    if (paymode == 6) {
      html.append("<meta http-equiv=\"refresh\" content=\"5\">");
    }
    html.append("<title>").append(esc(txn.mapping.bankName)).append("</title></head><body>")
        .append("<h3>").append(esc(CLIENT_NAME)).append("</h3>")
        .append("<p>").append(esc(txn.mapping.displayName))
        .append(txn.mapping.displayName.equals(txn.mapping.bankName) ? "" : " via " + esc(txn.mapping.bankName)).append("</p>")
        .append("<p>Amount: ").append(esc(txn.amountType)).append(' ').append(txn.amount.toPlainString()).append("</p>")
        .append("<p>Reference: ").append(esc(txn.sabpaisaTxnId)).append("</p>");
    if (paymode == 8) {
      html.append("<p>Scan with any UPI app to pay.</p><img alt=\"UPI QR\" src=\"data:image/png;base64,")
          .append(qrPng(qrLink(txn))).append("\">");
    } else if (paymode == 6) {
      html.append("<p>A payment request was sent to ").append(esc(txn.udf1)).append(". Approve it in your UPI app.</p>");
    } else if (txn.challanNumber != null) {
      html.append("<p>Challan ").append(esc(txn.challanNumber)).append(": pay ").append(txn.amount.toPlainString())
          .append(" to account STANDIN").append(esc(txn.sabpaisaTxnId.substring(2))).append(" at ")
          .append(esc(txn.mapping.bankName)).append(".</p>");
    } else {
      html.append("<p>Complete the payment with your bank.</p>");
    }
    html.append("<p>Status: ").append(esc(values.get("sabpaisaMessage"))).append("</p>")
        .append("<a id=\"return\" href=\"").append(esc(returnUrl)).append("\">Return to merchant</a>")
        .append("</body></html>");
    replyHtml(exchange, 200, html.toString());
  }

  /** The UPI link as a QR code PNG, base64. */
  static String qrPng(String text) throws Exception {
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < matrix.getWidth(); x++) {
      for (int y = 0; y < matrix.getHeight(); y++) {
        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
      }
    }
    return Base64.getEncoder().encodeToString(png(image));
  }

  /** A plain square logo in a colour of its own for each name. */
  private void logo(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/SabPaisa/images/".length());
    if (!name.matches("[a-z]+\\.png")) {
      reply(exchange, 404, error("Not found"));
      return;
    }
    int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 64; y++) {
        boolean border = x < 4 || y < 4 || x >= 60 || y >= 60;
        image.setRGB(x, y, border ? 0xFFFFFF : colour);
      }
    }
    byte[] bytes = png(image);
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static byte[] png(BufferedImage image) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  // ---------------------------------------------------------------- helpers

  private static String decrypt(String base64) throws Exception {
    if (base64 == null) {
      return null;
    }
    return aes(Cipher.DECRYPT_MODE, MerchantAccount.AES_API_KEY, MerchantAccount.AES_API_IV, base64);
  }

  /** AES/CBC/PKCS5Padding; encrypting gives base64, decrypting takes base64. */
  private static String aes(int mode, String key, String iv, String value) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
    if (mode == Cipher.ENCRYPT_MODE) {
      return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
    return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
  }

  private Map<String, String> multipart(HttpExchange exchange) throws IOException {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> parts = new LinkedHashMap<>();
    int at = type == null ? -1 : type.indexOf("boundary=");
    if (at < 0) {
      return parts;
    }
    String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
    for (String part : body.split(Pattern.quote(boundary))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) {
        continue;
      }
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
      if (name.find()) {
        String value = part.substring(split + 4);
        parts.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
      }
    }
    return parts;
  }

  private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    try {
      JsonElement element = JsonParser.parseString(body);
      return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    } catch (RuntimeException e) {
      return new JsonObject();
    }
  }

  private static JsonObject obj(JsonObject json, String name) {
    JsonElement e = json == null ? null : json.get(name);
    return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
  }

  private static String str(JsonObject json, String name) {
    JsonElement e = json == null ? null : json.get(name);
    return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
  }

  private static Double dbl(JsonObject json, String name) {
    BigDecimal d = decimal(str(json, name));
    return d == null ? null : d.doubleValue();
  }

  private static Integer intOf(JsonObject json, String name) {
    BigDecimal d = decimal(str(json, name));
    return d == null ? null : d.intValue();
  }

  private static Boolean bool(JsonObject json, String name) {
    String s = str(json, name);
    return s == null ? null : Boolean.valueOf(s);
  }

  private static BigDecimal decimal(String s) {
    try {
      return s == null ? null : new BigDecimal(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private static String query(Map<String, String> values) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : values.entrySet()) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(e.getKey()).append('=').append(enc(e.getValue()));
    }
    return sb.toString();
  }

  /** "k=v&..." (or a URL holding it, or encResponse=<that, encoded>) as a map. */
  private static Map<String, String> parseQuery(String raw) {
    Map<String, String> map = new LinkedHashMap<>();
    if (raw == null) {
      return map;
    }
    String q = raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : raw;
    for (String pair : q.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
      map.put(key, value);
    }
    if (map.containsKey("encResponse") && !map.containsKey("clientTxnId")) {
      return parseQuery(map.get("encResponse"));
    }
    return map;
  }

  private static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String error(String message) {
    JsonObject json = new JsonObject();
    json.addProperty("errorMessage", message);
    return json.toString();
  }

  private static void reply(HttpExchange exchange, int code, String body) throws IOException {
    send(exchange, code, "application/json; charset=utf-8", body);
  }

  private static void replyHtml(HttpExchange exchange, int code, String body) throws IOException {
    send(exchange, code, "text/html; charset=utf-8", body);
  }

  private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
