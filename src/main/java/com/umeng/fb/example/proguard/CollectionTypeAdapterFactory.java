/*
 * Gson factory for every type whose raw class is a Collection. create resolves the element type,
 * gets that type's adapter from Gson and an ObjectConstructor for the concrete collection class,
 * and passes them to the nested CollectionTypeAdapter. That adapter reads a JSON array by
 * constructing an empty collection and adding each decoded element in array order, and writes by
 * iterating the collection. A null collection and JSON null map to each other.
 */
package com.umeng.fb.example.proguard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapts Java collections to JSON arrays and JSON arrays to Java collections.
 */
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Supplies the ObjectConstructor that builds an empty instance of the requested collection
     * type on each read.
     */
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        // Non-collection types get null so Gson can try its next factory.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        // Resolves the element type from the declared type, e.g. String for List<String>.
        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        ObjectConstructor constructor = constructorConstructor.get(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"})
        // create() doesn't define a type parameter
        TypeAdapter<T> result = new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class CollectionTypeAdapter<E> extends TypeAdapter {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> collectionConstructor;

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            writeCollection(out, (Collection<E>) value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readCollection(in);
        }

        public CollectionTypeAdapter(Gson context, Type elementType,
                                     TypeAdapter<E> elementAdapter, ObjectConstructor<? extends Collection<E>> collectionConstructor) {
            this.elementAdapter =
                    new TypeAdapterRuntimeTypeWrapper<E>(context, elementAdapter, elementType);
            this.collectionConstructor = collectionConstructor;
        }

        public Collection<E> readCollection(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // A fresh collection per read; if it is a Set, duplicate elements in the JSON array
            // collapse.
            Collection<E> collection = collectionConstructor.construct();
            in.beginArray();
            while (in.hasNext()) {
                E instance = elementAdapter.read(in);
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        public void writeCollection(JsonWriter out, Collection<E> collection) throws IOException {
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            // Elements are written in the collection's iteration order.
            for (E element : collection) {
                elementAdapter.write(out, element);
            }
            out.endArray();
        }
    }
}
