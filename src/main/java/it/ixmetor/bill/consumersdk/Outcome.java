/*
 * Distinguishes success, failure and cancellation, and carries no data.
 */
package it.ixmetor.bill.consumersdk;

/**
 * Enumerazione che rappresenta un esito.
 */
enum Outcome{

    SUCCESS,
    FAILURE,
    CANCELED
};
