/*
 * Connects a Flutter method channel to a payment gateway SDK. A triggerPayment call from Dart
 * stores payer and order details in fields, then posts them to a backend that returns the
 * gateway's amount, credentials and a transaction id. The activity builds the gateway from that
 * response and starts it. The gateway reports back through onPaymentSuccess or onPaymentFail,
 * which post its result to a second backend endpoint. The fields, transactionId and the shared
 * progress dialog carry state between these asynchronous steps, and each step reads what the
 * previous one stored.
 */
package com.bralemex.fanline11;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway;
import com.sabpaisa.gateway.android.sdk.interfaces.IPaymentSuccessCallBack;
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the Flutter host and the gateway's result callback, so the payment outcome lands
 * on the same instance whose fields hold the current order.
 */
public class MainActivity extends FlutterActivity implements IPaymentSuccessCallBack<TransactionResponsesModel> {

  String firstName;
  String lastName;
  String userId;
  String userToken;
  String email;
  String mobileNo;
  String orderId;
  String amount;

  /**
   * Set only from a successful checksum response, and sent later with the gateway result.
   */
  String transactionId = "";


  /**
   * Created in onCreate, shown while the checksum and notify requests run, and dismissed by their
   * handlers.
   */
  ProgressDialog progressDialog;
  RequestQueue requestQueue;
 MethodChannel.Result pendingResult = null;
  /**
   * Name of the method channel that the Dart side calls into; it must match the name used there.
   */
  private String eventChannelName = "Alpha/EventBus";
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    // The queue is created here, so requestChecksum and notifyPaymentServer depend on the engine
    // having been configured first.
    requestQueue = Volley.newRequestQueue(this);

    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), eventChannelName).setMethodCallHandler(
      (call, result) -> {
       onMethodCall(flutterEngine,call,result);
      }
    );
  }

  /**
   * Each argument is read by key and may be null when the Dart side omits it. Only firstName is
   * checked before the request.
   */
  private void onMethodCall(FlutterEngine flutterEngine, MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("triggerPayment")) {
      BasicMessageChannel<String> messageChannel = new BasicMessageChannel<>(flutterEngine.getDartExecutor().getBinaryMessenger(), "test.astera.com/flutter_channel", StringCodec.INSTANCE);

      // The values are kept in fields because the request body, the gateway builder and the notify
      // body read them later, in other callbacks.
      firstName = call.argument("firstName");
      lastName = call.argument("lastName");
      email = call.argument("email");
      mobileNo = call.argument("mobileNo");
      userId = call.argument("userId");
      amount = call.argument("amount");
      orderId = call.argument("orderId");
      userToken = call.argument("userToken");
      Log.e("BASDATA", firstName+" "+ lastName+ " " + email+ " "+ mobileNo+ "  "+ userId+ "  "+ amount + "  ___order_id" + orderId);
      // With an empty or null first name, no request is made and only a toast is shown.
      if(!TextUtils.isEmpty(firstName)) {
        String checksumUrl = "https://backend.example/api/auth/get_subpaisa_checksum";
        requestChecksum(checksumUrl);
      }else{
        Toast.makeText(this,"First name cannot be empty",Toast.LENGTH_SHORT).show();

      }
      // Sent on every triggerPayment call, whether or not the checksum request was started, and
      // the reply is discarded. The call itself is answered so that the Dart side's future completes.
      messageChannel.send("usertoken", reply -> ignore(reply));
      result.success(null);
     }
    else {
      // Any other method name reports notImplemented to the Dart caller.
      result.notImplemented();
    }
  }
  /**
   * POSTs user_id, amount and order_id as form fields. The body or error is routed to the handlers
   * below, and both of them dismiss the dialog.
   */
  public void requestChecksum(String URL) {
    progressDialog.show();
    try {
      StringRequest checksumRequest = new StringRequest(Request.Method.POST,
        URL,
        response -> {
          handleChecksumResponse(response);
        },
        error -> {
          handleChecksumError(error);
        })
      {
        // Volley calls this when it builds the request body, so it reads the fields as they are at
        // send time.
        @Override
        protected Map<String, String> getParams() {
          Map<String, String> p = new HashMap<>();
          p.put("user_id", userId);
          p.put("amount", amount);
          p.put("order_id", orderId);
          return p;
        }
      };
      // The catch covers only building and queueing the request. Network and server failures
      // arrive in handleChecksumError instead.
      requestQueue.add(checksumRequest);
    } catch (Exception e) {
      showToast("---" + e);
    }
  }
  /**
   * Expects {"status": "1", "result": {...}}. "result" is read before status is checked, so a
   * response without a "result" object ends in the catch, which shows the same toast as another status.
   */
  private void handleChecksumResponse(String response) {
    progressDialog.dismiss();
    try {
      JSONObject responseObject = new JSONObject(response);
      JSONObject resultObject = responseObject.getJSONObject("result");
      String status = responseObject.getString("status");
      // The status is compared as a string. A numeric 1 in the JSON is also returned by getString
      // as "1".
      if (status.equals("1")) {
        String amt = resultObject.getString("amount");
        String spClientCode = resultObject.getString("ClientCode");
        String spClientIV = resultObject.getString("AesApiIv");
        String spClientKey = resultObject.getString("AesApiKey");
        String spUserName = resultObject.getString("TransUserName");
        String spPassword = resultObject.getString("TransUserPassword");
        // Kept for notifyPaymentServer, which sends it together with the gateway's result.
        transactionId = resultObject.getString("transaction_id");
        // The amount comes from the server, not from the Dart argument. For example, "250.00"
        // becomes 250.0 for the builder.
        SabPaisaGateway sabPaisaGateway = SabPaisaGateway.Companion.builder()
          .setAmount(Double.parseDouble(amt))
          .setFirstName(firstName)
          .setLastName(lastName)
          .setMobileNumber(mobileNo)
          .setEmailId(email)
          .setClientCode(spClientCode)
          .setAesApiIv(spClientIV)
          .setAesApiKey(spClientKey)
          .setTransUserName(spUserName)
          .setTransUserPassword(spPassword)
          .setIsProd(true)
          .build();
        SabPaisaGateway.Companion.setInitUrlSabpaisa("https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1");
        SabPaisaGateway.Companion.setEndPointBaseUrlSabpaisa("https://securepay.sabpaisa.in");
        SabPaisaGateway.Companion.setTxnEnquiryEndpointSabpaisa("https://txnenquiry.sabpaisa.in");
          // The activity is passed as both the context and the callback, so the outcome returns to
          // onPaymentSuccess or onPaymentFail.
          sabPaisaGateway.init(MainActivity.this, MainActivity.this);
      }else{
        showToast("Server or JSON type issue");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      showToast("Server or JSON type issue");
    }

  }
  /**
   * Reply sink for the channel send; it discards whatever the Dart side returns.
   */
  private static void ignore(Object ignored) {
    // Do nothing.
  }

  /**
   * Shows Volley's error text, such as a timeout or an HTTP failure status.
   */
  private void handleChecksumError(VolleyError error) {
    progressDialog.dismiss();
    showToast(error.toString());
  }

  @Override
  public void onPaymentFail(TransactionResponsesModel transactionResponsesModel) {
    // The dialog may already be closed, since the checksum handler dismisses it before the gateway
    // starts.
    if (progressDialog.isShowing()){
      progressDialog.dismiss();
    }
    Log.d("SABPAISAAAAAAA_FAIL", "YES");
    Gson gson = new Gson();
    Log.d("SABPAISAAAAAAA_FAILLED_CLLLED", gson.toJson(transactionResponsesModel));

    // A failed payment is still reported to the backend. A success callback whose status is not
    // SUCCESS is not reported.
    if (!TextUtils.isEmpty(gson.toJson(transactionResponsesModel)))
      notifyPaymentServer(transactionResponsesModel);
    else
      Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPaymentSuccess(TransactionResponsesModel transactionResponsesModel) {
    if (progressDialog.isShowing()){
      progressDialog.dismiss();
    }
    Log.d("SABPAISAAAAAAA_PASS_CLLLED", "YES");
    Gson gson = new Gson();
    Log.d("SABPAISAAAAAAA_SUCCESS", gson.toJson(transactionResponsesModel));

    // Only a status of exactly SUCCESS is reported to the backend. Any other status just shows the
    // gateway's message.
    if (transactionResponsesModel.getStatus().equals("SUCCESS")) {
      if (!TextUtils.isEmpty(gson.toJson(transactionResponsesModel)))
        notifyPaymentServer(transactionResponsesModel);
      else
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(this, transactionResponsesModel.getSabpaisaMessage(), Toast.LENGTH_SHORT).show();
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built here rather than at declaration because ProgressDialog needs the activity as its
    // context.
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle("Loading");
    progressDialog.setMessage("Wait while loading...");
    // Cancelable, so the user can close it while a request is still running; the handlers then
    // dismiss it again.
    progressDialog.setCancelable(true);
  }
  /**
   * Expects a JSON object with "status" and "Message" keys. If either key is missing, the
   * JSONException is only logged and no toast is shown.
   */
  private void handleNotifyResponse(String response) {
    progressDialog.dismiss();
    try {
      Log.e("RESPONSE_ALEX_SUCCESS_TRY", response);
      JSONObject responseObject = new JSONObject(response);
      String status = responseObject.getString("status");

      String message = responseObject.getString("Message");
      showToast(message);
      progressDialog.dismiss();

    } catch (JSONException e) {
      progressDialog.dismiss();
      Log.e("RESPONSE_ALEX_SUCCESS_CATCH", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * A failed notify is only logged, so the user sees no message.
   */
  private void handleNotifyError(VolleyError error) {
    progressDialog.dismiss();
    Log.e("RESPONSE_ALEX_SUCCESS_ERROR", error.toString());
  }

  public void showToast(final String toast) {
    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
  }
  /**
   * Combines userId from the last triggerPayment call and transactionId from the last checksum
   * response with the gateway's fields, and posts them all as form parameters.
   */
  public void notifyPaymentServer(TransactionResponsesModel transactionResponsesModel) {
    Log.d("SABPAISAAAAAAA_DIRECTCALLED", "YES");

    progressDialog.show();
    String notifyUrl = "https://backend.example/api/auth/sabpaisa_notify_api";
    try {
      StringRequest notifyRequest = new StringRequest(Request.Method.POST,
        notifyUrl,
        response -> {
          handleNotifyResponse(response);
        },
        error -> {
          handleNotifyError(error);
        }) {
        // Like the checksum body, this is built at send time from the model passed to this call.
        @Override
        protected Map<String, String> getParams() {
          Map<String, String> p = new HashMap<>();
          p.put("user_id", userId);

          p.put("amount", transactionResponsesModel.getAmount());
          p.put("transaction_id", transactionId);
          p.put("amountType", transactionResponsesModel.getAmountType());
          p.put("bankErrorCode", transactionResponsesModel.getBankErrorCode());
          p.put("bankName", transactionResponsesModel.getBankName());
          p.put("bankTxnId", transactionResponsesModel.getBankTxnId());
          p.put("challanNumber", transactionResponsesModel.getChallanNumber());
          p.put("clientCode", transactionResponsesModel.getClientCode());
          p.put("clientTxnId", transactionResponsesModel.getClientTxnId());
          p.put("paidAmount", transactionResponsesModel.getPaidAmount());
          p.put("payerEmail", transactionResponsesModel.getPayerEmail());
          p.put("payerMobile", transactionResponsesModel.getPayerMobile());
          p.put("payerName", transactionResponsesModel.getPayerName());
          p.put("paymentMode", transactionResponsesModel.getPaymentMode());
          p.put("sabpaisaErrorCode", transactionResponsesModel.getSabpaisaErrorCode());
          p.put("sabpaisaTxnId", transactionResponsesModel.getSabpaisaTxnId());
          p.put("status", transactionResponsesModel.getStatus());
          p.put("statusCode", transactionResponsesModel.getStatusCode());
          p.put("transDate", transactionResponsesModel.getTransDate());
          Log.e("transactionIdSubPaisa", transactionId);
          Log.e("paramMap", p.toString());
          return p;
        }
      };
      requestQueue.add(notifyRequest);
    } catch (Exception e) {
      showToast("---" + e);
    }
  }
}
