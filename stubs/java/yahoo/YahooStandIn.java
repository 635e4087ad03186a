// Stand-in for the Yahoo Finance quote service and industry browser, which are gone: answers their requests from stubs/yahoo/companies.csv.
package yahoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the two Yahoo Finance services TreeMap reads, both switched off: the CSV quote
 * service (download.finance.yahoo.com) and the industry browser (biz.yahoo.com/p/). Every answer
 * is computed from a file of companies (stubs/yahoo/companies.csv: symbol, name, exchange, index
 * memberships, sector, industry, price, previous close, volume, shares in millions, earnings and
 * dividend per share).
 * <ul>
 * <li>{@code GET /d/quotes.csv?s=SYMBOLS&f=TAGS}: one CSV line per stock, the fields in the order
 * of the tags. SYMBOLS are separated by "+" (or spaces or commas); "@^DJI" stands for every
 * company of the index ^DJI, an unknown stock gives a line of "N/A". Tags: s symbol, n name,
 * x exchange, l1 last trade, c1 change, p2 change in percent, v volume, j1 market capitalisation,
 * r P/E ratio, y dividend yield in percent; other tags give "N/A".</li>
 * <li>{@code GET /p/s_conameu.html}: an XHTML table of the sectors (sorted by name, numbered from
 * 1), each linking to {@code /p/<number>conameu.html}, the XHTML table of the sector's
 * industries. Both give 1-day price change %, market capitalisation, P/E and dividend yield %
 * over the companies in the row.</li>
 * </ul>
 * Start: {@code java -cp target/classes yahoo.YahooStandIn [port [companies file]]} (port 8099
 * and stubs/yahoo/companies.csv unless given), then run TreeMap with
 * {@code -Dtreemap.yahoo.quotes.url=http://localhost:8099} and
 * {@code -Dtreemap.yahoo.industry.url=http://localhost:8099/p/}.
 */
public final class YahooStandIn {

    private static final Pattern TAG = Pattern.compile("[a-z][0-9]?");
    private static final Pattern SECTOR_PAGE = Pattern.compile("/p/([0-9]+)conameu\\.html");
    private static final String[] FIGURE_HEADINGS = {"1-Day Price Chg %", "Market Cap", "P/E", "Div. Yield %"};

    private record Company(String symbol, String name, String exchange, Set<String> indices, String sector, String industry,
                           double price, double previousClose, long volume, double shares, double eps, double dividend) {
    }

    private final List<Company> companies = new ArrayList<>();

    private YahooStandIn(Path companiesFile) throws IOException {
        List<String> header = null;
        for (String line : Files.readAllLines(companiesFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            final List<String> fields = Arrays.asList(line.split(",", -1));
            if (header == null) {
                header = fields;
                continue;
            }
            final Map<String, String> values = new HashMap<>();
            for (int i = 0; i < header.size(); i++) {
                values.put(header.get(i), fields.get(i).trim());
            }
            companies.add(new Company(values.get("symbol"), values.get("name"), values.get("exchange"), new HashSet<>(Arrays.asList(values.get("indices").split(" +"))),
                    values.get("sector"), values.get("industry"), Double.parseDouble(values.get("price")), Double.parseDouble(values.get("previousClose")),
                    Long.parseLong(values.get("volume")), Double.parseDouble(values.get("shares")) * 1e6, Double.parseDouble(values.get("eps")),
                    Double.parseDouble(values.get("dividend"))));
        }
    }

    /**
     * Starts the stand-in on the loopback address.
     *
     * @param port the port, or 0 for any free one (see the server's address)
     */
    public static HttpServer start(int port, Path companiesFile) throws IOException {
        final YahooStandIn standIn = new YahooStandIn(companiesFile);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/d/quotes.csv", exchange -> standIn.answer(exchange, "text/csv", standIn::quotes));
        server.createContext("/p/", exchange -> standIn.answer(exchange, "application/xhtml+xml", standIn::browserPage));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        final HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/yahoo/companies.csv"));
        final String base = "http://localhost:" + server.getAddress().getPort();
        System.out.println("Yahoo Finance stand-in running. Start TreeMap with -Dtreemap.yahoo.quotes.url=" + base
                + " -Dtreemap.yahoo.industry.url=" + base + "/p/");
    }

    /**
     * Sends the page the function computes for the exchange, or 404 when it gives null.
     */
    private void answer(HttpExchange exchange, String contentType, Function<HttpExchange, String> page) throws IOException {
        final String body = page.apply(exchange);
        final byte[] bytes = (body != null ? body : "Not found\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body != null ? contentType : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String quotes(HttpExchange exchange) {
        final Map<String, String> parameters = new HashMap<>();
        final String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            final int equals = parameter.indexOf('=');
            if (equals > 0) {
                parameters.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        if (!parameters.containsKey("s") || !parameters.containsKey("f")) {
            return null;
        }
        final List<String> tags = new ArrayList<>();
        final Matcher tag = TAG.matcher(parameters.get("f"));
        while (tag.find()) {
            tags.add(tag.group());
        }
        final StringBuilder csv = new StringBuilder();
        for (String symbol : parameters.get("s").split("[\\s,+]+")) {
            for (Company company : companies) {
                if (symbol.startsWith("@") ? company.indices().contains(symbol.substring(1)) : company.symbol().equalsIgnoreCase(symbol)) {
                    csv.append(quoteLine(company, tags));
                }
            }
            if (!symbol.startsWith("@") && companies.stream().noneMatch(c -> c.symbol().equalsIgnoreCase(symbol))) {
                final List<String> fields = new ArrayList<>();
                for (String t : tags) {
                    fields.add(t.equals("s") ? quoted(symbol) : "N/A");
                }
                csv.append(String.join(",", fields)).append("\r\n");
            }
        }
        return csv.toString();
    }

    private static String quoteLine(Company c, List<String> tags) {
        final List<String> fields = new ArrayList<>();
        for (String tag : tags) {
            switch (tag) {
                case "s" -> fields.add(quoted(c.symbol()));
                case "n" -> fields.add(quoted(c.name()));
                case "x" -> fields.add(quoted(c.exchange()));
                case "l1" -> fields.add(format("%.2f", c.price()));
                case "c1" -> fields.add(format("%+.2f", c.price() - c.previousClose()));
                case "p2" -> fields.add(quoted(format("%+.2f%%", (c.price() / c.previousClose() - 1) * 100)));
                case "v" -> fields.add(String.valueOf(c.volume()));
                case "j1" -> fields.add(magnitude(c.price() * c.shares()));
                case "r" -> fields.add(c.eps() > 0 ? format("%.2f", c.price() / c.eps()) : "N/A");
                case "y" -> fields.add(c.dividend() > 0 ? format("%.2f", c.dividend() / c.price() * 100) : "N/A");
                default -> fields.add("N/A");
            }
        }
        return String.join(",", fields) + "\r\n";
    }

    /**
     * @return the sector list, a sector's industries, or null for an unknown page
     */
    private String browserPage(HttpExchange exchange) {
        final String path = exchange.getRequestURI().getPath();
        final List<String> sectors = companies.stream().map(Company::sector).distinct().sorted().toList();
        final StringBuilder rows = new StringBuilder();
        if (path.equals("/p/s_conameu.html")) {
            rows.append(headingRow("Sector Name"));
            for (int i = 0; i < sectors.size(); i++) {
                final String sector = sectors.get(i);
                rows.append(figureRow("<a href=\"" + (i + 1) + "conameu.html\">" + escape(sector) + "</a>", c -> c.sector().equals(sector)));
            }
            return page("Sectors", rows);
        }
        final Matcher sectorPage = SECTOR_PAGE.matcher(path);
        if (!sectorPage.matches() || Integer.parseInt(sectorPage.group(1)) < 1 || Integer.parseInt(sectorPage.group(1)) > sectors.size()) {
            return null;
        }
        final String sector = sectors.get(Integer.parseInt(sectorPage.group(1)) - 1);
        rows.append(headingRow("Industry"));
        for (String industry : companies.stream().filter(c -> c.sector().equals(sector)).map(Company::industry).distinct().sorted().toList()) {
            rows.append(figureRow(escape(industry), c -> c.industry().equals(industry)));
        }
        return page(escape(sector), rows);
    }

    private static String headingRow(String first) {
        final StringBuilder row = new StringBuilder("<tr><th>").append(first).append("</th>");
        for (String heading : FIGURE_HEADINGS) {
            row.append("<th>").append(heading).append("</th>");
        }
        return row.append("</tr>\n").toString();
    }

    /**
     * @return a row of the figures over the companies that the filter accepts
     */
    private String figureRow(String firstCell, Predicate<Company> filter) {
        double cap = 0;
        double previousCap = 0;
        double earnings = 0;
        double dividends = 0;
        for (Company c : companies) {
            if (filter.test(c)) {
                cap += c.price() * c.shares();
                previousCap += c.previousClose() * c.shares();
                earnings += c.eps() * c.shares();
                dividends += c.dividend() * c.shares();
            }
        }
        return "<tr><td>" + firstCell + "</td><td>" + format("%.3f", (cap / previousCap - 1) * 100) + "</td><td>" + magnitude(cap)
                + "</td><td>" + (earnings > 0 ? format("%.2f", cap / earnings) : "NA") + "</td><td>"
                + format("%.2f", dividends / cap * 100) + "</td></tr>\n";
    }

    private static String page(String title, StringBuilder rows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body>\n<table>\n" + rows + "</table>\n</body></html>\n";
    }

    /**
     * @return the amount in thousands (K), millions (M), billions (B) or trillions (T), as Yahoo
     *         wrote market capitalisations, such as "2.95T"
     */
    private static String magnitude(double amount) {
        final String suffixes = "KMBT";
        for (int i = suffixes.length() - 1; i >= 0; i--) {
            final double unit = Math.pow(1000, i + 1);
            if (Math.abs(amount) >= unit) {
                return format("%.2f", amount / unit) + suffixes.charAt(i);
            }
        }
        return format("%.2f", amount);
    }

    private static String format(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    private static String quoted(String text) {
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
