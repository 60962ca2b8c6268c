/*
 * Static checks that BillRequest.validateParameters uses to build a comma-separated list of bad
 * field names.
 */
package it.ixmetor.bill.consumersdk;

class Validation {

    static boolean isNotEmpty(String value) {
        return (value != null && !value.isEmpty());
    }

    static boolean isPositive(Float value) {
        return (value > 0);
    }

    static String invalidCoordinates(Double latitude, Double longitude) {

        String params = "";

        // Zero counts as invalid for either coordinate. The names are joined with no separator, so
        // two bad values give latitudelongitude.
        if (latitude < -90 || latitude > 90 || latitude == 0) {
            params = params + "latitude";
        }

        if (longitude < -180 || longitude > 180 || longitude == 0) {
            params = params + "longitude";
        }

        return params;
    }

    /**
     * appendParam("partnerId", "vatCode") returns "partnerId, vatCode"; an empty list gets no
     * leading comma.
     */
    static String appendParam(String parameters, String newParam) {

        if (!parameters.isEmpty()) {
            parameters = parameters + ", " + newParam;
        } else {
            parameters = parameters + newParam;
        }

        return parameters;
    }
}
