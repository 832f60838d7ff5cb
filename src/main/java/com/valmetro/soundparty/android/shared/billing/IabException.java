package com.valmetro.soundparty.android.shared.billing;

/**
 * Exception thrown when something went wrong with in-app buying. It carries the IabResult
 * that describes the error; its message is the result's message.
 */
public class IabException extends Exception {
    IabResult result;

    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message));
    }

    public IabException(int responseCode, String message, Exception e) {
        this(new IabResult(responseCode, message), e);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabResult getResult() {
        return result;
    }
}
