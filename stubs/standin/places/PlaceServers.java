// Stands in for the Foursquare venues API (search, venue details, categories) and the Google Places
// API (autocomplete, details). Two HTTP servers on 127.0.0.1 answer from the small place list below,
// filtered by the query and the location each request sends.
package standin.places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaceServers {

  static final String FOOD = "4d4b7105d754a06374d81259";

  /** One venue: Foursquare id, name, category (id, short name; null = not food), address, position. */
  public static final class Venue {
    public final String id, name, catId, catName, street, city, state, country, cc, zip;
    public final double lat, lng;

    Venue(String id, String name, String catId, String catName, String street, String city, String state,
        String country, String cc, String zip, double lat, double lng) {
      this.id = id; this.name = name; this.catId = catId; this.catName = catName; this.street = street;
      this.city = city; this.state = state; this.country = country; this.cc = cc; this.zip = zip;
      this.lat = lat; this.lng = lng;
    }

    String description() {
      return street + ", " + city + ", " + state + ", " + country;
    }
  }

  public static final List<Venue> VENUES = new ArrayList<Venue>();
  static {
    VENUES.add(new Venue("fsq001", "Golden Noodle House", "4bf58dd8d48988d145941735", "Chinese", "12 Grant Ave", "San Francisco", "CA", "United States", "US", "94108", 37.7890, -122.4058));
    VENUES.add(new Venue("fsq002", "Luigi's Trattoria", "4bf58dd8d48988d110941735", "Italian", "480 Columbus Ave", "San Francisco", "CA", "United States", "US", "94133", 37.7995, -122.4085));
    VENUES.add(new Venue("fsq003", "Union Square Pizza", "4bf58dd8d48988d1ca941735", "Pizza", "250 Powell St", "San Francisco", "CA", "United States", "US", "94102", 37.7875, -122.4081));
    VENUES.add(new Venue("fsq004", "Sakura Sushi Bar", "4bf58dd8d48988d1d2941735", "Sushi", "333 Post St", "San Francisco", "CA", "United States", "US", "94108", 37.7883, -122.4070));
    VENUES.add(new Venue("fsq005", "Mission Taqueria", "4bf58dd8d48988d1c1941735", "Mexican", "2889 Mission St", "San Francisco", "CA", "United States", "US", "94110", 37.7510, -122.4185));
    VENUES.add(new Venue("fsq006", "Corner Food Cart", "4bf58dd8d48988d14e941735", "American", null, "San Francisco", "CA", "United States", "US", "94108", 37.7882, -122.4066));
    VENUES.add(new Venue("fsq007", "City Bank", null, null, "1 Market St", "San Francisco", "CA", "United States", "US", "94105", 37.7941, -122.3950));
    VENUES.add(new Venue("fsq008", "Cafe de la Gare", "4bf58dd8d48988d10c941735", "French", "5 Rue de Rome", "Paris", "Ile-de-France", "France", "FR", "75008", 48.8770, 2.3240));
  }

  private final HttpServer foursquare;
  private final HttpServer google;

  private PlaceServers() throws IOException {
    foursquare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    foursquare.createContext("/", ex -> answer(ex, foursquare(ex)));
    foursquare.start();
    google = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    google.createContext("/", ex -> answer(ex, google(ex)));
    google.start();
  }

  /** Starts both servers on free loopback ports. */
  public static PlaceServers start() throws IOException {
    return new PlaceServers();
  }

  /** The foursquare_url setting for this server. */
  public String getFoursquareUrl() {
    return "http://127.0.0.1:" + foursquare.getAddress().getPort();
  }

  /** The places_url setting for this server. */
  public String getPlacesUrl() {
    return "http://127.0.0.1:" + google.getAddress().getPort();
  }

  public void stop() {
    foursquare.stop(0);
    google.stop(0);
  }

  private static void answer(HttpExchange ex, JSONObject body) throws IOException {
    byte[] out = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String part : raw.split("&")) {
        int eq = part.indexOf('=');
        if (eq > 0) {
          q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return q;
  }

  /** The nearest place within the given metres of a point, or null. */
  public static Venue nearest(double lat, double lng, double metres) {
    Venue best = null;
    for (Venue v : VENUES) {
      if (distance(lat, lng, v.lat, v.lng) <= metres && (best == null || distance(lat, lng, v.lat, v.lng) < distance(lat, lng, best.lat, best.lng))) {
        best = v;
      }
    }
    return best;
  }

  /** Metres between two points (haversine). */
  static double distance(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  private static double[] latLng(String s) {
    if (s == null) return null;
    String[] p = s.split(",");
    return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
  }

  private static boolean matches(String text, String q) {
    return q == null || q.length() == 0 || (text != null && text.toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)));
  }

  /** The venues within radius of ll whose name or category holds the query, nearest first. */
  private static List<Venue> near(double[] ll, double radius, String q, boolean foodOnly) {
    List<Venue> found = new ArrayList<Venue>();
    for (Venue v : VENUES) {
      if (ll != null && distance(ll[0], ll[1], v.lat, v.lng) > radius) continue;
      if (foodOnly && v.catId == null) continue;
      if (!matches(v.name, q) && !matches(v.catName, q)) continue;
      found.add(v);
    }
    if (ll != null) {
      found.sort(Comparator.comparingDouble(v -> distance(ll[0], ll[1], v.lat, v.lng)));
    }
    return found;
  }

  /**
   * No client id, client secret, OAuth token or version parameter is needed here; the real
   * Foursquare v2 API rejects a request that carries no credentials.
   */
  private JSONObject foursquare(HttpExchange ex) {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> q = query(ex);
      JSONObject response = new JSONObject();
      if (path.equals("/v2/venues/search")) {
        double[] ll = latLng(q.get("ll"));
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 10000;
        JSONArray venues = new JSONArray();
        // Of the categoryId values only the Food id has an effect here, and it keeps every venue
        // that has a category; any other id filters nothing, whereas Foursquare limits the search
        // to the named category and its subcategories.
        for (Venue v : near(ll, radius, q.get("query"), FOOD.equals(q.get("categoryId")))) {
          JSONObject json = venue(v);
          if (ll != null) json.getJSONObject("location").put("distance", (int) distance(ll[0], ll[1], v.lat, v.lng));
          venues.put(json);
        }
        response.put("venues", venues);
      } else if (path.equals("/v2/venues/categories")) {
        response.put("categories", categories());
      } else if (path.startsWith("/v2/venues/")) {
        Venue v = byId(path.substring("/v2/venues/".length()));
        // An unknown venue id, like an unknown path, gets status 404 with an empty JSON object
        // here, while Foursquare answers errors with a meta block that names the error.
        if (v == null) return null;
        response.put("venue", venue(v));
      } else {
        return null;
      }
      return new JSONObject().put("meta", new JSONObject().put("code", 200)).put("response", response);
    } catch (JSONException e) {
      return null;
    }
  }

  private static Venue byId(String id) {
    for (Venue v : VENUES) {
      if (v.id.equals(id)) return v;
    }
    return null;
  }

  private static JSONObject venue(Venue v) throws JSONException {
    JSONObject loc = new JSONObject().put("lat", v.lat).put("lng", v.lng).put("city", v.city).put("state", v.state)
        .put("country", v.country).put("cc", v.cc).put("postalCode", v.zip);
    if (v.street != null) loc.put("address", v.street);
    JSONArray cats = new JSONArray();
    if (v.catId != null) cats.put(new JSONObject().put("id", v.catId).put("name", v.catName).put("shortName", v.catName));
    return new JSONObject().put("id", v.id).put("name", v.name).put("location", loc).put("categories", cats);
  }

  /** Top-level categories: Food (with the cuisines of the list) and one other. */
  private static JSONArray categories() throws JSONException {
    JSONArray food = new JSONArray();
    Map<String, String> seen = new HashMap<String, String>();
    for (Venue v : VENUES) {
      if (v.catId != null && seen.put(v.catId, v.catName) == null) {
        // Each category here carries only an id, a name, a short name and an empty child list; the
        // real Foursquare tree also gives every category an icon and a plural name and holds many
        // more top-level groups.
        food.put(new JSONObject().put("id", v.catId).put("name", v.catName + " Restaurant").put("shortName", v.catName)
            .put("categories", new JSONArray()));
      }
    }
    return new JSONArray()
        .put(new JSONObject().put("id", "4d4b7104d754a06370d81259").put("name", "Arts & Entertainment").put("shortName", "Arts")
            .put("categories", new JSONArray()))
        .put(new JSONObject().put("id", FOOD).put("name", "Food").put("shortName", "Food").put("categories", food));
  }

  private JSONObject google(HttpExchange ex) {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> q = query(ex);
      // No key parameter is read here; the real Places API answers a request without a valid key
      // with status REQUEST_DENIED.
      if (path.equals("/maps/api/place/autocomplete/json")) {
        double[] ll = latLng(q.get("location"));
        List<Venue> found = new ArrayList<Venue>();
        for (Venue v : VENUES) {
          if (v.street != null && matches(v.description(), q.get("input"))) found.add(v);
        }
        // The location only biases: nearer addresses come first.
        if (ll != null) found.sort(Comparator.comparingDouble(v -> distance(ll[0], ll[1], v.lat, v.lng)));
        JSONArray preds = new JSONArray();
        for (Venue v : found) {
          preds.put(new JSONObject().put("description", v.description()).put("reference", "ref-" + v.id).put("id", "g-" + v.id));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", preds);
      } else if (path.equals("/maps/api/place/details/json")) {
        String ref = q.get("reference");
        Venue v = ref != null && ref.startsWith("ref-") ? byId(ref.substring(4)) : null;
        if (v == null) return new JSONObject().put("status", "NOT_FOUND");
        return new JSONObject().put("status", "OK").put("result", details(v));
      }
      return null;
    } catch (JSONException e) {
      return null;
    }
  }

  private static JSONObject details(Venue v) throws JSONException {
    String[] number = v.street.split(" ", 2);
    JSONArray comps = new JSONArray()
        .put(component(number[0], number[0], "street_number"))
        .put(component(number[1], number[1], "route"))
        .put(component(v.city, v.city, "locality"))
        .put(component(v.state, v.state, "administrative_area_level_1"))
        .put(component(v.country, v.cc, "country"))
        .put(component(v.zip, v.zip, "postal_code"));
    JSONObject viewport = new JSONObject()
        .put("northeast", new JSONObject().put("lat", v.lat + 0.001).put("lng", v.lng + 0.001))
        .put("southwest", new JSONObject().put("lat", v.lat - 0.001).put("lng", v.lng - 0.001));
    JSONObject geometry = new JSONObject().put("location", new JSONObject().put("lat", v.lat).put("lng", v.lng))
        .put("viewport", viewport);
    return new JSONObject().put("id", "g-" + v.id).put("reference", "ref-" + v.id).put("name", v.description())
        .put("vicinity", v.street + ", " + v.city).put("geometry", geometry).put("address_components", comps);
  }

  private static JSONObject component(String longName, String shortName, String type) throws JSONException {
    return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray().put(type));
  }
}
