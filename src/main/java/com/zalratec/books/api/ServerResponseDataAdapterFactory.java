package com.zalratec.books.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalratec.books.api.model.ServerInconsistentResponse;

import java.io.IOException;

/**
 * The response json data is inconsistent. Some of the server responses respond with a json array
 * instead of json object. This class checks if the json value of a
 * {@link ServerInconsistentResponse.Data} type is an array; if so, it skips it and returns null,
 * otherwise it deserializes the value as usual
 *
 */

public class ServerResponseDataAdapterFactory<InconsistentType> implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        new StringBuilder("t: ").append(type.getRawType());
        // Only types whose direct superclass is Data are wrapped; a deeper subclass does not
        // match. Returning null lets Gson try the next factory.
        if (type.getRawType().getSuperclass() != ServerInconsistentResponse.Data.class) {
            return null;
        }

        // The delegate skips this factory, so it is the adapter Gson would otherwise use, and the
        // wrapper never wraps itself.
        TypeAdapter<InconsistentType> delegateAdapter =
                (TypeAdapter<InconsistentType>) gson.getDelegateAdapter(this, type);

        final TypeAdapter<InconsistentType> result = new ResponseDataAdapter(delegateAdapter);

        return (TypeAdapter<T>) result;
    }

    final class ResponseDataAdapter extends TypeAdapter<InconsistentType> {
        TypeAdapter<InconsistentType> delegateAdapter;

        ResponseDataAdapter(TypeAdapter<InconsistentType> delegateAdapter) {
            this.delegateAdapter = delegateAdapter;
        }

        @Override
        public final void write(JsonWriter out, InconsistentType value) throws IOException {
            // Writing is unchanged; only reading is special-cased.
            delegateAdapter.write(out, value);
        }

        @Override
        public final InconsistentType read(JsonReader in) throws IOException {
            // An array in place of the object is consumed whole, so the reader stays on the next
            // token and the field reads as null.
            if (in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();

                return null;
            } else {
                return delegateAdapter.read(in);
            }
        }
    }
}
