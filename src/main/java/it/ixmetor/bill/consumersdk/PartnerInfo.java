/*
 * Holds the partner and application status strings and the RequesterType from a partner-status
 * reply; BillManager needs both strings to be "ACTIVE" before handleApplicationType acts on
 * the type.
 */
package it.ixmetor.bill.consumersdk;

class PartnerInfo {
    private String partnerStatus;
    private String applicationStatus;
    private RequesterType applicationType;

    PartnerInfo(String partnerStatus, String applicationStatus, RequesterType applicationType) {
        this.partnerStatus = partnerStatus;
        this.applicationStatus = applicationStatus;
        this.applicationType = applicationType;
    }

    String getPartnerStatus() {
        return partnerStatus;
    }

    String getApplicationStatus() {
        return applicationStatus;
    }

    RequesterType getApplicationType() {
        return applicationType;
    }

}
