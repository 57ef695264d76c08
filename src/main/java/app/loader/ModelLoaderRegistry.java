/*
 * Holds the registered loader entries and builds ModelLoaders that match a model class and a data
 * class. Each entry's factory receives this registry and may call back into it, so entries
 * currently being built are tracked in activeEntries to stop an entry from building itself again.
 * The synchronized methods can be re-entered by the same thread during those nested builds because
 * Java monitors are reentrant.
 */
package app.loader;

import app.bridge2.VideoNormalizer;

import java.util.ArrayList;
import java.util.HashSet;

public final class ModelLoaderRegistry {
    public static final ModelLoaderBucket defaultBucket = new ModelLoaderBucket(10);
    /**
     * Kind 2 handles nothing. It is returned when the only matches were skipped because they were
     * already being built.
     */
    public static final FileModelLoader nullLoader = new FileModelLoader(2);
    /**
     * Holds the entries whose factories are building on the current call chain. Each entry is
     * added just before build and removed right after.
     */
    public final HashSet activeEntries;
    public final ModelLoaderBucket bucket;
    public final ArrayList<ModelLoaderEntry> entries;
    public final VideoNormalizer pool;

    public ModelLoaderRegistry(VideoNormalizer videoNormalizer) {
        ModelLoaderBucket arrayPool = defaultBucket;
        this.entries = new ArrayList<ModelLoaderEntry>();
        this.activeEntries = new HashSet();
        this.pool = videoNormalizer;
        this.bucket = arrayPool;
    }

    /**
     * An entry matches when the model class is a subtype of its dataClass and the requested
     * dataClass is a subtype of its resourceClass. More than one match is wrapped in a
     * MultiDataFetcher, one match is returned as it is, and no matches fall back to nullLoader or
     * throw.
     */
    public final synchronized ModelLoader buildLoader(Class modelClass, Class dataClass) {
        try {
            ArrayList arrayList = new ArrayList();
            boolean skippedActive = false;
            for (ModelLoaderEntry entry : this.entries) {
                if (this.activeEntries.contains(entry)) {
                    skippedActive = true;
                } else if (entry.dataClass.isAssignableFrom(modelClass) && entry.resourceClass.isAssignableFrom(dataClass)) {
                    this.activeEntries.add(entry);
                    arrayList.add(entry.factory.build(this));
                    this.activeEntries.remove(entry);
                }
            }
            if (arrayList.size() > 1) {
                return new MultiDataFetcher(1, arrayList, this.pool);
            }
            if (arrayList.size() == 1) {
                return (ModelLoader) arrayList.get(0);
            }
            if (skippedActive) {
                return nullLoader;
            }
            throw new com.bumptech.glide.j_2("Failed to find any ModelLoaders for model: " + modelClass + " and data: " + dataClass);
        } catch (Throwable e) {
            this.activeEntries.clear();
            throw e;
        }
    }

    /**
     * Returns a new loader for every entry whose dataClass accepts the model class, in
     * registration order, without checking the data type. Entries being built further up the call
     * chain are skipped.
     */
    public final synchronized ArrayList getLoaders(Class modelClass) {
        try {
            ArrayList arrayList = new ArrayList();
            for (ModelLoaderEntry entry : this.entries) {
                if (!this.activeEntries.contains(entry) && entry.dataClass.isAssignableFrom(modelClass)) {
                    this.activeEntries.add(entry);
                    arrayList.add(entry.factory.build(this));
                    this.activeEntries.remove(entry);
                }
            }
            return arrayList;
        } catch (Throwable e) {
            this.activeEntries.clear();
            throw e;
        }
    }

    /**
     * Lists the distinct resource classes that the model class can be loaded into. Nothing is
     * built here, so no recursion guard is needed.
     */
    public final synchronized ArrayList getDataClasses(Class modelClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (ModelLoaderEntry entry : this.entries) {
            if (!arrayList.contains(entry.resourceClass) && entry.dataClass.isAssignableFrom(modelClass)) {
                arrayList.add(entry.resourceClass);
            }
        }
        return arrayList;
    }
}
