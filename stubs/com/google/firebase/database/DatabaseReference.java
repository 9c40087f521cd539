/*
 * Callbacks here run synchronously inside the call that causes them, unlike Firebase, which
 * delivers them later on the main thread; onCancelled is never called.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Firebase's DatabaseReference: a path into the in-memory FirebaseDatabase. */
public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /**
     * Returns nothing and ignores a refused write, unlike Firebase's setValue, which returns a
     * Task that fails when rules deny it.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void setValue(Object value, CompletionListener listener) {
        listener.onComplete(database.write(path, value) ? null : new DatabaseError(), this);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.register(new Registration(path, listener) {
            @Override
            void changed(Object before, Object after) {
                listener.onDataChange(snapshot(after));
            }
        });
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot(database.read(path)));
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        database.register(new Registration(path, listener) {
            @Override
            void changed(Object before, Object after) {
                TreeMap<String, Object> old = children(before), now = children(after);
                for (Map.Entry<String, Object> child : old.entrySet()) {
                    if (!now.containsKey(child.getKey())) {
                        listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                    }
                }
                for (Map.Entry<String, Object> child : now.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    if (!old.containsKey(child.getKey())) {
                        listener.onChildAdded(snapshot, now.lowerKey(child.getKey()));
                    } else if (!old.get(child.getKey()).equals(child.getValue())) {
                        listener.onChildChanged(snapshot, now.lowerKey(child.getKey()));
                    }
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    private DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.get(path.size() - 1), value);
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
    }

    /** A listener kept by the database with the path it listens to. */
    abstract static class Registration {
        final List<String> path;
        final Object callback;

        Registration(List<String> path, Object callback) {
            this.path = path;
            this.callback = callback;
        }

        abstract void changed(Object before, Object after);
    }
}
