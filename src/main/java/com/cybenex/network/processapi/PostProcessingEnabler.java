/*
 * Wraps the adapter Gson would otherwise use for every type. Writing passes straight through.
 * Reading lets the wrapped adapter build the value first, then runs the post-processing hook
 * before the value is returned. It only takes effect on a Gson instance built with this factory
 * registered.
 */
package com.cybenex.network.processapi;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that calls postProcess() on every PostProcessable it reads.
 */
public class PostProcessingEnabler implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapped adapter is the next one in line
        // rather than another copy of this wrapper.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The hook runs only after every field has been filled.
                T value = delegate.read(in);
                // A JSON null reads as a null value, which fails instanceof, so it is returned
                // without a call.
                if (value instanceof PostProcessable) {
                    ((PostProcessable) value).postProcess();
                }
                return value;
            }
        };
    }
}
