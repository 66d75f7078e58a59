/*
 * Converts Java arrays, primitive and generic ones included, to JSON arrays and back inside Gson.
 * FACTORY claims only array types and builds the adapter from the component's own Gson adapter.
 * read buffers the decoded elements in a list and copies them into a new array of the component
 * class, while write walks the array reflectively and delegates each element. A null array and
 * JSON null map to each other in both directions.
 */
package com.umeng.fb.example.proguard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
    /**
     * Returning null for non-array types lets Gson try its next factory.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings({"unchecked", "rawtypes"}) // we don't define a type parameter for the delegate
        @Override
        public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
            Type componentType;
            Type type_ = type.getType();
            if (!(type_ instanceof GenericArrayType || type_ instanceof Class<?> && ((Class<?>) type_).isArray())) {
                return null;
            }

            componentType = $Gson$Types.getArrayComponentType(type_);
            TypeAdapter<?> componentTypeAdapter = context.getAdapter(TypeToken.get(componentType));
            ArrayTypeAdapter arrayTypeAdapter = new ArrayTypeAdapter(
                    context, componentTypeAdapter, $Gson$Types.getRawType(componentType));
            return arrayTypeAdapter;
        }
    };

    /**
     * Raw component class used to allocate the result; for int[] it is int.class, so read returns
     * a true primitive array.
     */
    private final Class<E> componentType;
    private final TypeAdapter<E> elementAdapter;

    public ArrayTypeAdapter(Gson context,
                            TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
        this.elementAdapter =
                new TypeAdapterRuntimeTypeWrapper<E>(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // The length is unknown until endArray, so elements are buffered in a list first.
        List<E> list = new ArrayList<E>();
        in.beginArray();
        while (in.hasNext()) {
            E instance = elementAdapter.read(in);
            list.add(instance);
        }
        in.endArray();

        // Array.set unboxes into primitive arrays: JSON [1,2] with int.class gives int[]{1,2},
        // while a null element in such an array makes it throw IllegalArgumentException.
        Object array = Array.newInstance(componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void write(JsonWriter out, Object array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            @SuppressWarnings("unchecked")
            E value = (E) Array.get(array, i);
            elementAdapter.write(out, value);
        }
        out.endArray();
    }
}
