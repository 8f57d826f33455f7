package com.evdelix.channel_base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonCreator {

    /**
     * Same settings as the request bodies of BHttpUtil, so a signed value is what is sent.
     */
    public static Gson createGson() {
        // serializeNulls writes null fields as null. disableHtmlEscaping leaves characters such as
        // < > = & as they are.
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    }
}
