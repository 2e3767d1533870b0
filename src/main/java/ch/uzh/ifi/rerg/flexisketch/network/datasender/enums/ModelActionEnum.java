package ch.uzh.ifi.rerg.flexisketch.network.datasender.enums;

/**
 * DataSenderImpl uses the SEND_ constants to choose which clients get the data.
 */
public enum ModelActionEnum {
    
    /** Up to date locking status is sent to Clients */
    LOCKING_SETTING_CHANGED,
    
    /** Sends data to a specific user. */
    SEND_TO_CLIENT,
    
    /** Sends data to all but one user. */
    SEND_TO_ALL_BUT_SENDER,
    
    /** Sends data to all users. */
    SEND_TO_ALL_CLIENTS,
}
