/*
 * Upgrades a stored Realm schema step by step from its old version. Each block handles one
 * version, then increments oldVersion so the next block runs too. A database at version 0 goes
 * through every step in order and ends on the version-9 step, which adds RealmStation. Most steps
 * check hasField or contains before changing anything, so a schema that already has the change is
 * left alone. equals and hashCode make all instances compare equal.
 */
package com.fenvitor.player.library.managers;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class RealmMigration implements io.realm.RealmMigration {

    private static final String TAG = RealmMigration.class.getSimpleName();

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
       RealmSchema schema = realm.getSchema();

        // Adds topicIds to Notification and creates the StatisticEvent table with its event
        // fields. Type, timestamp and name are marked required.
        if (oldVersion==0) {

            RealmObjectSchema notificationSchema = schema.get("Notification");
            if (!notificationSchema.hasField("topicIds")) {
                Log.d(TAG, "add topicIds");
                notificationSchema
                        .addField("topicIds", String.class);
            }

            if (!schema.contains("StatisticEvent")) {
                Log.d(TAG, "add StatisticEvent");
                RealmObjectSchema statistics = schema.create("StatisticEvent");
                statistics
                        .addField("type", String.class, FieldAttribute.REQUIRED)
                        .addField("timestamp", Date.class, FieldAttribute.REQUIRED)
                        .addField("name", String.class, FieldAttribute.REQUIRED)
                        .addField("stationId", String.class)
                        .addField("streamId", String.class)
                        .addField("duration", Long.class)
                        .addField("sourceType", String.class)
                        .addField("url", String.class)
                        .addField("screen", String.class)
                        .addField("phoneNumber", String.class)
                        .addField("application", String.class)
                        .addField("itemId", String.class)
                        .addField("itemName", String.class)
                        .addField("value", String.class)
                        .addField("sent", boolean.class);
            }

            // Incrementing here lets the next block run in the same call, so a version-0 schema is
            // carried through every later step in this single migration.
            oldVersion++;
        }

        if (oldVersion == 1) {
            RealmObjectSchema statistics = schema.get("StatisticEvent");
            if (!statistics.hasField("referrer")) {
                statistics.addField("referrer", String.class);
            }

            oldVersion++;
        }

        // Forces name to be required and sent to be non-nullable, which fixes the shape of
        // existing StatisticEvent columns.
        if (oldVersion == 2) {
            RealmObjectSchema statistics = schema.get("StatisticEvent");

            if (!statistics.isRequired("name")) {
                statistics.setRequired("name", true);
            }
            if (statistics.isNullable("sent")) {
                statistics.setNullable("sent", false);
            }

            oldVersion++;
        }

        if (oldVersion == 3) {
            //repeats the previous step
            RealmObjectSchema statistics = schema.get("StatisticEvent");

            if (!statistics.isRequired("name")) {
                statistics.setRequired("name", true);
            }
            if (statistics.isNullable("sent")) {
                statistics.setNullable("sent", false);
            }

            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema notificationSchema = schema.get("Notification");
            if (!notificationSchema.hasField("seen")) {
                notificationSchema.addField("seen", boolean.class);
            }
            oldVersion++;
        }

        // Adds message and messageDetails without a hasField check, unlike most other steps.
        if (oldVersion == 5) {
            RealmObjectSchema statistics = schema.get("StatisticEvent");

            statistics.addField("message", String.class);
            statistics.addField("messageDetails", String.class);

            oldVersion++;
        }

        if (oldVersion == 6) {
            RealmObjectSchema notificationSchema = schema.get("Notification");
            if (!notificationSchema.hasField("resourceType")) {
                notificationSchema.addField("resourceType", String.class);
            }
            if (!notificationSchema.hasField("resourceId")) {
                notificationSchema.addField("resourceId", String.class);
            }
            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema notificationSchema = schema.get("Notification");
            if (!notificationSchema.hasField("uId")) {
                notificationSchema.addField("uId", String.class);
            }
            oldVersion++;
        }

        // Adds network to StatisticEvent without a hasField check.
        if (oldVersion == 8) {
            RealmObjectSchema statistics = schema.get("StatisticEvent");
            statistics.addField("network", String.class);
            oldVersion++;
        }

        // Last step: it creates RealmStation, keyed by stationId, if missing. It does not
        // increment oldVersion because no block follows.
        if (oldVersion == 9) {
            if (!schema.contains("RealmStation")) {
                Log.d(TAG, "add realm station");
                RealmObjectSchema realmStation = schema.create("RealmStation");
                realmStation
                        .addField("stationId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("isFavourite", boolean.class)
                        .addField("isRecent", boolean.class)
                        .addField("markedAsFavouriteTimestamp", long.class)
                        .addField("markedAsRecentTimestamp", long.class);
            }
        }

    }

    /**
     * Any two RealmMigration objects count as equal, so Realm configurations built with separate
     * instances of this class compare as the same.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RealmMigration;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with the equals above.
        return 37;
    }
}
