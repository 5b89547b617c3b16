/*
 * Converts place data between several forms: Foursquare venue JSON, Google Places JSON and Android
 * Address objects each become a CustomPlace, and a CustomPlace can go back to an Address or onto a
 * Meal as its location. Each conversion into a CustomPlace ends with buildDisplayAddress. That
 * method derives the multi-line formatted address from the fields just set, so those fields must
 * be filled first. The two static maps translate between upper-case country names and two-letter
 * codes in both directions; the static block fills them once through registerCountry. The format
 * methods produce a single comma-joined line instead of the multi-line form.
 */
package com.evernote.food;

import android.location.Address;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.edam.type.NoteAttributes;
import com.evernote.food.dao.CustomPlace;
import com.evernote.food.dao.Meal;
import com.evernote.util.Cuisine;
import com.evernote.util.CuisineManager;

public final class AddressUtil {

    /**
     * Maps an upper-case country name to its two-letter code. Lookups upper-case the input first,
     * so "Germany" becomes "GERMANY" and finds "DE". This is a raw map, so each use casts the
     * value to String.
     */
    private static Map nameToCode = new HashMap();

    /**
     * Maps a two-letter code to the name as registered. fromGooglePlace title-cases the result for
     * display, so "GB" gives "United Kingdom".
     */
    private static Map codeToName = new HashMap();

    static {
        // Each call fills both maps when the class loads. A repeated name or code would make the
        // later call overwrite the earlier entry.
        registerCountry("AALAND ISLANDS", "AX");
        registerCountry("AFGHANISTAN", "AF");
        registerCountry("ALBANIA", "AL");
        registerCountry("ALGERIA", "DZ");
        registerCountry("AMERICAN SAMOA", "AS");
        registerCountry("ANDORRA", "AD");
        registerCountry("ANGOLA", "AO");
        registerCountry("ANGUILLA", "AI");
        registerCountry("ANTARCTICA", "AQ");
        registerCountry("ANTIGUA AND BARBUDA", "AG");
        registerCountry("ARGENTINA", "AR");
        registerCountry("ARMENIA", "AM");
        registerCountry("ARUBA", "AW");
        registerCountry("AUSTRALIA", "AU");
        registerCountry("AUSTRIA", "AT");
        registerCountry("AZERBAIJAN", "AZ");
        registerCountry("BAHAMAS", "BS");
        registerCountry("BAHRAIN", "BH");
        registerCountry("BANGLADESH", "BD");
        registerCountry("BARBADOS", "BB");
        registerCountry("BELARUS", "BY");
        registerCountry("BELGIUM", "BE");
        registerCountry("BELIZE", "BZ");
        registerCountry("BENIN", "BJ");
        registerCountry("BERMUDA", "BM");
        registerCountry("BHUTAN", "BT");
        registerCountry("BOLIVIA", "BO");
        registerCountry("BOSNIA AND HERZEGOWINA", "BA");
        registerCountry("BOTSWANA", "BW");
        registerCountry("BOUVET ISLAND", "BV");
        registerCountry("BRAZIL", "BR");
        registerCountry("BRITISH INDIAN OCEAN TERRITORY", "IO");
        registerCountry("BRUNEI DARUSSALAM", "BN");
        registerCountry("BULGARIA", "BG");
        registerCountry("BURKINA FASO", "BF");
        registerCountry("BURUNDI", "BI");
        registerCountry("CAMBODIA", "KH");
        registerCountry("CAMEROON", "CM");
        registerCountry("CANADA", "CA");
        registerCountry("CAPE VERDE", "CV");
        registerCountry("CAYMAN ISLANDS", "KY");
        registerCountry("CENTRAL AFRICAN REPUBLIC", "CF");
        registerCountry("CHAD", "TD");
        registerCountry("CHILE", "CL");
        registerCountry("CHINA", "CN");
        registerCountry("CHRISTMAS ISLAND", "CX");
        registerCountry("COCOS (KEELING) ISLANDS", "CC");
        registerCountry("COLOMBIA", "CO");
        registerCountry("COMOROS", "KM");
        registerCountry("CONGO, Democratic Republic of (was Zaire)", "CD");
        registerCountry("CONGO, Republic of", "CG");
        registerCountry("COOK ISLANDS", "CK");
        registerCountry("COSTA RICA", "CR");
        registerCountry("COTE D'IVOIRE", "CI");
        registerCountry("CROATIA (local name: Hrvatska)", "HR");
        registerCountry("CUBA", "CU");
        registerCountry("CYPRUS", "CY");
        registerCountry("CZECH REPUBLIC", "CZ");
        registerCountry("DENMARK", "DK");
        registerCountry("DJIBOUTI", "DJ");
        registerCountry("DOMINICA", "DM");
        registerCountry("DOMINICAN REPUBLIC", "DO");
        registerCountry("ECUADOR", "EC");
        registerCountry("EGYPT", "EG");
        registerCountry("EL SALVADOR", "SV");
        registerCountry("EQUATORIAL GUINEA", "GQ");
        registerCountry("ERITREA", "ER");
        registerCountry("ESTONIA", "EE");
        registerCountry("ETHIOPIA", "ET");
        registerCountry("FALKLAND ISLANDS (MALVINAS)", "FK");
        registerCountry("FAROE ISLANDS", "FO");
        registerCountry("FIJI", "FJ");
        registerCountry("FINLAND", "FI");
        registerCountry("FRANCE", "FR");
        registerCountry("FRENCH GUIANA", "GF");
        registerCountry("FRENCH POLYNESIA", "PF");
        registerCountry("FRENCH SOUTHERN TERRITORIES", "TF");
        registerCountry("GABON", "GA");
        registerCountry("GAMBIA", "GM");
        registerCountry("GEORGIA", "GE");
        registerCountry("GERMANY", "DE");
        registerCountry("GHANA", "GH");
        registerCountry("GIBRALTAR", "GI");
        registerCountry("GREECE", "GR");
        registerCountry("GREENLAND", "GL");
        registerCountry("GRENADA", "GD");
        registerCountry("GUADELOUPE", "GP");
        registerCountry("GUAM", "GU");
        registerCountry("GUATEMALA", "GT");
        registerCountry("GUINEA", "GN");
        registerCountry("GUINEA-BISSAU", "GW");
        registerCountry("GUYANA", "GY");
        registerCountry("HAITI", "HT");
        registerCountry("HEARD AND MC DONALD ISLANDS", "HM");
        registerCountry("HONDURAS", "HN");
        registerCountry("HONG KONG", "HK");
        registerCountry("HUNGARY", "HU");
        registerCountry("ICELAND", "IS");
        registerCountry("INDIA", "IN");
        registerCountry("INDONESIA", "ID");
        registerCountry("IRAN (ISLAMIC REPUBLIC OF)", "IR");
        registerCountry("IRAQ", "IQ");
        registerCountry("IRELAND", "IE");
        registerCountry("ISRAEL", "IL");
        registerCountry("ITALY", "IT");
        registerCountry("JAMAICA", "JM");
        registerCountry("JAPAN", "JP");
        registerCountry("JORDAN", "JO");
        registerCountry("KAZAKHSTAN", "KZ");
        registerCountry("KENYA", "KE");
        registerCountry("KIRIBATI", "KI");
        registerCountry("KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF", "KP");
        registerCountry("KOREA, REPUBLIC OF", "KR");
        registerCountry("KUWAIT", "KW");
        registerCountry("KYRGYZSTAN", "KG");
        registerCountry("LAO PEOPLE'S DEMOCRATIC REPUBLIC", "LA");
        registerCountry("LATVIA", "LV");
        registerCountry("LEBANON", "LB");
        registerCountry("LESOTHO", "LS");
        registerCountry("LIBERIA", "LR");
        registerCountry("LIBYAN ARAB JAMAHIRIYA", "LY");
        registerCountry("LIECHTENSTEIN", "LI");
        registerCountry("LITHUANIA", "LT");
        registerCountry("LUXEMBOURG", "LU");
        registerCountry("MACAU", "MO");
        registerCountry("MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF", "MK");
        registerCountry("MADAGASCAR", "MG");
        registerCountry("MALAWI", "MW");
        registerCountry("MALAYSIA", "MY");
        registerCountry("MALDIVES", "MV");
        registerCountry("MALI", "ML");
        registerCountry("MALTA", "MT");
        registerCountry("MARSHALL ISLANDS", "MH");
        registerCountry("MARTINIQUE", "MQ");
        registerCountry("MAURITANIA", "MR");
        registerCountry("MAURITIUS", "MU");
        registerCountry("MAYOTTE", "YT");
        registerCountry("MEXICO", "MX");
        registerCountry("MICRONESIA, FEDERATED STATES OF", "FM");
        registerCountry("MOLDOVA, REPUBLIC OF", "MD");
        registerCountry("MONACO", "MC");
        registerCountry("MONGOLIA", "MN");
        registerCountry("MONTSERRAT", "MS");
        registerCountry("MOROCCO", "MA");
        registerCountry("MOZAMBIQUE", "MZ");
        registerCountry("MYANMAR", "MM");
        registerCountry("NAMIBIA", "NA");
        registerCountry("NAURU", "NR");
        registerCountry("NEPAL", "NP");
        registerCountry("NETHERLANDS", "NL");
        registerCountry("NETHERLANDS ANTILLES", "AN");
        registerCountry("NEW CALEDONIA", "NC");
        registerCountry("NEW ZEALAND", "NZ");
        registerCountry("NICARAGUA", "NI");
        registerCountry("NIGER", "NE");
        registerCountry("NIGERIA", "NG");
        registerCountry("NIUE", "NU");
        registerCountry("NORFOLK ISLAND", "NF");
        registerCountry("NORTHERN MARIANA ISLANDS", "MP");
        registerCountry("NORWAY", "NO");
        registerCountry("OMAN", "OM");
        registerCountry("PAKISTAN", "PK");
        registerCountry("PALAU", "PW");
        registerCountry("PALESTINIAN TERRITORY, Occupied", "PS");
        registerCountry("PANAMA", "PA");
        registerCountry("PAPUA NEW GUINEA", "PG");
        registerCountry("PARAGUAY", "PY");
        registerCountry("PERU", "PE");
        registerCountry("PHILIPPINES", "PH");
        registerCountry("PITCAIRN", "PN");
        registerCountry("POLAND", "PL");
        registerCountry("PORTUGAL", "PT");
        registerCountry("PUERTO RICO", "PR");
        registerCountry("QATAR", "QA");
        registerCountry("REUNION", "RE");
        registerCountry("ROMANIA", "RO");
        registerCountry("RUSSIAN FEDERATION", "RU");
        registerCountry("RWANDA", "RW");
        registerCountry("SAINT HELENA", "SH");
        registerCountry("SAINT KITTS AND NEVIS", "KN");
        registerCountry("SAINT LUCIA", "LC");
        registerCountry("SAINT PIERRE AND MIQUELON", "PM");
        registerCountry("SAINT VINCENT AND THE GRENADINES", "VC");
        registerCountry("SAMOA", "WS");
        registerCountry("SAN MARINO", "SM");
        registerCountry("SAO TOME AND PRINCIPE", "ST");
        registerCountry("SAUDI ARABIA", "SA");
        registerCountry("SENEGAL", "SN");
        registerCountry("SERBIA AND MONTENEGRO", "CS");
        registerCountry("SEYCHELLES", "SC");
        registerCountry("SIERRA LEONE", "SL");
        registerCountry("SINGAPORE", "SG");
        registerCountry("SLOVAKIA", "SK");
        registerCountry("SLOVENIA", "SI");
        registerCountry("SOLOMON ISLANDS", "SB");
        registerCountry("SOMALIA", "SO");
        registerCountry("SOUTH AFRICA", "ZA");
        registerCountry("SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS", "GS");
        registerCountry("SPAIN", "ES");
        registerCountry("SRI LANKA", "LK");
        registerCountry("SUDAN", "SD");
        registerCountry("SURINAME", "SR");
        registerCountry("SVALBARD AND JAN MAYEN ISLANDS", "SJ");
        registerCountry("SWAZILAND", "SZ");
        registerCountry("SWEDEN", "SE");
        registerCountry("SWITZERLAND", "CH");
        registerCountry("SYRIAN ARAB REPUBLIC", "SY");
        registerCountry("TAIWAN", "TW");
        registerCountry("TAJIKISTAN", "TJ");
        registerCountry("TANZANIA, UNITED REPUBLIC OF", "TZ");
        registerCountry("THAILAND", "TH");
        registerCountry("TIMOR-LESTE", "TL");
        registerCountry("TOGO", "TG");
        registerCountry("TOKELAU", "TK");
        registerCountry("TONGA", "TO");
        registerCountry("TRINIDAD AND TOBAGO", "TT");
        registerCountry("TUNISIA", "TN");
        registerCountry("TURKEY", "TR");
        registerCountry("TURKMENISTAN", "TM");
        registerCountry("TURKS AND CAICOS ISLANDS", "TC");
        registerCountry("TUVALU", "TV");
        registerCountry("UGANDA", "UG");
        registerCountry("UKRAINE", "UA");
        registerCountry("UNITED ARAB EMIRATES", "AE");
        registerCountry("UNITED KINGDOM", "GB");
        registerCountry("UNITED STATES", "US");
        registerCountry("UNITED STATES MINOR OUTLYING ISLANDS", "UM");
        registerCountry("URUGUAY", "UY");
        registerCountry("UZBEKISTAN", "UZ");
        registerCountry("VANUATU", "VU");
        registerCountry("VATICAN CITY STATE (HOLY SEE)", "VA");
        registerCountry("VENEZUELA", "VE");
        registerCountry("VIET NAM", "VN");
        registerCountry("VIRGIN ISLANDS (BRITISH)", "VG");
        registerCountry("VIRGIN ISLANDS (U.S.)", "VI");
        registerCountry("WALLIS AND FUTUNA ISLANDS", "WF");
        registerCountry("WESTERN SAHARA", "EH");
        registerCountry("YEMEN", "YE");
        registerCountry("ZAMBIA", "ZM");
        registerCountry("ZIMBABWE", "ZW");
    }

    /**
     * Prefers the first formatted address line and falls back to the thoroughfare. Returns null
     * when the Address has neither.
     */
    private static String streetLine(Address address) {
        String s = address.getAddressLine(0);
        if (s == null) {
            s = address.getThoroughfare();
        }
        return s;
    }

    private static String cityName(Address address) {
        String s = address.getLocality();
        return s;
    }

    /**
     * Uses the state-level area and falls back to the next level down when the Address lacks one.
     */
    private static String regionName(Address address) {
        String s = address.getAdminArea();
        if (s == null) {
            s = address.getSubAdminArea();
        }
        return s;
    }

    private static String countryName(Address address) {
        String s = address.getCountryName();
        return s;
    }

    /**
     * The venue's nested "location" object holds the address data. The street address, lat, lng
     * and the venue id are read with get* calls, which throw JSONException when the key is absent,
     * so a venue without a street address cannot be converted. The other fields use optString,
     * which yields an empty string instead of throwing.
     */
    public static CustomPlace fromFoursquare(JSONObject venue) throws JSONException {
        JSONObject jobjLocation = venue.getJSONObject("location");
        CustomPlace place = new CustomPlace();
        // The vicinity is the street followed by the city, so "1 Main St" and "Springfield" give
        // "1 Main St, Springfield". A missing city leaves a trailing ", ".
        place.setVicinity(jobjLocation.getString("address")+", "+jobjLocation.optString("city"));
        place.setLongitude(jobjLocation.getDouble("lng"));
        place.setLatitude(jobjLocation.getDouble("lat"));
        place.setName(venue.optString("name"));
        place.setPlaceName(place.getName());
        place.setUrl(venue.optString("url"));
        place.setPlaceWebSite(venue.optString("url"));
        place.setState(jobjLocation.optString("state"));
        place.setCity(jobjLocation.optString("city"));
        place.setCountry(jobjLocation.optString("country"));
        place.setZipCode(jobjLocation.optString("postalCode"));
        // The prefix marks the value as a venue id so extractFoursquareId can strip it off later.
        // The same value also fills the reference field on the next line.
        place.setGoogleId("FOURSQUARE_"+venue.getString("id")); //no google id, but use same field
        place.setGoogleReference(place.getGoogleId());
        place.setStreet(jobjLocation.getString("address"));
        // Country names are matched upper-cased with Locale.US, so "Canada" becomes "CANADA" and
        // maps to "CA". A name not in the table leaves the ISO code unset.
        if (place.hasCountry() && nameToCode.containsKey(place.getCountry().toUpperCase(Locale.US))) {
            String cc = (String)nameToCode.get(place.getCountry().toUpperCase(Locale.US));
            place.setIsoCountryCode(cc);
        }

        // CuisineManager maps the venue's category array to a cuisine. A null result leaves both
        // cuisine fields unset.
        Cuisine cuisine = CuisineManager.getCuisineCategory(venue.optJSONArray("categories"));
        if(cuisine != null) {
            place.setCuisineId(cuisine.id);
            place.setCuisineName(cuisine.name);
        }
        // Runs after every address field is set, because the formatted address is built from those
        // fields.
        buildDisplayAddress(place);
        return place;
    }

    /**
     * Returns the text after the first "FOURSQUARE_" marker, so "FOURSQUARE_4b5c" gives "4b5c". A
     * null input or an id without the marker gives null.
     */
    public static String extractFoursquareId(String googlePrefixedId) {
        if (googlePrefixedId != null) {
            int start  = googlePrefixedId.indexOf("FOURSQUARE_");
            if (start>= 0 && start < googlePrefixedId.length())
                return googlePrefixedId.substring(start+"FOURSQUARE_".length());
        }
        return null;
    }

    /**
     * Builds up to three lines: the street; the city, with the state appended only for US places;
     * and the country followed by the zip code. Example: street "1 Main St", city "Springfield",
     * state "IL", code "US", country "United States" and zip "62701" give "1 Main St\nSpringfield,
     * IL\nUnited States, 62701". The same place with code "CA" has no ", IL".
     */
    private static void buildDisplayAddress(CustomPlace place) {
        StringBuilder line1 = new StringBuilder();
        StringBuilder line2 = new StringBuilder();
        StringBuilder line3 = new StringBuilder();

        if (place.hasStreet()) {
            line1.append(place.getStreet());
        }

        if (place.hasCity()) {
            line2.append(place.getCity());
        }

        // The state joins line two only when the ISO code is "US". hasIsoCountryCode is checked
        // before the equals call.
        if (place.hasState() && place.hasIsoCountryCode() && place.getIsoCountryCode().equals("US")) {
            if (line2.length() > 0) {
                line2.append(", ");
            }
            line2.append(place.getState());
        }

        if (place.hasCountry()) {
            line3.append(place.getCountry());
        }

        if (place.hasZipCode()) {
            if (line3.length() > 0) {
                line3.append(", ");
            }
            line3.append(place.getZipCode());
        }

        // Starts from line one and adds each later non-empty line. A newline goes in only when
        // something precedes the line, so the result never starts with a newline or has two in a
        // row. trim then removes whitespace left at the ends by the fields.
        StringBuilder s = new StringBuilder(line1);
        if (line2.length() > 0) {
            if (line1.length() > 0) {
                s.append("\n");
            }
            s.append(line2);
        }

        if (line3.length() > 0) {
            if (line1.length() > 0 || line2.length() > 0) {
                s.append("\n");
            }
            s.append(line3);
        }
        place.setFormattedAddress(s.toString().trim());
    }

    /**
     * Lower-cases the text with Locale.US, splits it on each whitespace character and upper-cases
     * the first letter of each word. "VIET NAM" gives "Viet Nam". Punctuation stays in place, so
     * "CONGO, Republic of" gives "Congo, Republic Of".
     */
    private static String toTitleCase(String s) {
        s = s.toLowerCase(Locale.US);
        StringBuilder out = new StringBuilder(s.length());
        String [] parts = s.split("\\s");
        for (int i=0;i<parts.length; ++i) {
            if (i>0) out.append(" ");
            out.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        return out.toString();
    }

    /**
     * Returns null for a null object. Otherwise every field is read with opt* calls, so missing
     * keys do not throw. The address parts come from the address_components array, indexed by
     * type.
     */
    public static CustomPlace fromGooglePlace(JSONObject gPlace) {
        if (gPlace == null) {
            Log.e("AddressUtil", "Can't get place from google place because it is null");
            return null;
        }

        CustomPlace place = new CustomPlace();
        place.setVicinity(gPlace.optString("vicinity"));
        JSONObject geometry = gPlace.optJSONObject("geometry");
        if (geometry != null) {
            JSONObject location = geometry.optJSONObject("location");
            // Each coordinate is set only when its key exists; otherwise the place keeps its
            // default value.
            if (location != null && location.has("lat")) {
                place.setLatitude(location.optDouble("lat"));
            }
            if (location != null && location.has("lng")) {
                place.setLongitude(location.optDouble("lng"));
            }

            setRadiusFromViewport(place,geometry);
        }

        place.setGoogleReference(gPlace.optString("reference"));
        place.setName(gPlace.optString("name"));
        place.setUrl(gPlace.optString("url"));
        place.setPlaceWebSite(gPlace.optString("website"));
        place.setGoogleId(gPlace.optString("id"));
        // Each component type maps to a Pair of (long_name, short_name).
        Map byType = indexComponentsByType(gPlace.optJSONArray("address_components"));
        // A street is built only when a route exists. The street number and a space go in front
        // when present, so "1600" and "Amphitheatre Parkway" give "1600 Amphitheatre Parkway".
        // Long names are preferred over short ones here and for state, city and zip.
        if (byType.containsKey("route")) {
            String num = "";
            if (byType.containsKey("street_number")) {
                Pair p = (Pair)byType.get("street_number");
                num = (p.first != null ? (String)p.first : (String)p.second) + " " ;
            }
            Pair route = (Pair)byType.get("route");
            place.setStreet(num+
                    (route.first != null ? (String)route.first : (String)route.second));
        }
        if (byType.containsKey("administrative_area_level_1")) {
            Pair state = (Pair)byType.get("administrative_area_level_1");
            place.setState(state.first != null ? (String)state.first : (String)state.second);
        }
        // For the country the short name, which is the two-letter code, is preferred. It becomes
        // the ISO code and, if registered, is turned into a title-cased name, so "FR" gives
        // "France". An unregistered code leaves the country name unset.
        if (byType.containsKey("country")) {
            Pair c = (Pair)byType.get("country");
            String cname = c.second != null ? (String)c.second : (String)c.first;
            place.setIsoCountryCode(cname);
            if (cname != null && codeToName.containsKey(cname)) {
                place.setCountry(toTitleCase((String)codeToName.get(cname)));
            }
        }
        if (byType.containsKey("locality")) {
            Pair loc = (Pair)byType.get("locality");
            place.setCity(loc.first != null ? (String)loc.first : (String)loc.second);
        }
        if (byType.containsKey("postal_code")) {
            Pair loc = (Pair)byType.get("postal_code");
            place.setZipCode(loc.first != null ? (String)loc.first : (String)loc.second);
        }
        // Runs last so the formatted address sees the state and the ISO code together for the US
        // check.
        buildDisplayAddress(place);
        return place;
    }

    // Uses a fifth of the viewport diagonal as the place's accuracy radius.
    private static void setRadiusFromViewport(CustomPlace place, JSONObject geometry) {
        // Any failure while reading the viewport is logged and leaves accuracy unset; the rest of
        // the place conversion still completes.
        try {
            JSONObject viewport = geometry.optJSONObject("viewport");
            if (viewport != null) {
                JSONObject northEast = viewport.optJSONObject("northeast");
                JSONObject southWest = viewport.optJSONObject("southwest");
                if (northEast != null && northEast.has("lat") && northEast.has("lng")
                        && southWest != null && southWest.has("lat") && southWest.has("lng")) {
                    float [] results = new float[1];
                    Location.distanceBetween(southWest.optDouble("lat"), southWest.optDouble("lng"),
                            northEast.optDouble("lat"), northEast.optDouble("lng"), results);
                    // distanceBetween writes the distance in meters between the south-west and
                    // north-east corners into results[0]. A 1500 m diagonal gives an accuracy of
                    // 300.
                    place.setAccuracy(results[0]/5);
                }
            }
        }
        catch (Exception e) {
            Log.e("AddressUtil","Error getting radius from " + geometry + ":"+e);
        }
    }

    /**
     * Returns an empty map for a null array. A component that lists several types is stored under
     * each of them, and when two components share a type the later one wins. Scanning stops at the
     * first entry that is not an object or has no types array, so components after it are not
     * indexed.
     */
    private static Map indexComponentsByType(JSONArray components) {
        Map byType = new HashMap();
        if (components == null) {
            return byType;
        }
        for (int ck =0; ck < components.length(); ck++) {
            JSONObject component = components.optJSONObject(ck);
            if (component == null) {
                break;
            }
            JSONArray types = component.optJSONArray("types");
            if (types == null) {
                break;
            }
            for (int k=0; k < types.length();k++) {
                String type = types.optString(k);
                if (type != null) {
                    byType.put(type, new Pair(component.optString("long_name"), component.optString("short_name")));
                }
            }
        }
        return byType;
    }

    public static Address toAddress(CustomPlace place) {
        Address address = new Address(Locale.getDefault());
        if (place.getCity() != null) {
            address.setLocality(place.getCity());
        }

        if (place.getCountry() != null) {
            address.setCountryName(place.getCountry());
        }

        if (place.getIsoCountryCode() != null) {
            address.setCountryCode(place.getIsoCountryCode());
        }

        if (place.hasLatitude()) {
            address.setLatitude(place.getLatitude());
        }

        if (place.hasLongitude()) {
            address.setLongitude(place.getLongitude());
        }

        if (place.getState() != null) {
            address.setAdminArea(place.getState());
        }

        if (place.getStreet() != null) {
            address.setAddressLine(0, place.getStreet());
        }

        if (place.getZipCode() != null) {
            address.setPostalCode(place.getZipCode());
        }
        return address;
    }

    /**
     * A null address, or one without a latitude or longitude, leaves the place untouched. Otherwise zip,
     * street, city, state and country are overwritten, with null where the Address has no value.
     */
    public static void fillFromAddress(CustomPlace place, Address address) {
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            place.setLatitude(address.getLatitude());
            place.setLongitude(address.getLongitude());

            place.setLatitude(address.getLatitude());
            place.setLongitude(address.getLongitude());
            place.setZipCode(address.getPostalCode());

            place.setStreet(streetLine(address));

            place.setCity(cityName(address));

            place.setState(regionName(address));
            place.setCountry(countryName(address));

            // The ISO code comes from the upper-cased country name, and a name not in nameToCode
            // sets the code to null. That code drives the US state check in buildDisplayAddress.
            if (place.hasCountry()) {
                place.setIsoCountryCode((String)nameToCode.get(place.getCountry().toUpperCase()));
            }
            buildDisplayAddress(place);

        }
    }

    /**
     * Always returns a new place. With a null address, or one without coordinates, fillFromAddress
     * sets no fields.
     */
    public static CustomPlace fromAddress(Address address) {
        CustomPlace place = new CustomPlace();
        fillFromAddress(place, address);
        return place;
    }

    /**
     * Returns false and changes nothing when either argument is null or the place lacks a
     * coordinate. Otherwise it creates note attributes if the meal has none, copies the
     * coordinates onto them and stores the whole place as the meal's metadata.
     */
    public static boolean attachLocation(Meal cur, CustomPlace place) {
        if (cur == null || place == null || !place.hasLatitude() || !place.hasLongitude())
            return false;

        if (!cur.hasAttributes()) {
            cur.setAttributes(new NoteAttributes());
        }
        cur.getAttributes().setLatitude(place.getLatitude());
        cur.getAttributes().setLongitude(place.getLongitude());
        cur.setMetadata(place);
        return true;
    }

    /**
     * Returns an empty string for a null address or one without a latitude. Otherwise it joins
     * street, city, region and country into one comma-separated line, with the same fallbacks
     * fillFromAddress uses.
     */
    public static String formatAddress(Address lastMobileAddress) {
        String address = "";
        if (lastMobileAddress != null && lastMobileAddress.hasLatitude() && lastMobileAddress.hasLatitude()) {
            return joinAddressParts(streetLine(lastMobileAddress), cityName(lastMobileAddress), regionName(lastMobileAddress), countryName(lastMobileAddress));
        }
        return address;

    }

    /**
     * Joins the place's stored fields directly. A null place gives an empty string.
     */
    public static String formatPlace(CustomPlace lastPlace) {
        return (lastPlace != null) ? joinAddressParts(lastPlace.getStreet(), lastPlace.getCity(),
                lastPlace.getState(), lastPlace.getCountry()) : "";
    }

    /**
     * Skips null parts and puts ", " only between parts. For example, a null street, city "Paris",
     * null state and country "France" give "Paris, France".
     */
    private static String joinAddressParts(final String street, final String city,
            final String state, final String country) {
        StringBuilder address = new StringBuilder();
        if (street != null) {
            address.append(street);
        }
        if (city != null) {
            appendSeparator(address);
            address.append(city);
        }
        if (state != null) {
            appendSeparator(address);
            address.append(state);
        }
        if (country != null) {
            appendSeparator(address);
            address.append(country);
        }
        return address.toString();
    }

    private static void appendSeparator(StringBuilder address) {
        if (address.length() > 0)
            address.append(", ");
    }

    /**
     * Stores the pair in both directions so that each map is the inverse of the other for
     * registered entries.
     */
    private static void registerCountry(String name, String code) {
        nameToCode.put(name, code);
        codeToName.put(code, name);
    }
}
