/*
 * STAND-IN for the vendor's update server, which i2m.DataStructure.danasUtils.Internet asks for the
 * published version number and the new jar. The real server can't be had: this one serves a folder.
 *
 *   java stubs/UpdateServer.java FOLDER TRUSTSTORE
 *
 * At start it makes a self-signed certificate for vendor.example and www.vendor.example with keytool
 * and writes TRUSTSTORE (PKCS12, password changeit) for the program to trust it. It serves FOLDER
 * over HTTPS on port 443 and over plain HTTP on port 80 (the program's connection test only
 * connects there), on this machine's loopback address only; a missing file gives 404. The program
 * reaches it by its own host names through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * Ports 443 and 80 need root.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

	static final String PASSWORD = "changeit";

	public static void main(String[] args) throws Exception {
		Path cartella = Path.of(args[0]).toAbsolutePath().normalize();
		Path trustStore = Path.of(args[1]);
		Path lavoro = Files.createTempDirectory("update-server");
		Path chiavi = lavoro.resolve("server.p12"), certificato = lavoro.resolve("server.crt");
		keytool("-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=vendor.example",
				"-ext", "SAN=dns:vendor.example,dns:www.vendor.example", "-keystore", chiavi.toString(), "-storepass", PASSWORD);
		keytool("-exportcert", "-alias", "vendor", "-keystore", chiavi.toString(), "-storepass", PASSWORD, "-file", certificato.toString());
		Files.deleteIfExists(trustStore);
		keytool("-importcert", "-noprompt", "-alias", "vendor", "-file", certificato.toString(), "-keystore", trustStore.toString(), "-storepass", PASSWORD);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(chiavi.toFile())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", scambio -> servi(cartella, scambio));
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", scambio -> servi(cartella, scambio));
		http.start();
		System.out.println("Update server ready, serving " + cartella);
	}

	static void keytool(String... opzioni) throws Exception {
		String[] comando = new String[opzioni.length + 1];
		comando[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(opzioni, 0, comando, 1, opzioni.length);
		Process p = new ProcessBuilder(comando).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + String.join(" ", comando));
	}

	static void servi(Path cartella, HttpExchange scambio) throws IOException {
		Path file = cartella.resolve(scambio.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(cartella) || !Files.isRegularFile(file)) {
			scambio.sendResponseHeaders(404, -1);
		} else {
			byte[] dati = Files.readAllBytes(file);
			scambio.sendResponseHeaders(200, dati.length);
			try (OutputStream out = scambio.getResponseBody()) {
				out.write(dati);
			}
		}
		scambio.close();
	}
}
