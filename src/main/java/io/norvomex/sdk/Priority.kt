package io.norvomex.sdk

/**
 * Set the priority between performance and UX appropriate for the App
 */
public enum class Priority {

    /**
     * Allow connections to proceed without waiting for an update to the mobile shield scheme. Scheme updates performed in the background
     */
    LOW,

    /**
     * Used to block remote connections while the Shield scheme is updated before proceeding.
     */
    MEDIUM,

    /**
     * This applies the same controls as MEDIUM, except it is also used to prolong the server checks when new Certificates are detected during a blocked session.
     */
    HIGH
}
