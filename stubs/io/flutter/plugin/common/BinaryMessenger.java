// Stand-in for Flutter's BinaryMessenger: messages travel as bytes; method calls are handed over as objects.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  void send(String channel, ByteBuffer message, BinaryReply callback);

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
