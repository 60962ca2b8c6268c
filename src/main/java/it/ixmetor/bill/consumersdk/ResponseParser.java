/*
 * Parses the shared parts of a service reply for the response subclasses. The constructor lifts an
 * optional "error" object into an ErrorInfo, which subclasses check through getError before they
 * read "result". The typed getters read single fields with fallback values: castValue signals an
 * absent key by throwing NullPointerException, and getString, getInt and getFloat catch it and
 * return null, -1 or -1.f. The listener passed in is kept so that parse failures inside the
 * helpers can be reported.
 */
package it.ixmetor.bill.consumersdk;

import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {
    private ErrorInfo error;
    private BillRequestListener callback;

    /**
     * If "error" is present but is not an object, the generic error is reported and error stays
     * null, so subclasses fall through to their "result" handling.
     */
    ResponseParser(JSONObject response, BillRequestListener delegate) {
        error = null;
        callback = delegate;
        if (response.has("error")) {
            try {
                JSONObject error = response.getJSONObject("error");
                this.error = new ErrorInfo(getString(error, "code"), getString(error, "description"), getString(error, "message"));
            } catch (JSONException e) {
                callback.onResponse(BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR);
            }
        }
    }

    /**
     * Class.cast throws ClassCastException when the stored value has another JSON type, such as a
     * number read as String; the getters do not catch that exception.
     */
    private <T> T castValue(JSONObject content, String key, Class<T> type) throws NullPointerException {
        if (content.has(key)) {
            try {
                return type.cast(content.get(key));
            } catch (JSONException e) {
                callback.onResponse(BillConsumerSDKResponse.SDK_CONSUMER_GENERIC_ERROR);
            }
        }
        throw new NullPointerException();
    }

    String getString(JSONObject content, String key) {
        try {
            return castValue(content, key, String.class);
        } catch (NullPointerException e) {
            return null;
        }
    }

    int getInt(JSONObject content, String key) {
        try {
            return castValue(content, key, Integer.class);
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * The field must hold a JSON string such as "12.50", which yields 12.5f; an absent key yields
     * -1.f.
     */
    float getFloat(JSONObject content, String key) {
        try {
            return Float.parseFloat(castValue(content, key, String.class));
        } catch (NullPointerException e) {
            return -1.f;
        }
    }

    Calendar getDate(JSONObject content, String key) {
        Calendar date = Calendar.getInstance();
        DateFormat format;

        // API levels above 24 use the XXX offset pattern, which reads offsets such as "+01:00" or
        // "Z"; older levels use ZZZ, which reads "+0100". Text that does not parse, or an absent
        // key, makes the method return null instead of a Calendar.
        if (Build.VERSION.SDK_INT > 24) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ITALY);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.ITALY);
        }
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));

        String dateString = getString(content, key);
        try {
            date.setTime(format.parse(dateString));
        } catch (ParseException | NullPointerException e) {
            date = null;
        }

        return date;
    }

    ErrorInfo getError() {
        return error;
    }

    class ErrorInfo {
        private String code;
        private String description;
        private String message;

        ErrorInfo(String code, String description, String message) {
            this.code = code;
            this.description = description;
            this.message = message;
        }

        // An error without a code gives "", which the subclasses' switches send to their default.
        String getCode() {
            return code == null ? "" : code;
        }
    }

}
