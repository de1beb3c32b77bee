// Stand-in TLS: the servers' SSLContext from the self-signed keystore the build makes (-Dstandin.keystore).
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInTls {
  private StandInTls() {
  }

  /** Keystore path from -Dstandin.keystore (default target/standin.p12), password from -Dstandin.keystore.password (default changeit). */
  public static SSLContext serverContext() throws Exception {
    return serverContext(System.getProperty("standin.keystore", "target/standin.p12"),
        System.getProperty("standin.keystore.password", "changeit"));
  }

  public static SSLContext serverContext(String keystorePath, String password) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keystorePath)) {
      keyStore.load(in, password.toCharArray());
    }
    // The JDK's own provider, so a provider another library installs (e.g. Conscrypt) doesn't serve the stand-ins.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(keyStore, password.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }
}
