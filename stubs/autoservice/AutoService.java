// Stand-in for the product web service the app calls (SOAP 1.1 getProducts at /autoservice.php).
// JDK classes only, so it also runs standalone: java autoservice.AutoService [port]
// Products come from a CSV file (id,name,s,c,pr) named by the system property
// "autoservice.products", default "stubs/autoservice/products.csv" (relative to the working
// directory). It also serves placeholder pictures (GET /pic/<id>_sum.jpg) and product pages
// (GET /product/<id>).
package autoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoService {
	public static final String PRODUCTS_PROPERTY = "autoservice.products";
	public static final String DEFAULT_PRODUCTS = "stubs/autoservice/products.csv";
	static final String NS = "http://tempuri.org/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final int PAGE = 10;
	static final Pattern PIC = Pattern.compile("/pic/([A-Za-z0-9-]+)_sum\\.jpg");
	static final Pattern PRODUCT = Pattern.compile("/product/([A-Za-z0-9-]+)");

	/** Products by id; each value is {id, name, s, c, pr}. */
	private final Map<String, String[]> products;

	private AutoService(Map<String, String[]> products) {
		this.products = products;
	}

	/** Starts the service on 127.0.0.1 (port 0 = any free port) and returns the running server. */
	public static HttpServer start(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		AutoService service = new AutoService(load(System.getProperty(PRODUCTS_PROPERTY, DEFAULT_PRODUCTS)));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/autoservice.php", service::soap);
		server.createContext("/pic/", service::picture);
		server.createContext("/product/", service::page);
		server.start();
		return server;
	}

	/** The SOAP address of a server from start(), e.g. http://127.0.0.1:8080/autoservice.php. */
	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/autoservice.php";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(url(server));
	}

	static Map<String, String[]> load(String path) throws IOException {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] f = line.replace("\uFEFF", "").split(",", -1);
			if (f.length != 5 || f[0].trim().equals("id") || line.trim().isEmpty()) {
				continue;
			}
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			map.put(f[0], f);
		}
		return map;
	}

	private void soap(HttpExchange ex) throws IOException {
		try {
			Element call;
			try {
				call = readCall(ex.getRequestBody());
			} catch (Exception e) {
				fault(ex, "soap:Client", "Bad SOAP request: " + e.getMessage());
				return;
			}
			if (call == null || !"getProducts".equals(call.getLocalName())) {
				fault(ex, "soap:Client", "Unknown method: " + (call == null ? "" : call.getLocalName()));
				return;
			}
			int no;
			try {
				no = Integer.parseInt(childText(call, "no").trim());
			} catch (NumberFormatException e) {
				fault(ex, "soap:Client", "no must be a whole number");
				return;
			}
			String json = getProducts(no, childText(call, "key"), base(ex));
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
					+ "<getProductsResponse xmlns=\"" + NS + "\"><return>" + xml(json)
					+ "</return></getProductsResponse></soap:Body></soap:Envelope>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			fault(ex, "soap:Server", String.valueOf(e));
		}
	}

	/** Page no (0 = first) of PAGE products whose name contains key, as a JSON array text. */
	String getProducts(int no, String key, String base) {
		String k = key.trim().toLowerCase(Locale.ROOT);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] p : products.values()) {
			if (p[1].toLowerCase(Locale.ROOT).contains(k)) {
				found.add(p);
			}
		}
		StringBuilder sb = new StringBuilder("[");
		int from = no < 0 || (long) no * PAGE >= found.size() ? found.size() : no * PAGE;
		for (int i = from; i < found.size() && i < from + PAGE; i++) {
			String[] p = found.get(i);
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append("{\"p\":").append(json(base + "/pic/" + p[0]))
					.append(",\"t\":").append(json(base + "/product/" + p[0]))
					.append(",\"n\":").append(json(p[1]))
					.append(",\"s\":").append(json(p[2]))
					.append(",\"c\":").append(json(p[3]))
					.append(",\"pr\":").append(json(p[4])).append('}');
		}
		return sb.append(']').toString();
	}

	/** The first element inside the SOAP Body, or null. */
	static Element readCall(InputStream in) throws Exception {
		byte[] body = in.readNBytes(1 << 20);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		if (bodies.getLength() == 0) {
			return null;
		}
		for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Text of the call's child element with this local name (any namespace), or "". */
	static String childText(Element call, String name) {
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	private void picture(HttpExchange ex) throws IOException {
		Matcher m = PIC.matcher(ex.getRequestURI().getPath());
		if (!m.matches() || !products.containsKey(m.group(1))) {
			send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((m.group(1).hashCode() & 0xff) / 256f, 0.5f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		send(ex, 200, "image/jpeg", bos.toByteArray());
	}

	private void page(HttpExchange ex) throws IOException {
		Matcher m = PRODUCT.matcher(ex.getRequestURI().getPath());
		String[] p = m.matches() ? products.get(m.group(1)) : null;
		if (p == null) {
			send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(p[1])
				+ "</title></head><body><h1>" + xml(p[1]) + "</h1><img src=\"/pic/" + p[0]
				+ "_sum.jpg\" alt=\"\"><p>" + xml(p[2]) + " " + xml(p[3]) + "</p><p>\uffe5" + xml(p[4])
				+ "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** http://host[:port], as the caller named this service in its Host header. */
	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static void fault(HttpExchange ex, String code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + xml(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Escapes text for XML/HTML element content. */
	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
