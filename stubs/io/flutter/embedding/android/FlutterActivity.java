// Stand-in for Flutter's FlutterActivity: an Activity that makes an engine in onCreate and lets the subclass configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine();
    configureFlutterEngine(flutterEngine);
  }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    // The real one registers generated plugins; the stand-in has none.
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
