/*
 * Turns a startup reply into an UpdateStatus for the listener's onUpdateStatus. The "list" entries
 * under "result" are collected as ValueMaskEntry objects and passed, with the "valueMask" string,
 * to VersionResolver, and the result of its resolve call is reported. An empty list reports
 * NOTHING and a malformed result reports ERROR. A reply without "result" produces no callback.
 */
package it.ixmetor.bill.consumersdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StartupResponse extends ResponseParser {

    StartupResponse(BillRequestListener delegate, JSONObject response) {
        super(response, delegate);
        if (response.has("result")) {
            try {
                JSONObject result = response.getJSONObject("result");
                if (result != null) {
                    String valueMask = getString(result, "valueMask");
                    JSONArray list = result.getJSONArray("list");
                    if (list.length() > 0) {
                        ArrayList<ValueMaskEntry> entries = new ArrayList<>();
                        // A missing "valueMaskid", "key" or "value" becomes null in the entry;
                        // the resolver then fails on a null group or key and ERROR is reported.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject listObject = list.getJSONObject(i);
                            String id = getString(listObject, "valueMaskid");
                            String key = getString(listObject, "key");
                            String value = getString(listObject, "value");
                            entries.add(new ValueMaskEntry(id, key, value));
                        }
                        VersionResolver resolver = new VersionResolver(valueMask, entries);
                        delegate.onUpdateStatus(resolver.resolve());
                    } else {
                        delegate.onUpdateStatus(UpdateStatus.NOTHING);
                    }
                } else {
                    delegate.onUpdateStatus(UpdateStatus.NOTHING);
                }

            } catch (JSONException | NullPointerException | NumberFormatException e) {
                // A missing "list" array, a non-object entry, a missing "valueMask" or an entry
                // that the resolver can't read lands here; BillManager treats ERROR as an invalid
                // startup and goes on to request a status.
                delegate.onUpdateStatus(UpdateStatus.ERROR);
                e.printStackTrace();
            }
        }
    }

}
