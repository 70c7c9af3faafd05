package com.quatalor.core.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.preferences.AppStatusCache;
import net.nordedex.schema.BaseSchema;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

/**
 * Performs the schema v4 migration of the profile's address data to the multiple addresses format
 */
public class SchemaV4Migration {

    protected Map<String, String> replaceMap;
    protected Map<String, Element> fieldMap;
    protected Map<String, Integer> indexMap;

    /**
     * Default constructor
     */
    public SchemaV4Migration () {
    }

    /**
     * Returns whether or not this migration has already been done for the given consumer ID
     * @param context Required to fetch resources
     * @param consumerId Consumer ID for which to check migration status
     * @return true if migration has already been done
     */
    public boolean hasDoneMigrationForLocation(Context context, String consumerId) {
        // A null consumer ID always counts as not migrated, so migrateDataIfNeeded runs the
        // migration again on each call.
        if (consumerId == null)
            return false;

        // The status is stored per consumer ID, under the version followed by the ID.
        return AppStatusCache.schemaMigrationStatus(context, "4.0.0-" + consumerId);
    }

    /**
     * Migrates address data in the Profile to the new multi-address format (including extra addresses)
     * @param profile The ProfileStore object to be migrated
     * @param context Required to fetch resources
     * @return true if the address array element exists and the migration was run
     */
    public boolean migrateData(ProfileStore profile, Context context) {
        BaseSchema schema = Schema_.getInstance_(context);

        Element overallAddressElement = schema.addressRootElement();
        Element arrayAddressElement = new ProfileManager(profile).getArrayAddressElement(overallAddressElement);
        // With no array address element nothing is moved and false is returned, so the status is
        // not set and a later call tries again.
        if (arrayAddressElement != null) {
            // Old address parents to migrate, followed by any extra addresses listed in the profile
            ArrayList<String> additionalAddressParents = new ArrayList<>(Arrays.asList(
                    ".HomeAddress.",
                    ".PostalAddress.",
                    ".BillingAddress.",
                    ".WorkAddress."
            ));
            // Comma-separated extra address numbers, with empty entries skipped. For example
            // "2,,5" adds ExtraAddress[2] and ExtraAddress[5].
            String extraAddressCount = profile.getData("AddressDetails.ExtraAddresses.All");
            if (extraAddressCount != null) {
                String[] addressNumbers = extraAddressCount.split(",");
                for (String addressNumber : addressNumbers) {
                    if (addressNumber.length() > 0) {
                        additionalAddressParents.add(".ExtraAddresses.ExtraAddress[" + addressNumber + "].");
                    }
                }
            }

            replaceMap = new HashMap<>();
            fieldMap = new HashMap<>();
            indexMap = new HashMap<>();

            String addressCountStr = null;
            boolean dirty = false;
            int addressCount = 0;

            // List order sets the new indexes. Only parents with at least one stored field take an
            // index, so indexes have no gaps. If only Home and Billing have data, they become [0]
            // and [1].
            for (int i = 0; i < additionalAddressParents.size(); i++) {
                String addressParent = additionalAddressParents.get(i);
                boolean thisAddressFound = false;
                // Each child's path key holds ".Address.", which is swapped for the old parent to
                // find the value to move.
                for (Element childElement : arrayAddressElement.getChildElements()) {
                    // E.g. AddressDetails.HomeAddress.Street
                    String oldKey = childElement.getPathKey().replace(".Address.", addressParent);
                    // E.g. .Street
                    String tempKey = childElement.getPathKey().substring(childElement.getParentPathKey().length());
                    // E.g. AddressDetails.Address[1].Street
                    String newKey = childElement.getParentPathKey() + "[" + addressCount + "]" + tempKey;

                    // These maps are rebuilt on every run and record every candidate key, even
                    // when the profile holds no value for it.
                    replaceMap.put(oldKey, newKey);
                    fieldMap.put(oldKey, childElement);
                    indexMap.put(oldKey, addressCount);

                    if (profile.getData(oldKey) != null) {
                        String data = profile.getData(oldKey);
                        profile.deleteData(oldKey);
                        profile.setData(newKey, data);
                        // Rewritten on each move. It ends as the number of addresses found.
                        profile.setData("AddressDetails.Count", String.valueOf(addressCount + 1));
                        dirty |= true;
                        thisAddressFound = true;
                    }
                }
                // Builds the index list, for example "0,1,2" for three found addresses.
                if (thisAddressFound) {
                    if (addressCountStr == null)
                        addressCountStr = String.valueOf(addressCount);
                    else
                        addressCountStr += "," + addressCount;
                    addressCount++;
                }
            }

            // The profile is stored only if a value moved. True is still returned when nothing
            // moved, so the caller marks the migration done.
            if (dirty) {
                profile.setData("AddressDetails.All", addressCountStr);
                profile.store();
            }
            return true;
        }
        return false;
    }

    /**
     * Migrates address data in the Profile to the new multi-address format (including extra addresses) if
     * this hasn't already been done according to hasDoneMigrationForLocation
     * @param profile The ProfileStore object to be migrated
     * @param context Required to fetch resources
     * @param consumerId Consumer ID for which to check migration status
     * @return true if data was migrated
     */
    public boolean migrateDataIfNeeded(ProfileStore profile, Context context, String consumerId) {
        if (hasDoneMigrationForLocation(context, consumerId))
            return false;

        if (migrateData(profile, context)) {
            // The status is only set when the address array element existed.
            setHasDoneMigrationForLocation(context, consumerId);
            return true;
        }

        return false;
    }

    /**
     * Sets the status of this migration has having been done for a given consumer ID
     * @param context Required to fetch resources
     * @param consumerId Consumer ID for which to set migration status
     */
    public void setHasDoneMigrationForLocation(Context context, String consumerId) {
        if (consumerId == null)
            return;

        AppStatusCache.setSchemaMigrationStatus(context, true, "4.0.0-" + consumerId);
    }
}
