// Stand-in for the user's CBS (GIS) server that Netgom CBS asks for land parcels: a small HTTP server
// that looks them up in a small parcel file (parseller.txt beside it).
// Start: java stubs/cbs/CbsSunucu.java <port> [parcel file]   (port 0 takes a free one; the port is printed)
// The command arrives in the header "Komut" (the app sends "Komut:", so its value starts with ": "):
// "Koordinat+<lat>,<lng>" gives the parcels whose boundary holds that point, "Ad+<text>" those whose name
// holds the text, ignoring case. Answer, in UTF-8: records joined by "obje", each
// <name>-<pin>-<area>-<lat>,<lng of the centre>-<lat>,<lng>,0 per corner; "404" when nothing matches.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CbsSunucu {
	static final Locale TR = new Locale("tr");
	static final Pattern KOMUT = Pattern.compile(":?\\s*(Koordinat|Ad)\\+(.*)");

	public static void main(String[] args) throws IOException {
		List<String> parseller = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/cbs/parseller.txt"),
				StandardCharsets.UTF_8);
		HttpServer sunucu = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		sunucu.createContext("/", istek -> {
			String komut = istek.getRequestHeaders().getFirst("Komut");
			// header bytes come as ISO-8859-1 characters; the app writes them in ISO-8859-9
			komut = komut == null ? "" : new String(komut.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("ISO-8859-9"));
			byte[] cevap = sorgula(parseller, komut).getBytes(StandardCharsets.UTF_8);
			istek.sendResponseHeaders(200, cevap.length);
			istek.getResponseBody().write(cevap);
			istek.close();
		});
		sunucu.start();
		System.out.println("CBS sunucusu " + sunucu.getAddress().getPort() + " portunda");
	}

	static String sorgula(List<String> parseller, String komut) {
		Matcher m = KOMUT.matcher(komut.trim());
		StringJoiner cevap = new StringJoiner("obje");
		if (!m.matches())
			return "404";
		for (String satir : parseller) {
			if (satir.isBlank() || satir.startsWith("#"))
				continue;
			String[] p = satir.split(";");
			String[] koseler = p[3].trim().split("\\s+");
			double[][] k = new double[koseler.length][];
			double enlem = 0, boylam = 0;
			StringBuilder sinir = new StringBuilder();
			for (int i = 0; i < k.length; i++) {
				String[] ll = koseler[i].split(",");
				k[i] = new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
				enlem += k[i][0] / k.length;
				boylam += k[i][1] / k.length;
				sinir.append(koseler[i]).append(",0 ");
			}
			boolean uygun;
			if (m.group(1).equals("Ad")) {
				uygun = p[0].toLowerCase(TR).contains(m.group(2).trim().toLowerCase(TR));
			} else {
				String[] nokta = m.group(2).split(",");
				uygun = icinde(k, Double.parseDouble(nokta[0].trim()), Double.parseDouble(nokta[1].trim()));
			}
			if (uygun)
				cevap.add(p[0] + "-" + p[1] + "-" + p[2] + "-" + enlem + "," + boylam + "-" + sinir);
		}
		return cevap.length() == 0 ? "404" : cevap.toString();
	}

	// ray casting: does the polygon k (lat,lng corners) hold the point?
	static boolean icinde(double[][] k, double enlem, double boylam) {
		boolean icinde = false;
		for (int i = 0, j = k.length - 1; i < k.length; j = i++) {
			if ((k[i][1] > boylam) != (k[j][1] > boylam)
					&& enlem < (k[j][0] - k[i][0]) * (boylam - k[i][1]) / (k[j][1] - k[i][1]) + k[i][0])
				icinde = !icinde;
		}
		return icinde;
	}
}
