/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): a JSON
 * writer; G begins an array, f writes a string, F ends the array. Android's JsonWriter does the work.
 */
package com.bugtags.library.obfuscated;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class l_2 {
    private final JsonWriter writer;

    public l_2(Writer out) {
        writer = new JsonWriter(out);
    }

    public l_2 G() throws IOException {
        writer.beginArray();
        return this;
    }

    public l_2 f(String value) throws IOException {
        writer.value(value);
        return this;
    }

    public l_2 F() throws IOException {
        writer.endArray();
        writer.flush();
        return this;
    }
}
