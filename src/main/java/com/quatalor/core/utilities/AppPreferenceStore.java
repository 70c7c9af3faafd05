/*
 * Wraps one SharedPreferences instance, given directly or the context's default one, as typed
 * getters and setters for app flags, stored strings, a set of namespace/profile-path JSON pairs
 * and per-namespace array-index choices. Array choices use three key families: an explicit index
 * per namespace and translated path, a JSON map of index weights per translated namespace, and a
 * JSON repeat counter per translated namespace. getArrayIndex reads the explicit index and falls
 * back to the heaviest weight. setSelectedArrayIndex and addWeightToArraySelection write them, and
 * resetWeightedArraySelection drops weights and counters together. Most public methods return a
 * fixed default and write nothing when the preferences field is null.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quatalor.core.ErrorReportHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceStore {

	/**
	 * Uses the given preferences as they are; a null argument leaves mPreferences null, and the
	 * null-checked methods then return their defaults.
	 */
	public AppPreferenceStore(SharedPreferences sharedPrefs) {

		mPreferences = sharedPrefs;
	}

	/**
	 * Binds to the default shared preferences of the given context, so this store shares its file
	 * with any other reader of that default file.
	 */
	public AppPreferenceStore(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Set once in a constructor and never reassigned; every read and write in this class goes
	 * through it.
	 */
	private final SharedPreferences mPreferences;

	private static final String F_LANG_SPEC_SCHEMA_DOWNLOADED = "F_LANG_SPEC_SCHEMA_DOWNLOADED";

	private static final String F_INITIAL_DATA = "F_INITIAL_DATA";
	private static final String F_AUTOFILL_SERVICE_ENABLED = "F_AUTOFILL_SERVICE_ENABLED";

	private static final String F_CREATED_DEFAULT_PIN = "F_CREATED_DEFAULT_PIN";

	private static final String F_EMPTY_FIELDS_NOTIFY = "F_EMPTY_FIELDS_NOTIFY";

	private static final String F_USE_GENERATED_PIN = "F_USE_GENERATED_PIN";

	private static final String F_HAS_PASSCODE = "F_HAS_PASSCODE";

	private static final String F_CAPTURE_PASSWORD = "F_CAPTURE_PASSWORD";

	private static final String F_SHOW_PASSWORD_PROMPT = "F_SHOW_PASSWORD_PROMPT";

	private static final String F_CAPTURE_CREDIT_CARD = "F_CAPTURE_CREDIT_CARD";

	private static final String F_SHOW_CREDIT_CARD_PROMPT = "F_SHOW_CREDIT_CARD_PROMPT";

	private static final String F_PROF_IMAGE_PATH = "F_PROF_IMAGE_PATH";

	private static final String F_HAS_COMPLETED_SIGNUP = "F_HAS_COMPLETED_SIGNUP";

	private static final String F_FEEDBACK_FORM = "F_FEEDBACK_FORM";

	private static final String F_LAST_MAPPING_REQUEST_META = "F_LAST_MAPPING_REQUEST_META";

	/**
	 * Prefix of explicit array-index keys, completed as namespace, an underscore and the
	 * translated path; it is also the start of the two prefixes below, and
	 * resetWeightedArraySelection tests only those longer prefixes.
	 */
	private static final String F_ARRAY_PRESELECTION_INDEX = "ArrayIndex_";

	/**
	 * Prefix of per-namespace weight keys; an extra underscore goes before the namespace, so
	 * namespace addr gives ArrayIndex_Weight__addr, holding a JSON object of index strings to
	 * weights such as {"0":2,"1":5}.
	 */
	private static final String F_ARRAY_PRESELECTION_WEIGHT = "ArrayIndex_Weight_";

	/**
	 * Prefix of per-namespace repeat-counter keys (ArrayIndex_Last_Used_ plus namespace), each
	 * holding a JSON object with one index and how many times in a row it was weighted.
	 */
	private static final String F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT = "ArrayIndex_Last_Used";

	/**
	 * Key of a string set whose entries are single-pair JSON texts {namespace: profilePath}, added
	 * and removed by exact string match.
	 */
	private static final String F_LAST_CREATED_ARRAYS = "F_LAST_CREATED_ARRAYS";
	
	private static final String F_HAS_CREDIT_CARD_SECURITY_PROMPT = "F_HAS_CREDIT_CARD_SECURITY_PROMPT";

	private static final String F_NUMBER_OF_FORMS_FILLED = "F_NUMBER_OF_FORMS_FILLED";

	/**
	 * Key of a string set of serialized entries; set semantics keep a duplicate entry from being
	 * stored twice.
	 */
	private static final String F_USER_DATA_IMPORT_LOGGED_EVENTS = "F_USER_DATA_IMPORT_LOGGED_EVENTS";

	/**
	 * Updates the repeat counter for oldIndex and returns true when it reaches three uses in a
	 * row, restarting it at 1; addWeightToArraySelection then discards the namespace's weights.
	 * Trace with index 2: no entry stores {"2":1}, false; next call stores {"2":2}, false; the
	 * third computes 3, stores {"2":1} and returns true. A different index replaces the object, so
	 * index 5 after {"2":2} stores {"5":1}. A null namespace writes nothing and returns false.
	 */
	private boolean clearExistingArrayWeight(String middlewareNamespace, int oldIndex) {

		boolean shouldRemoveWeightKey = false;

		if (middlewareNamespace != null) {

			StringBuilder keyWithCount = new StringBuilder(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT);
			keyWithCount.append("_" + middlewareNamespace);

			int countValue = 1;
			String result = null;
			result = mPreferences.getString(keyWithCount.toString(), null);

			if (result != null) {
				JSONObject weightJSONObj;

				try {

					weightJSONObj = new JSONObject(result);

					if (weightJSONObj.has(Integer.toString(oldIndex))) {
						countValue = countValue + weightJSONObj.getInt(Integer.toString(oldIndex));
						if (countValue >= 3) {
							shouldRemoveWeightKey = true;
							countValue = 1;
						}

					} else {

						// Not found old Value. add new entry.
						weightJSONObj = new JSONObject();
					}

					weightJSONObj.put(Integer.toString(oldIndex), countValue);
					result = weightJSONObj.toString();

				} catch (JSONException e) {
					// result still holds the original stored text here, so the write below stores
					// it back unchanged.
					ErrorReportHandler.reportException(e);
					e.printStackTrace();
				}

			} else {

				// First use for this namespace: the counter starts at 1.
				Map<String, Integer> weights = new HashMap<String, Integer>();
				weights.put(Integer.toString(oldIndex), 1);
				result = new JSONObject(weights).toString();
			}

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(keyWithCount.toString(), result);

			editor.apply();

		}

		return shouldRemoveWeightKey;
	}

	/**
	 * Picks the index with the highest weight from the namespace's weight map, or -1 when no map
	 * is stored or it is empty. The first entry is always taken and later ones replace it only
	 * with a strictly greater weight, so ties keep whichever the iterator yields first;
	 * {"0":2,"3":5,"4":5} yields 3 if 3 is visited before 4. A JSON error returns whatever was
	 * selected before it, -1 if nothing.
	 */
	private int getWeightedArrayIndex(String middlewareNamespace) {

		int selectedIndex = -1;
		int highWeight = 0;

		StringBuilder keyWeight = new StringBuilder(F_ARRAY_PRESELECTION_WEIGHT);
		// Same key shape as addWeightToArraySelection builds: the weight prefix, an underscore,
		// then the namespace.
		keyWeight.append("_" + middlewareNamespace);

		String result = null;
		result = mPreferences.getString(keyWeight.toString(), null);

		if (result != null) {

			JSONObject weightJSON;
			try {
				weightJSON = new JSONObject(result);
				Iterator<String> iterator = weightJSON.keys();

				int weight;
				while (iterator.hasNext()) {

					String key = iterator.next();
					weight = weightJSON.getInt(key);

					if (highWeight == 0 || weight > highWeight) {
						selectedIndex = Integer.valueOf(key);
						highWeight = weight;
					}
				}

			} catch (JSONException e) {
				ErrorReportHandler.reportException(e);
				e.printStackTrace();
			}

		}

		return selectedIndex;
	}

	/**
	 * Adds the pair as the JSON text {namespace: profilePath} to a copy of the created-arrays set
	 * and writes the whole set back; an identical pair already present is not duplicated. A
	 * JSONException from building the pair propagates before anything is written.
	 */
	public void addProfilePathPreferenceForNamespace(String namespace, String profilePath) throws JSONException {
		
		if (mPreferences != null) {
		Set<String> createdArrays = getListCreatedArrays();

			if (createdArrays == null) {
				
				createdArrays = new HashSet<String>();
			} else {
				// Copy, since the set returned by SharedPreferences must not be modified
				createdArrays = new HashSet<String>(createdArrays);
			}
			
			JSONObject namespacePair = new JSONObject();
			namespacePair.put(namespace, profilePath);
			
			createdArrays.add(namespacePair.toString());

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
			editor.apply();
		}
	}

	/**
	 * Adds one entry to the logged set, starting from an empty set when none is stored, and writes
	 * it with commit, which blocks until stored.
	 */
	public void addUserDataImportLoggedDataTypes(String serialized) {

		// Copy, since the set returned by SharedPreferences must not be modified
		Set<String> updatedSet = new HashSet<String>(mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>()));
		updatedSet.add(serialized);

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, updatedSet);

		editor.commit();
	}

	/**
	 * Raises the weight of index in the namespace's weight map by 1, translating the namespace
	 * first unless the flag says it already is translated. The repeat counter is updated first: on
	 * a third use in a row the stored map is not read and is overwritten with {index: 1}. With map
	 * {"1":4,"2":1}, weighting 2 normally gives {"1":4,"2":2}, but on its third use in a row gives
	 * {"2":1}.
	 */
	public void addWeightToArraySelection(String namespace, int index, boolean isMiddlewareNamespace) {

		StringBuilder keyWeight = new StringBuilder(F_ARRAY_PRESELECTION_WEIGHT);

		if (isMiddlewareNamespace == false) {
			namespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
		}

		keyWeight.append("_" + namespace);

		int weightValue = 1;
		// Must run before the read below, since its result decides whether the existing map is
		// kept.
		boolean shouldRemoveIndexKey = clearExistingArrayWeight(namespace, index);

		String result = null;
		if (shouldRemoveIndexKey == false) {
			result = mPreferences.getString(keyWeight.toString(), null);
		}

		if (result != null) {

			JSONObject weightJSON;
			try {
				weightJSON = new JSONObject(result);

				// Existing weight found.
				// Increment weight.

				if (weightJSON.has(Integer.toString(index))) {
					weightValue = weightValue + weightJSON.getInt(Integer.toString(index));
				}

				weightJSON.put(Integer.toString(index), weightValue);
				result = weightJSON.toString();

			} catch (JSONException e) {
				// On a JSON error result is still the stored text, so it is written back
				// unchanged.
				ErrorReportHandler.reportException(e);
				e.printStackTrace();
			}

		} else {

			// Add new weight.
			Map<String, Integer> weights = new HashMap<String, Integer>();
			weights.put(Integer.toString(index), 1);
			result = new JSONObject(weights).toString();
		}

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(keyWeight.toString(), result);

		editor.apply();

	}

	/**
	 * Removes every key in this preference file, not only the ones named in this class.
	 */
	public void clearPreferences() {

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.clear();
		editor.apply();
	}

	public void creditcardSecurityPrompt(boolean showPrompt) {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_HAS_CREDIT_CARD_SECURITY_PROMPT, showPrompt);
			editor.apply();
		}
	}

	public void doNotCaptureCreditCardValue() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_CAPTURE_CREDIT_CARD, false);
			editor.apply();
		}
	}

	public void doNotCapturePasswordValue() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_CAPTURE_PASSWORD, false);
			editor.apply();
		}
	}

	public void doNotShowCreditCardPromptAgain() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_SHOW_CREDIT_CARD_PROMPT, false);
			editor.apply();
		}
	}

	public void doNotShowPasswordPromptAgain() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_SHOW_PASSWORD_PROMPT, false);
			editor.apply();
		}
	}

	/**
	 * The key is the index prefix plus namespace, an underscore and the translated path: namespace
	 * addr with translated path home gives ArrayIndex_addr_home. A stored index wins; -1, whether
	 * absent or stored, falls back to the heaviest weight for the translated path, and -1 is
	 * returned when neither exists.
	 */
	public int getArrayIndex(String namespace, String path) {

		StringBuilder key = new StringBuilder(F_ARRAY_PRESELECTION_INDEX);
		String middlewareNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(path);
		key.append(namespace + "_" + middlewareNamespace);

		int selectedIndex = mPreferences.getInt(key.toString(), -1);

		if (selectedIndex == -1) {
			selectedIndex = getWeightedArrayIndex(middlewareNamespace);
		}

		Log.d("Mapping Request", "array_score selected index: getting index for " + key.toString() + selectedIndex + " | "
				+ namespace + "|" + middlewareNamespace);

		return selectedIndex;
	}

	public int getCountOfFormsFilled() {

		int count = 0;
		if (mPreferences != null) {
			count = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
		}

		return count;
	}

	/**
	 * Returns the set held by SharedPreferences, or null when none is stored; the add and remove
	 * methods here copy it before changing it.
	 */
	public Set<String> getListCreatedArrays() {

		Set<String> result = null;
		if (mPreferences != null) {
			result = mPreferences.getStringSet(F_LAST_CREATED_ARRAYS, null);
		}

		return result;
	}

	public String getMappingRequestMetaData() {

		String retVal = null;

		if (mPreferences != null) {

			retVal = mPreferences.getString(F_LAST_MAPPING_REQUEST_META, null);
		}
		return retVal;
	}

	public String getProfileImagePath() {

		String retVal = null;

		if (mPreferences != null) {

			retVal = mPreferences.getString(F_PROF_IMAGE_PATH, null);
		}
		return retVal;
	}

	public String getSchemaLanguage() {

		String retVal = null;

		if (mPreferences != null) {

			retVal = mPreferences.getString(F_LANG_SPEC_SCHEMA_DOWNLOADED, null);
		}
		return retVal;
	}

	public String getSignedUpData() {

		String retVal = null;

		if (mPreferences != null) {

			retVal = mPreferences.getString(F_INITIAL_DATA, null);
		}
		return retVal;
	}

	public Set<String> getUserDataImportLoggedDataTypes() {

		// Returns the stored set itself, or a new empty set when none is stored.
		return mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>());
	}

	public boolean hasPinSetup() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_HAS_PASSCODE, false);
		}
		return false;
	}

	/**
	 * Read-modify-write: an absent counter reads as 0, so the first call stores 1; at
	 * Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
	 */
	public void incrementFormsFilled() {

		if (mPreferences != null) {
			int formsFilled = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(F_NUMBER_OF_FORMS_FILLED, (formsFilled + 1));
			editor.apply();
		}
	}

	/**
	 * A missing flag counts as on.
	 */
	public boolean isCreditCardPromptOn() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_HAS_CREDIT_CARD_SECURITY_PROMPT, true);
		}
		return true;
	}

	/**
	 * An absent key reads as false, but with no preferences at all this returns true;
	 * isGeneratedPin below behaves the same way.
	 */
	public boolean isDefaultPin() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_CREATED_DEFAULT_PIN, false);
		}
		return true;
	}

	public boolean isEmptyFieldsNotify() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_EMPTY_FIELDS_NOTIFY, true);
		}
		return true;
	}

	public boolean isGeneratedPin() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_USE_GENERATED_PIN, false);
		}
		return true;
	}

	public boolean isSignUpCompleted() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_HAS_COMPLETED_SIGNUP, false);
		}
		return false;
	}

	public void markSignUpCompleted(boolean flag) {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_HAS_COMPLETED_SIGNUP, flag);
			editor.apply();
		}
	}
	
	/**
	 * Removes the pair by rebuilding the same single-key JSON text the add method stored; the set
	 * is written back even when nothing matched, and a missing set is stored as empty.
	 */
	public void removeNamespaceForProfilePath(String namespace, String profilePath) throws JSONException {
		
		if (mPreferences != null) {
			Set<String> currentSet = getListCreatedArrays();
			
			if (currentSet == null) {
				currentSet = new HashSet<String>();
			} else {
				// Copy, since the set returned by SharedPreferences must not be modified
				currentSet = new HashSet<String>(currentSet);
			}
			
			JSONObject namespacePair = new JSONObject();
			namespacePair.put(namespace, profilePath);
			
			if (currentSet.contains(namespacePair.toString())) {
				
				currentSet.remove(namespacePair.toString());
			}
			

			SharedPreferences.Editor preferenceEditor = mPreferences.edit();
			preferenceEditor.putStringSet(F_LAST_CREATED_ARRAYS, currentSet);
			preferenceEditor.apply();
			
		}
	}

	public void removeProfileImagePath() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(F_PROF_IMAGE_PATH);
			editor.apply();
		}
	}

	/**
	 * Removes only the explicit index key built as in getArrayIndex; the weights stay, so
	 * getArrayIndex then falls back to them. A null namespace does nothing.
	 */
	public void removeSelectedIndex(String namespace, String path) {

		if (namespace != null) {

			StringBuilder key = new StringBuilder(F_ARRAY_PRESELECTION_INDEX);
			String middlewareNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(path);
			key.append(namespace + "_" + middlewareNamespace);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(key.toString());
			editor.apply();
		}
	}

	/**
	 * Clears the capture and prompt flags so their getters return their defaults again, and drops
	 * all array weights and repeat counters; resetWeightedArraySelection uses its own editor and
	 * applies before this one, on separate keys.
	 */
	public void resetCaptureValuesPreferences() {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(F_CAPTURE_PASSWORD);
			editor.remove(F_SHOW_PASSWORD_PROMPT);
			editor.remove(F_CAPTURE_CREDIT_CARD);
			editor.remove(F_SHOW_CREDIT_CARD_PROMPT);
			resetWeightedArraySelection();
			editor.apply();
		}
	}

	/**
	 * Removes, in one editor, all keys under the weight or repeat-counter prefixes; an explicit
	 * index key matches neither unless its namespace part starts with Weight_ or Last_Used.
	 */
	public void resetWeightedArraySelection() {

		Set<String> keys = mPreferences.getAll().keySet();

		SharedPreferences.Editor sharedPreferencesEditor = mPreferences.edit();
		for (String key : keys) {

			if (key.startsWith(F_ARRAY_PRESELECTION_WEIGHT) || key.startsWith(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT)) {

				sharedPreferencesEditor.remove(key);
			}
		}

		sharedPreferencesEditor.apply();
	}

	public void setEmptyFieldsNotify(boolean flag) {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_EMPTY_FIELDS_NOTIFY, flag);
			editor.apply();
		}
	}

	public void setFeedbackFormShow(boolean flag) {

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_FEEDBACK_FORM, flag);
			editor.apply();
		}
	}

	/**
	 * Replaces the whole created-arrays set with the given one and commits synchronously.
	 */
	public void setListOfCreatedArrays(HashSet<String> array) {
		if (mPreferences != null) {
			SharedPreferences.Editor preferenceEditor = mPreferences.edit();
			preferenceEditor.putStringSet(F_LAST_CREATED_ARRAYS, array);
			preferenceEditor.commit();
		}
	}

	public void setMappingRequestData(String requestDataString) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(F_LAST_MAPPING_REQUEST_META, requestDataString);
			editor.apply();
		}
	}

	public void setSDKCreatedDefaultPIN(boolean pin) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_CREATED_DEFAULT_PIN, pin);
			editor.commit();
		}
	}

	/**
	 * Stores an explicit index without adding weight; the four-argument overload repeats the null
	 * check and also skips a blank namespace.
	 */
	public void setSelectedArrayIndex(String namespace, String path, int index) {

		if (namespace != null) {
			setSelectedArrayIndex(namespace, path, index, false);
		}
	}

	public void setUseGeneratedPin(boolean pin) {
		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_USE_GENERATED_PIN, pin);
			editor.apply();
		}
	}

	/**
	 * This getter and the three below default to true when the flag is absent and return false
	 * when there are no preferences.
	 */
	public boolean shouldCaptureCreditCardValue() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_CAPTURE_CREDIT_CARD, true);
		}
		return false;
	}

	public boolean shouldCapturePasswordValue() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_CAPTURE_PASSWORD, true);
		}
		return false;
	}

	public boolean shouldShowCreditCardPrompt() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_SHOW_CREDIT_CARD_PROMPT, true);
		}
		return false;
	}

	public boolean shouldShowPasswordPrompt() {

		if (mPreferences != null) {
			return mPreferences.getBoolean(F_SHOW_PASSWORD_PROMPT, true);
		}
		return false;
	}

	public void storePasscodePrefs(boolean storePassCode) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(F_HAS_PASSCODE, storePassCode);
			editor.commit();
		}
	}

	public void storeProfileImagePath(String path) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(F_PROF_IMAGE_PATH, path);
			editor.apply();
		}
	}

	public void storeSchemaLanguage(String language) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(F_LANG_SPEC_SCHEMA_DOWNLOADED, language);
			editor.apply();
		}
	}

	public void storeSignUpData(String inputString) {

		if (mPreferences != null) {

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(F_INITIAL_DATA, inputString);
			editor.apply();
		}
	}

	/**
	 * Stores index under the explicit key for namespace and translated path, skipping a null or
	 * blank namespace, and commits it synchronously before any weight change. When asked, it then
	 * weights the same index under the already translated namespace, passing true so it is not
	 * translated again.
	 */
	public void setSelectedArrayIndex(String namespace, String path, int index, boolean shouldAddWeightToArraySelection) {

		if (namespace != null && !namespace.trim().equals("")) {

			StringBuilder key = new StringBuilder(F_ARRAY_PRESELECTION_INDEX);
			String middlewareNamespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(path);
			key.append(namespace + "_" + middlewareNamespace);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(key.toString(), index);

			editor.commit();

			if (shouldAddWeightToArraySelection) {
				addWeightToArraySelection(middlewareNamespace, index, true);
			}
		}
	}


	/**
	 * Whether the OS had this app's autofill service on when it last looked.
	 */
	public boolean isAutofillServiceEnabled() {
		return mPreferences.getBoolean(F_AUTOFILL_SERVICE_ENABLED, false);
	}

	/**
	 * apply writes to disk in the background, but isAutofillServiceEnabled sees the new value at
	 * once.
	 */
	public void setAutofillServiceEnabled(boolean enabled) {
		mPreferences.edit().putBoolean(F_AUTOFILL_SERVICE_ENABLED, enabled).apply();
	}
}
