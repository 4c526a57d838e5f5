/*
 * Stand-in for the geonames web service findNearbyWikipedia (api.geonames.org), which cannot be
 * had here. A small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1; the app
 * reaches it through the JVM's http.proxyHost/http.proxyPort (zetAlsProxy), its own URL stays as
 * written. It reads lat, lng and maxRows and answers, in the XML shape that ResultParser reads,
 * the sights of bezienswaardigheden.txt within 10 km, nearest first, at most maxRows, with the
 * distance in km computed from the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Geonames {
	static final double STRAAL_KM = 10;

	private final HttpServer server;
	private final List<String[]> bezienswaardigheden = new ArrayList<String[]>();

	public Geonames() throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(
				Geonames.class.getResourceAsStream("bezienswaardigheden.txt"),
				StandardCharsets.UTF_8));
		String regel;
		while ((regel = r.readLine()) != null)
			if (!regel.startsWith("#") && regel.trim().length() > 0)
				bezienswaardigheden.add(regel.split("\t"));
		r.close();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/findNearbyWikipedia", this::beantwoord);
		server.start();
	}

	/** Points this JVM's plain HTTP at the stand-in. */
	public void zetAlsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	private void beantwoord(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String deel : (query == null ? "" : query).split("&")) {
			int ix = deel.indexOf('=');
			if (ix > 0)
				params.put(deel.substring(0, ix), URLDecoder.decode(deel.substring(ix + 1), "UTF-8"));
		}
		byte[] antwoord;
		int status = 200;
		try {
			double lat = Double.parseDouble(params.get("lat"));
			double lng = Double.parseDouble(params.get("lng"));
			int maxRows = Integer.parseInt(params.get("maxRows"));
			antwoord = xml(lat, lng, maxRows).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			antwoord = ("lat, lng of maxRows ontbreekt of is geen getal: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml;charset=UTF-8" : "text/plain;charset=UTF-8");
		ex.sendResponseHeaders(status, antwoord.length);
		OutputStream os = ex.getResponseBody();
		os.write(antwoord);
		os.close();
	}

	private String xml(double lat, double lng, int maxRows) {
		List<double[]> gevonden = new ArrayList<double[]>(); // {afstand, index}
		for (int i = 0; i < bezienswaardigheden.size(); i++) {
			String[] b = bezienswaardigheden.get(i);
			double afstand = afstandKm(lat, lng, Double.parseDouble(b[5]), Double.parseDouble(b[6]));
			if (afstand <= STRAAL_KM)
				gevonden.add(new double[] { afstand, i });
		}
		gevonden.sort((a, b) -> Double.compare(a[0], b[0]));

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<geonames>\n");
		for (int n = 0; n < gevonden.size() && n < maxRows; n++) {
			String[] b = bezienswaardigheden.get((int) gevonden.get(n)[1]);
			sb.append("<entry>\n<lang>nl</lang>\n")
					.append(veld("title", b[0])).append(veld("summary", b[1]))
					.append(veld("feature", b[2])).append(veld("countryCode", b[3]))
					.append(veld("population", b[4])).append(veld("lat", b[5]))
					.append(veld("lng", b[6])).append(veld("wikipediaUrl", b[7]))
					.append(veld("distance", String.format(Locale.ROOT, "%.4f", gevonden.get(n)[0])))
					.append("</entry>\n");
		}
		return sb.append("</geonames>\n").toString();
	}

	private static String veld(String naam, String tekst) {
		return "<" + naam + ">" + tekst.replace("&", "&amp;").replace("<", "&lt;") + "</" + naam + ">\n";
	}

	/** Great-circle distance (haversine) in km. */
	static double afstandKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}
}
