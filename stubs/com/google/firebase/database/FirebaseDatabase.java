package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database, a cloud server that can't be had here and whose
 * Android SDK is not served: one in-memory tree of values per process, with only the members the
 * app calls. Listeners are told of changes on the calling thread.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<DatabaseReference.Registration> registrations = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Has the server's rules refuse each later write at or under the path, as the database's owner may set them. */
    public void deny(String path) {
        denied.add(path + "/");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>(Arrays.asList(path.split("/"))));
    }

    /** A copy of what stands at the path, maps for inner nodes, or null where nothing does. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    /**
     * Writes the value at the path (null removes it, and parents left empty), then tells each listener
     * whose data changed; false, with nothing written, where the rules refuse the write.
     */
    @SuppressWarnings("unchecked")
    boolean write(List<String> path, Object value) {
        String written = String.join("/", path) + "/";
        for (String refused : denied) {
            if (written.startsWith(refused)) {
                return false;
            }
        }
        List<DatabaseReference.Registration> told = new ArrayList<>(registrations);
        List<Object> before = new ArrayList<>();
        for (DatabaseReference.Registration registration : told) {
            before.add(read(registration.path));
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof TreeMap)) {
                if (value == null) {
                    return true;
                }
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        if (value != null) {
            node.put(path.get(path.size() - 1), value);
        } else {
            node.remove(path.get(path.size() - 1));
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }
        for (int i = 0; i < told.size(); i++) {
            Object after = read(told.get(i).path);
            if (!Objects.equals(before.get(i), after)) {
                told.get(i).changed(before.get(i), after);
            }
        }
        return true;
    }

    /** Keeps the listener and hands it the data that stands at its path now, as a change from nothing. */
    void register(DatabaseReference.Registration registration) {
        registrations.add(registration);
        registration.changed(null, read(registration.path));
    }

    /** Forgets each registration of the listener. */
    void unregister(Object listener) {
        registrations.removeIf(registration -> registration.callback == listener);
    }
}
