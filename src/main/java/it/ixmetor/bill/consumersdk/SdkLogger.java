/*
 * Logs the given text at INFO level on an anonymous java.util.logging logger, framed by banner
 * lines.
 */
package it.ixmetor.bill.consumersdk;

import java.util.logging.Logger;

class SdkLogger {
    SdkLogger(String content){
        String message = " \n*************** Bill Consumer SDK ***************\n"+content+"\n*************************************************";
        Logger logger = Logger.getAnonymousLogger();
        logger.info(message);
    }
}
