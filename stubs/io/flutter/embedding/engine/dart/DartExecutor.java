// Stand-in for Flutter's DartExecutor: the messenger between platform channels and the Dart side,
// which the start command and tests play through invokeFromDart / receivedMessages.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final Map<String, List<ByteBuffer>> received = new HashMap<>();

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** Platform to Dart: kept for the Dart side; no Dart handler answers, so the reply is null. */
  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    received.computeIfAbsent(channel, k -> new ArrayList<>()).add(message);
    if (callback != null) {
      callback.reply(null);
    }
  }

  /** Dart side: calls a method on a platform channel (on the calling thread, which should be the main thread). */
  public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    }
  }

  /** Dart side: the messages the platform sent on a channel, decoded with the channel's codec. */
  public <T> List<T> receivedMessages(String channel, MessageCodec<T> codec) {
    List<T> out = new ArrayList<>();
    for (ByteBuffer message : received.getOrDefault(channel, new ArrayList<>())) {
      out.add(codec.decodeMessage(message));
    }
    return out;
  }
}
