/* Stand-in for Realm Java 3.x (io.realm.Realm), a working store: Realm itself needs its bytecode transformer and the
 * native librealm-jni, and the API the code calls (RxJava-1 asObservable, findAllSorted) is Realm <= 3.x.
 * It keeps the project's RealmObject subclasses in memory, one insertion-ordered list per class, finds them by Java
 * field name (reflection), and after each commit writes them all as JSON (Gson) to "default.realm.json" in the app's
 * files folder, from which it reads them again when it is first opened after init and a default configuration.
 * Fields marked @Ignore, static or transient are not kept. All access is synchronized on this class. */
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

public class Realm {
    static final String FILE_NAME = "default.realm.json";

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    out.value(value.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    /** the rows of each class in insertion order; null until read from the file */
    private static Map<Class<?>, List<RealmObject>> tables;
    private static final Set<Class<?>> changed = new HashSet<>();
    private static final PublishSubject<Class<?>> commits = PublishSubject.create();

    private Realm() {
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        tables = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        tables = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        open();
        return new Realm();
    }

    public void beginTransaction() {
    }

    /** Writes the store to its file and tells the live results of each class changed since the last commit. */
    public void commitTransaction() {
        synchronized (Realm.class) {
            open();
            save();
            List<Class<?>> classes = new ArrayList<>(changed);
            changed.clear();
            for (Class<?> c : classes) {
                commits.onNext(c);
            }
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (Realm.class) {
            if (indexOfKey(table(object.getClass()), object) >= 0) {
                throw new IllegalArgumentException("Primary key value already exists: " + object.getClass().getSimpleName());
            }
            E copy = copy(object);
            table(object.getClass()).add(copy);
            changed.add(object.getClass());
            return copy;
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (Realm.class) {
            List<RealmObject> table = table(object.getClass());
            E copy = copy(object);
            int index = indexOfKey(table, object);
            if (index >= 0) {
                table.set(index, copy);
            } else {
                table.add(copy);
            }
            changed.add(object.getClass());
            return copy;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** The stored objects of a class, in insertion order (a snapshot of the list). */
    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> rows(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    static synchronized void delete(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        boolean removed = table.remove(object);
        if (!removed) {
            int index = indexOfKey(table, object);
            if (index < 0) {
                throw new IllegalStateException("Object is not in the store.");
            }
            table.remove(index);
        }
        changed.add(object.getClass());
    }

    /** Emits a class after each commit that changed its rows. */
    static Observable<Class<?>> commits() {
        return commits;
    }

    static boolean isStored(Field f) {
        return !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                && !f.isAnnotationPresent(Ignore.class);
    }

    /** The value of the named field of an object, or of a field of its superclasses. */
    static Object value(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    /** Reads the file if it was not read since init or the last configuration. */
    private static void open() {
        if (tables == null) {
            load();
        }
    }

    private static List<RealmObject> table(Class<?> clazz) {
        open();
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** Index of the row whose primary key equals the object's, or -1 (also when the class has no primary key). */
    private static int indexOfKey(List<RealmObject> table, RealmObject object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    Object key = value(object, f.getName());
                    for (int i = 0; i < table.size(); i++) {
                        Object other = value(table.get(i), f.getName());
                        if (key == null ? other == null : key.equals(other)) {
                            return i;
                        }
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static File file() {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static void load() {
        tables = new LinkedHashMap<>();
        File file = file();
        if (!file.exists()) {
            return;
        }
        try {
            JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("tables").entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                List<RealmObject> rows = table(clazz);
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add((RealmObject) GSON.fromJson(row, clazz));
                }
            }
            long version = root.get("schemaVersion").getAsLong();
            if (version < defaultConfiguration.schemaVersion && defaultConfiguration.migration != null) {
                defaultConfiguration.migration.migrate(new DynamicRealm(new RealmSchema(tables.keySet())),
                        version, defaultConfiguration.schemaVersion);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static void save() {
        JsonObject data = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject row : table.getValue()) {
                rows.add(GSON.toJsonTree(row));
            }
            data.add(table.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", defaultConfiguration.schemaVersion);
        root.add("tables", data);
        File file = file();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            Files.write(tmp.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
