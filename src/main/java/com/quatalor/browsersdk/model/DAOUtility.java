/*
 * Static helpers that turn raw form data into schema Element maps. Both removeExtraJSONInfo
 * methods split each packed value string with Element's extract helpers. The first also stores the
 * form key and profile path on the element. removeFieldsNotRequiredInHistory looks each entry up
 * in the schema and keeps only elements marked for history or passwords, putting edited clones
 * into the caller's map. For passwords it stores a nickname read from ProfileStore_ instead of the
 * entry's value.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

public class DAOUtility {

    /**
     * Only array fields are re-pathed, using the index parsed from the entry key; a negative index
     * leaves the path as it is.
     */
    private static void addElementIndex(Map.Entry<String, String> entry, Element element) {
        if(element.isFieldArray()) {
            int index = ProfileManager.extractIndex(entry.getKey());
            if (index >= 0) {
                element.alterPathForArrays(index);
            }
        }
    }

    /**
     * Builds the path of the NickName leaf under the password element's parent and reads it from
     * the profile store. Returns null when the parent is not in the schema or nothing is stored,
     * and the caller then stores null as the value.
     */
    private static String getNickname(Context context, Schema_ schema, HashMap<String, Element> fillrForm, Map.Entry<String, String> entry, Element element) {
        Element parentElement = schema.getElement(element.clone().getParentPathKey());
        if(parentElement != null) {
            // The parent is cloned because getNicknamePath changes the path of the element it
            // receives.
            String nicknamePath = getNicknamePath(entry, parentElement.clone());
            String nickname = ProfileStore_.getInstance_(context).getData(nicknamePath);

            if (nickname != null) {
                return nickname;
            }
        }

        return null;
    }

    /**
     * The index comes from the profile namespace key inside the entry's value; -1 is mapped to 0
     * so the first array slot is used.
     */
    private static String getNicknamePath(Map.Entry<String, String> entry, Element changedPassword) {
        int index = ProfileManager.extractIndex(Element.extractProfileNamespaceKey(entry.getValue()));

        if (index == -1) {
            index = 0;
        }

        if (index >= 0) {
            changedPassword.alterPathForArrays(index);
        }

        Element nicknameElement = Element.findLeafElement(changedPassword, "Passwords.Password.NickName");

        return nicknameElement.getPathKey();
    }

    /**
     * The same Element objects are edited in place and put into the new map, so the input map's
     * elements change as well. A null input gives an empty map.
     */
    public static HashMap<String, Element> removeExtraJSONInfo(HashMap<String, Element> dirtyMap){

        HashMap<String, Element> cleanMap = new HashMap<String, Element>();
        if(dirtyMap !=null) {
            for (Map.Entry<String, Element> dirtyEntry : dirtyMap.entrySet()) {
                Element dirtyElement = dirtyEntry.getValue();
                // Read once before any setter runs, so all three extractions work on the original
                // packed string.
                String dirtyElementValue = dirtyElement.getElementValue();

                dirtyElement.setElementValue(Element.extractFieldValue(dirtyElementValue));
                dirtyElement.setFormKey(Element.extractFormNamepsaceKey(dirtyElementValue));
                dirtyElement.setProfilePath(Element.extractProfileNamespaceKey(dirtyElementValue));
                cleanMap.put(dirtyEntry.getKey(), dirtyElement);
            }
        }
        return cleanMap;
    }

    /**
     * Keys are copied unchanged and only values are stripped; a null input gives an empty map.
     */
    public static HashMap<String, String> removeExtraJSONInfoFromValue(Map<String, String> dirtyValueMap){

        HashMap<String, String> cleanMap = new HashMap<String, String>();
        if(dirtyValueMap != null) {
            for (Map.Entry<String, String> dirtyEntry : dirtyValueMap.entrySet()) {
                String key = dirtyEntry.getKey();
                String dirtyValue = dirtyEntry.getValue();
                String value = Element.extractFieldValue(dirtyValue);
                cleanMap.put(dirtyEntry.getKey(), value);
            }
        }
        return cleanMap;
    }

    public static void removeFieldsNotRequiredInHistory(Context context, Schema_ schema, HashMap<String, Element> fillrForm, Set<Map.Entry<String, String>> data) {
        for(Map.Entry<String, String> entry : data) {

            // The schema lookup uses the formatted key, but the result is stored in fillrForm
            // under the raw entry key, replacing any earlier element with that key.
            Element element = schema.getElement(ProfileManager.getFormattedPathKey(entry.getKey()));

            if(element != null) {
                // Cloned so that setting the value and altering the array path do not change the
                // schema's own element.
                Element changedElement = element.clone();

                if (changedElement.shouldStoreInHistory() || changedElement.isPassword()) {
                    String elementValue = entry.getValue();

                    if(changedElement.isPassword()) {
                        elementValue = getNickname(context, schema, fillrForm, entry, changedElement);
                    }

                    changedElement.setElementValue(elementValue);
                    addElementIndex(entry, changedElement);

                    fillrForm.put(entry.getKey(), changedElement);
                }
            }
        }
    }
}
