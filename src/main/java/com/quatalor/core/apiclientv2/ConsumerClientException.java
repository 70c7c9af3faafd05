package com.quatalor.core.apiclientv2;

/**
 * Exception for fillr API errors
 */
public class ConsumerClientException extends Exception {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8900616066431557643L;


    //The code of the exception
    private String mCode = null;

    //Exception specific info
    private String mAdditionalInfo = null;

    //the response code of the exception
    private int responseCode;

    public static final int NO_FIELDS_ERROR_CODE = 450;


    public ConsumerClientException(String message)
    {
        super(message);
    }

    /**
     * Only this constructor sets the response code; all others leave it at 0.
     */
    public ConsumerClientException(int responseCode, String message)
    {
        super(message);
        this.responseCode = responseCode;
    }

    /**
     * These constructors leave the response code at 0, so callers cannot tell "no response code"
     * from a real code.
     */
    public ConsumerClientException(String message, String code)
    {
        super(message);
        mCode = code;
    }

    public ConsumerClientException(String message, String code, String additionalInfo)
    {
        super(message);
        mCode = code;
        mAdditionalInfo = additionalInfo;
    }

    /**
     * @return  String     the error additional info as a string
     */
    public String getAdditionalInfo()
    {
        return mAdditionalInfo;
    }

    /**
     * @return  String     the error code as a string
     */
    public String getCode()
    {
        return mCode;
    }

    /**
     * @return  int     the response code
     */
    public int getResponseCode()
    {
        return responseCode;
    }

    /**
     * A simple check to see if there is any additional info to display
     * @return boolean     true if there is additional info
     */
    public boolean hasAdditionalInfo()
    {
        return(mAdditionalInfo != null);
    }

    /**
     * Exact, case-sensitive match; always false when no code was given.
     */
    public boolean hasErrorCode(String code)
    {
        return(mCode != null && mCode.equals(code));
    }

    /**
     * Does a case insensitive compare on the code
     * @param code  The string to compare against
     * @return  True if it matches
     */
    private boolean checkAPIError(String code)
    {
        return(mCode != null && mCode.compareToIgnoreCase(code) == 0);
    }
}
