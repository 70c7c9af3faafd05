/*
 * Part of the vendor's stand-in server: maps a form's fields to the profile schema's namespaces,
 * naming for each field the leaf whose name matches the field's name, label or autocomplete hint.
 */
package com.quatalor.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Mappings {

    /** The HTML autocomplete hints, by the schema leaf (parent and leaf name) they stand for. */
    private static final Map<String, String> HINTS = Map.ofEntries(
            Map.entry("given-name", "PersonalDetails.FirstName"),
            Map.entry("family-name", "PersonalDetails.LastName"),
            Map.entry("honorific-prefix", "PersonalDetails.Honorific"),
            Map.entry("bday-day", "BirthDate.Day"),
            Map.entry("bday-month", "BirthDate.Month"),
            Map.entry("bday-year", "BirthDate.Year"),
            Map.entry("email", "Email.Address"),
            Map.entry("tel", "CellPhone.Number"),
            Map.entry("tel-country-code", "CellPhone.CountryCode"),
            Map.entry("street-address", "Address.Street"),
            Map.entry("address-line1", "Address.Street"),
            Map.entry("address-level2", "Address.Suburb"),
            Map.entry("address-level1", "Address.State"),
            Map.entry("postal-code", "Address.Postcode"),
            Map.entry("country-name", "Address.Country"),
            Map.entry("cc-name", "CreditCard.NameOnCard"),
            Map.entry("cc-number", "CreditCard.CardNumber"),
            Map.entry("cc-exp", "CreditCard.Expiry"));

    private Mappings() {
    }

    /** {"fields": [{"field", "name", "label", "autocomplete"}]} gives {"fields": [{"field", "param"}]}. */
    public static JSONObject map(JSONObject request) throws JSONException {
        Map<String, String> leaves = leaves();
        JSONArray mapped = new JSONArray();
        JSONArray fields = request.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String param = "ignore";
            for (String key : new String[] {"autocomplete", "name", "label"}) {
                String namespace = namespaceFor(field.optString(key), leaves);
                if (namespace != null) {
                    param = namespace;
                    break;
                }
            }
            mapped.put(new JSONObject().put("field", field.optString("field")).put("param", param).put("params", new JSONArray().put(param))
                    .put("visible", field.optBoolean("visible", true)).put("type", field.optString("type", "text")));
        }
        return new JSONObject().put("fields", mapped);
    }

    /** No field of the answer maps to a namespace. */
    public static boolean allIgnored(JSONObject mapped) throws JSONException {
        JSONArray fields = mapped.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (!"ignore".equals(fields.getJSONObject(i).getString("param"))) {
                return false;
            }
        }
        return true;
    }

    /** The namespace ending in the hint's leaf, else the first leaf named like the text. */
    private static String namespaceFor(String text, Map<String, String> leaves) {
        if (text.isEmpty()) {
            return null;
        }
        String hint = HINTS.get(text.toLowerCase());
        for (Map.Entry<String, String> leaf : leaves.entrySet()) {
            if (hint != null ? leaf.getKey().endsWith(hint) : normalise(leaf.getValue()).equals(normalise(text))) {
                return leaf.getKey();
            }
        }
        return null;
    }

    private static String normalise(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** Each leaf's namespace and name, in schema order. */
    private static Map<String, String> leaves() {
        try (InputStream in = Files.newInputStream(VendorServer.SCHEMA)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Map<String, String> leaves = new LinkedHashMap<>();
            collect(factory.newDocumentBuilder().parse(in).getDocumentElement(), "", leaves);
            return leaves;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean collect(Node node, String path, Map<String, String> leaves) {
        boolean hasElements = false;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element) || "simpleType".equals(child.getLocalName())) {
                continue;
            }
            if ("element".equals(child.getLocalName())) {
                hasElements = true;
                String name = ((Element) child).getAttribute("name");
                String namespace = path.isEmpty() ? name : path + "." + name;
                if (!collect(child, namespace, leaves)) {
                    leaves.put(namespace, name);
                }
            } else if (collect(child, path, leaves)) {
                hasElements = true;
            }
        }
        return hasElements;
    }
}
